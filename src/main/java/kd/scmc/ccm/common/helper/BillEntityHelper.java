package kd.scmc.ccm.common.helper;

/**
 * 单据维度成员字段
 */
public class BillEntityHelper {
    private static final String[] ROLE_FIELDS = {"role0", "role1", "role2", "role3"};
    private static final String[] ROLE_TYPE_FIELDS = {"roletype0", "roletype1", "roletype2", "roletype3"};

    /**
     * The dimension member fields, in role order.
     */
    public static String[] getAllRoleFields() {
        return ROLE_FIELDS.clone();
    }

    /**
     * The member type fields, one per member field, each holding the basedata entity key of its member.
     */
    public static String[] getAllRoleTypeFields() {
        return ROLE_TYPE_FIELDS.clone();
    }
}
