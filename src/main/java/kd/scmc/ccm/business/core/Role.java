package kd.scmc.ccm.business.core;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 信用维度角色
 */
public class Role {
    private final String roleType;

    public Role(DynamicObject role) {
        this.roleType = role.getString("number");
    }

    /**
     * The role's number, the key that the dimension's field mapper takes.
     */
    public String getRoleType() {
        return roleType;
    }
}
