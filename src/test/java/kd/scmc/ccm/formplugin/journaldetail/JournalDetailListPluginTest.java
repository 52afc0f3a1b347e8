/*
 * Tests the bar_linkbill button of the ccm_journaldetail_list list, which opens the source bill of
 * one selected journal row. list() opens the list with a given show type, selects the given
 * primary keys in billlistap and clicks the button. The tests then read the shown forms and tips.
 * Journal records are stored with entityid and billid, which give the bill's form and its primary
 * key.
 */
package kd.scmc.ccm.formplugin.journaldetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.scmc.ccm.HostTest;

class JournalDetailListPluginTest extends HostTest {

    private HostView list(ShowType showType, Object... selectedPks) {
        HostView list = open("ccm_journaldetail_list", null);
        // The list's own show type decides how the linked bill opens, so it is set before the
        // click.
        list.getFormShowParameter().getOpenStyle().setShowType(showType);
        for (Object pk : selectedPks) {
            ((BillList) list.getControl("billlistap")).getSelectedRows().add(new ListSelectedRow(pk));
        }
        list.itemClick("bar_linkbill");
        return list;
    }

    @Test
    void linkBillOpensTheSourceBillOfTheSelectedRowInAudit() {
        DynamicObject journal = put("ccm_journaldetail", "entityid", "sample_order", "billid", 42L);
        // From a list in a new tab, the bill opens in MainNewTabPage in AUDIT status, with its
        // form and primary key taken from entityid and billid.
        BillShowParameter bill = (BillShowParameter) list(ShowType.NewTabPage, journal.getPkValue()).shownForms.get(0);
        assertEquals("sample_order", bill.getFormId());
        assertEquals(42L, bill.getPkId());
        assertEquals(BillOperationStatus.AUDIT, bill.getBillStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        // From a modal list, the bill opens modally.
        assertEquals(ShowType.Modal, list(ShowType.Modal, journal.getPkValue()).shownForms.get(0).getOpenStyle().getShowType());
    }

    @Test
    void linkBillGivesATipForNoRowSeveralRowsOrADeletedRow() {
        DynamicObject one = put("ccm_journaldetail", "entityid", "sample_order", "billid", 1L);
        DynamicObject two = put("ccm_journaldetail", "entityid", "sample_order", "billid", 2L);
        HostView none = list(ShowType.NewTabPage);
        HostView several = list(ShowType.NewTabPage, one.getPkValue(), two.getPkValue());
        // The deleted record's key is still selected afterwards, but the record no longer exists.
        Host.delete("ccm_journaldetail", one.getPkValue());
        HostView deleted = list(ShowType.NewTabPage, one.getPkValue());
        for (HostView view : Arrays.asList(none, several, deleted)) {
            assertTrue(view.shownForms.isEmpty());
        }
        // No selection and two selections get the same tip, which says at most one row may be
        // chosen; a key whose record is gone gets the tip about deleted data.
        assertEquals(Arrays.asList("最多只能选择一行数据进行联查。"), none.tips);
        assertEquals(none.tips, several.tips);
        assertEquals(Arrays.asList("数据可能已被删除，请刷新列表。"), deleted.tips);
    }
}
