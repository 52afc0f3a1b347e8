package kd.scmc.ccm.formplugin.setup;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.ccm.common.helper.CcmAppParamHelper;
import kd.scmc.ccm.common.util.CommonUtils;

/**
 * @description: 系统参数
 */
public class CcmParamSetupPlugin extends AbstractFormPlugin{
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Only while the parameter is off is it initialised; the field is always reloaded from the
		// stored value, and locked once it is on.
		if(!CcmAppParamHelper.useNewCreditCtl()) {
			CcmAppParamHelper.init_usenewcreditctl();
		}
		setModelUseNewCreditCtl();
	}
	
	private void setModelUseNewCreditCtl() {
		getModel().beginInit();
		boolean useNewCreditCtl = CcmAppParamHelper.useNewCreditCtl();
		getModel().setValue("usenewcreditctl", useNewCreditCtl);
		getModel().endInit();
		getView().updateView("usenewcreditctl");
		// Once new credit control is on, the field is locked so it cannot be switched back here.
		if(useNewCreditCtl) {
			getView().setEnable(false, "usenewcreditctl");
		}
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		ChangeData[] changeSet = e.getChangeSet();
		String propName = e.getProperty().getName();
		for (ChangeData changeData : changeSet) {
			Object newValue = changeData.getNewValue();
			Object oldValue = changeData.getOldValue();
			if (!CommonUtils.isRealChanged(changeData)) {
				return;
			} else {
				switch (propName) {
				case "locktime":
					// an empty or zero lock time is not accepted; restore the previous value
					if (newValue == null || ((Integer) newValue).intValue() == 0) {
						// beginInit/endInit keep this reset from raising propertyChanged again.
						getModel().beginInit();
						getModel().setValue(propName, oldValue);
						getModel().endInit();
						getView().updateView(propName);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
