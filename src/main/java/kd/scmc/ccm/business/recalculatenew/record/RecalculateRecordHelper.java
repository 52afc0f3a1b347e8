package kd.scmc.ccm.business.recalculatenew.record;

import kd.scmc.ccm.business.scheme.CreditScheme;

/**
 * 重算记录
 */
public class RecalculateRecordHelper {

    /**
     * The ccm_recalculatedetail fields that a detail preview shows.
     */
    public static String getDetailsSelector(CreditScheme scheme) {
        return "id,scheme,recrecordid,dimensionvalue,entitykey,billno,direction,originalunit,originalamount,unit,amount";
    }
}
