package kd.scmc.ccm.common.helper;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 信用管理应用参数
 */
public class CcmAppParamHelper {
    private static final String APP_ID = "ccm";
    private static final String KEY_USENEWCREDITCTL = "usenewcreditctl";

    /**
     * 是否启用新信用控制
     */
    public static boolean useNewCreditCtl() {
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameter(APP_ID, KEY_USENEWCREDITCTL));
    }

    /**
     * While no credit scheme exists yet, new credit control is switched on and stored; otherwise the
     * stored value stays.
     */
    public static void init_usenewcreditctl() {
        if (!QueryServiceHelper.exists("ccm_scheme", null)) {
            SystemParamServiceHelper.saveAppParameter(APP_ID, KEY_USENEWCREDITCTL, Boolean.TRUE);
        }
    }
}
