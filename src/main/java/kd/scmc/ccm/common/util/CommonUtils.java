package kd.scmc.ccm.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;

public class CommonUtils {

    public static boolean isNull(DynamicObject obj) {
        return obj == null;
    }

    /**
     * A change is real unless both values are null, they are equal, they are records with the same
     * primary key, or they are decimals of the same value.
     */
    public static boolean isRealChanged(ChangeData changeData) {
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        if (newValue == null && oldValue == null) {
            return false;
        } else if (newValue != null && newValue.equals(oldValue)) {
            return false;
        } else if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject
                && ((DynamicObject) oldValue).getPkValue().equals(((DynamicObject) newValue).getPkValue())) {
            return false;
        } else if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal
                && ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0) {
            return false;
        }
        return true;
    }
}
