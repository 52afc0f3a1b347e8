package kd.scmc.ccm.business.core;

import kd.bos.dataentity.utils.StringUtils;

/**
 * A dimension value: the members' ids joined by "-" in role order, such as "100-200".
 */
public class DimensionValue {
    private final Dimension dimension;
    private String[] values = new String[0];

    public DimensionValue(Dimension dimension) {
        this.dimension = dimension;
    }

    public void setValue(String value) {
        values = StringUtils.isBlank(value) ? new String[0] : value.split("-");
    }

    public String getValue(Role role) {
        int index = dimension.getRoles().indexOf(role);
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
