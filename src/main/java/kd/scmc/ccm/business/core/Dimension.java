/*
 * Builds a credit dimension's role list from its entry rows. Order is kept, and rows with an empty
 * role are skipped, so a role's position lines up with a part of a hyphen-joined dimension value.
 */
package kd.scmc.ccm.business.core;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 信用维度
 */
public class Dimension {
    private final List<Role> roles = new ArrayList<>();

    public Dimension(DynamicObject dimension) {
        for (DynamicObject entry : dimension.getDynamicObjectCollection("entry")) {
            DynamicObject role = entry.getDynamicObject("role");
            if (role != null) {
                roles.add(new Role(role));
            }
        }
    }

    /**
     * The roles in entry order.
     */
    public List<Role> getRoles() {
        return roles;
    }
}
