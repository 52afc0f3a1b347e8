/*
 * Wraps a loaded ccm_scheme record and builds its Dimension once, at construction, from the
 * record's dimension reference. Both getters then return that same record and Dimension on every
 * call.
 */
package kd.scmc.ccm.business.scheme;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.business.core.Dimension;

/**
 * 信用方案
 */
public class CreditScheme {
    private final DynamicObject rawScheme;
    private final Dimension dimension;

    public CreditScheme(DynamicObject rawScheme) {
        this.rawScheme = rawScheme;
        this.dimension = new Dimension(rawScheme.getDynamicObject("dimension"));
    }

    public Dimension getDimension() {
        return dimension;
    }

    public DynamicObject getRawScheme() {
        return rawScheme;
    }
}
