/*
 * Loads a ccm_dimension by id and keeps its non-empty roles and their numbers in entry order. A
 * role's position picks the bill field at the same position in BillEntityHelper's member and
 * member-type arrays, so the n-th role maps to role n and roletype n. Lookups run both ways: from
 * a role number to field keys, and from a field key back to the role record for its entity type or
 * name.
 */
package kd.scmc.ccm.business.setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.common.helper.BillEntityHelper;

/**
 * Maps the n-th role of a credit dimension (entry rows of ccm_dimension) to the bill's member field
 * role n, its member type field roletype n, the role's basedata entity and its name.
 */
public class DimensionEntryFieldMapper {
    private final List<DynamicObject> roles = new ArrayList<>();
    private final List<String> roleNumbers = new ArrayList<>();

    public DimensionEntryFieldMapper(Object dimensionId) {
        DynamicObject dimension = BusinessDataServiceHelper.loadSingleFromCache("ccm_dimension",
                new QFilter[] {new QFilter("id", "=", dimensionId)});
        // Rows with no role are skipped, so positions count only filled roles; roles and
        // roleNumbers always grow together and share indexes.
        for (DynamicObject entry : dimension.getDynamicObjectCollection("entry")) {
            DynamicObject role = entry.getDynamicObject("role");
            if (role != null) {
                roles.add(role);
                roleNumbers.add(role.getString("number"));
            }
        }
    }

    public List<String> getRoleNumbers() {
        return roleNumbers;
    }

    public List<String> getRoleFieldKeys() {
        // Takes the first roles.size() names. This holds only while the dimension has at most four
        // roles, the length of the field array; a fifth would make subList throw.
        return Arrays.asList(BillEntityHelper.getAllRoleFields()).subList(0, roles.size());
    }

    public List<String> getFieldTypeKeys() {
        return Arrays.asList(BillEntityHelper.getAllRoleTypeFields()).subList(0, roles.size());
    }

    public String getRoleFieldKey(String roleNumber) {
        // An unknown role number gives index -1, which throws ArrayIndexOutOfBoundsException
        // instead of returning null.
        return BillEntityHelper.getAllRoleFields()[roleNumbers.indexOf(roleNumber)];
    }

    public String getFieldTypeKey(String roleNumber) {
        return BillEntityHelper.getAllRoleTypeFields()[roleNumbers.indexOf(roleNumber)];
    }

    /**
     * The basedata entity key of the role whose type field this is, e.g. bd_customer.
     */
    public String getBaseDataKey(String fieldTypeKey) {
        // Matches against type field keys only, so a member field key such as role0 yields null
        // here.
        DynamicObject role = roleOf(getFieldTypeKeys(), fieldTypeKey);
        return role == null ? null : role.getString("entitytype");
    }

    public String getFieldBaseDataKey(String roleFieldKey) {
        DynamicObject role = roleOf(getRoleFieldKeys(), roleFieldKey);
        return role == null ? null : role.getString("entitytype");
    }

    public LocaleString getRoleDisplayName(String roleFieldKey) {
        DynamicObject role = roleOf(getRoleFieldKeys(), roleFieldKey);
        return role == null ? null : new LocaleString(role.getString("name"));
    }

    /**
     * Index i of either trimmed key list is roles.get(i). For example, roletype1 gives index 1,
     * which is the second role.
     */
    private DynamicObject roleOf(List<String> keys, String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : roles.get(index);
    }
}
