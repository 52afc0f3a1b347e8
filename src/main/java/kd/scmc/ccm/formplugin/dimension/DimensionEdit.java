/*
 * Edit-form logic for a credit-control dimension whose "entry" rows each hold a role. When a role
 * F7 opens, it hides roles already used in any row. Adding or deleting a row in that entry raises
 * a business exception if any ccm_scheme record references this dimension. The role field also
 * gets a modal base-data view listener through FormHelper.
 */
package kd.scmc.ccm.formplugin.dimension;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.ccm.formplugin.helper.FormHelper;

public class DimensionEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * The entry key is used both to count role rows and to recognize add or delete events on that
     * entry.
     */
    private final static String KEY_ENTRY = "entry";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        FormHelper.registerModalBasedataViewListener(this.getView(), "role");
        BasedataEdit roleF7 = this.getView().getControl("role");
        // Without a "role" control, no F7 filtering is registered.
        if (roleF7 != null)
            roleF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        switch (fieldKey) {
            case "role":
                List<Long> fieldValueIds = new LinkedList<>();
                // Scans every row, including the one being edited, so its current role is excluded
                // too. For example, rows holding roles 10, 20 and an empty cell give the filter id
                // not in [10, 20].
                int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY);
                for (int i = 0; i < rowCount; i++) {
                    DynamicObject fieldValue = (DynamicObject) this.getModel().getValue("role", i);
                    if (fieldValue != null) fieldValueIds.add(fieldValue.getLong("id"));
                }
                // 排除分录中已选择的角色
                QFilter filter = new QFilter("id", "not in", fieldValueIds);
                // Added to the existing QFilters, so any filters already on the list stay in
                // effect.
                showParameter.getListFilterParameter().getQFilters().add(filter);
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        // Row events on other entries skip the check.
        if (KEY_ENTRY.equals(entryName))
            schemeQuotedCheck();
    }

    private void schemeQuotedCheck() {
        IDataModel model = this.getModel();
        // Matches schemes by the dimension's own id taken from the model.
        QFilter qFilter = new QFilter("dimension.id", "=", model.getValue("id"));
        boolean exists = QueryServiceHelper.exists("ccm_scheme", new QFilter[] {qFilter});
        // Because this runs from the after-row events, the check happens once the row has already
        // been added or removed, and the exception then interrupts the action.
        if (exists) {
            String messageTemplate = ResManager.loadKDString("信用控制维度已经被信控方案引用，不允许修改。", "CCM-W-832143", "scmc-ccm-formplugin");
            throw new KDBizException(messageTemplate);
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if (KEY_ENTRY.equals(entryName))
            schemeQuotedCheck();
    }
}
