/*
 * Handles the "link bill" toolbar button on the journal detail list. The handler requires exactly
 * one selected row and re-reads that ccm_journaldetail record for its source entity and bill id.
 * It then opens that source bill with audit status, reusing the list's own show type.
 */
package kd.scmc.ccm.formplugin.journaldetail;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.ccm.common.util.CommonUtils;

public class JournalDetailListPlugin extends AbstractListPlugin {

    private static final String LINK_BILL = "bar_linkbill";
    private static final String BILLLISTAP = "billlistap";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Other toolbar items fall through and do nothing here.
        switch (key) {
            case LINK_BILL:
                linkBill();
                break;
            default:
                break;
        }
    }

    private void linkBill() {
        BillList billList = this.getControl(BILLLISTAP);
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // An empty selection and a multi-row selection both show a tip and stop, so only exactly
        // one selected row proceeds.
        if (selectedRows.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("最多只能选择一行数据进行联查。", "JournalList_0", "scmc-ccm-formplugin"));
            return;
        } else if(selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("最多只能选择一行数据进行联查。", "JournalList_0", "scmc-ccm-formplugin"));
            return;
        }
        Object primaryKeyValue = selectedRows.get(0).getPrimaryKeyValue();
        QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
        // Only entityid and billid are fetched; no record comes back if the row was deleted after
        // the list loaded.
        DynamicObject journalDetail = QueryServiceHelper.queryOne("ccm_journaldetail", "entityid,billid", new QFilter[] {qFilter});
        if (CommonUtils.isNull(journalDetail)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据可能已被删除，请刷新列表。", "JournalList_1", "scmc-ccm-formplugin"));
            return;
        } 
        BillShowParameter parameter = new BillShowParameter();
        // The form id is the source bill's entity key and the primary key is its bill id, so the
        // bill opens directly.
        parameter.setFormId(journalDetail.getString("entityid"));
        parameter.setBillStatus(BillOperationStatus.AUDIT);
        parameter.setPkId(journalDetail.getLong("billid"));
        ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
        // A list opened as a new tab page opens the bill as a main-window new tab; any other show
        // type is reused unchanged.
        if (ShowType.NewTabPage.equals(showType)) {
            showType = ShowType.MainNewTabPage;
        }
        parameter.getOpenStyle().setShowType(showType);
        this.getView().showForm(parameter);
    }
}
