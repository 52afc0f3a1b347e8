/*
 * Checks that opening the ccm_param form switches the new credit control on and locks it only
 * while no ccm_scheme exists, and that a zero or empty lock time is refused. The switch is read
 * back through CcmAppParamHelper, and other saved parameters such as locktime still load alongside
 * it.
 */
package kd.scmc.ccm.formplugin.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.host.HostView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.common.helper.CcmAppParamHelper;

class CcmParamSetupPluginTest extends HostTest {

    @Test
    void openingWithNoSchemeSwitchesNewCreditControlOnAndLocksIt() {
        HostView view = open("ccm_param", null);
        assertEquals(Boolean.TRUE, view.getModel().getValue("usenewcreditctl"));
        assertEquals(Boolean.FALSE, view.enabled.get("usenewcreditctl"));
        // The helper reads the stored parameter, so opening the form alone must already have saved
        // the switch.
        assertEquals(true, CcmAppParamHelper.useNewCreditCtl());
        // The lock time is saved straight to the app parameters, so the reopened form has to load
        // it from there.
        SystemParamServiceHelper.saveAppParameter("ccm", "locktime", 7);
        view = open("ccm_param", null);
        assertEquals(Boolean.TRUE, view.getModel().getValue("usenewcreditctl"));
        assertEquals(7, view.getModel().getValue("locktime"));
        assertEquals(Boolean.FALSE, view.enabled.get("usenewcreditctl"));
    }

    @Test
    void openingWithASchemeLeavesItOffAndEditable() {
        put("ccm_scheme", "number", "S1");
        HostView view = open("ccm_param", null);
        assertEquals(Boolean.FALSE, view.getModel().getValue("usenewcreditctl"));
        // Null rather than TRUE: with a scheme present, the plug-in leaves the field's enabled
        // state untouched.
        assertNull(view.enabled.get("usenewcreditctl"));
        assertFalse(CcmAppParamHelper.useNewCreditCtl());
    }

    @Test
    void zeroOrEmptyLockTimeIsRefused() {
        HostView view = open("ccm_param", null);
        view.set("locktime", 5);
        assertEquals(5, view.getModel().getValue("locktime"));
        // Zero and null are both turned back to the last accepted value, 5, rather than cleared.
        view.set("locktime", 0);
        assertEquals(5, view.getModel().getValue("locktime"));
        view.set("locktime", null);
        assertEquals(5, view.getModel().getValue("locktime"));
    }
}
