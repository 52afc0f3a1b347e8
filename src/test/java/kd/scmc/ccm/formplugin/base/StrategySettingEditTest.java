/*
 * Tests the ccm_strategy edit form. The tests cover the operations offered for each bill, how the
 * black-white list narrows them, the bill F7s, the condition and formula dialogs, and what the
 * check type and the usenewcreditctl app parameter show. They also cover how condition texts are
 * rebuilt on load and on copy. Before each test, bills() stores three entity objects, configures
 * sample_order and sample_receipt, and stores five check types. state and keys reduce the form's
 * visible, hidden, enabled and mandatory keys to one string, which the check-type test compares
 * verbatim.
 */
package kd.scmc.ccm.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.HostModel;
import kd.bos.host.HostView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scmc.ccm.HostTest;

class StrategySettingEditTest extends HostTest {
    /**
     * Shared with the black-white test, so both forms are held to the same operation list for
     * sample_order.
     */
    static final List<String> ORDER_OPS = BillOpsBlackWhiteFormPluginTest.ORDER_OPS;
    DynamicObject order;

    @BeforeEach
    void bills() {
        order = put("bos_entityobject", "id", "sample_order", "number", "sample_order");
        put("bos_entityobject", "id", "sample_receipt", "number", "sample_receipt");
        put("bos_entityobject", "id", "sample_other", "number", "sample_other");
        put("ccm_entityconfig", "number", "sample_order");
        put("ccm_entityconfig", "number", "sample_receipt");
        for (String number : new String[] {"KZFW001", "KZFW002", "KZFW006", "KZFW010", "KZFW011"}) {
            put("ccm_checktype", "number", number);
        }
    }

    static void newCreditControl(boolean on) {
        // Saves the ccm app parameter usenewcreditctl; tests switch it to change which operations
        // and controls the form offers.
        SystemParamServiceHelper.saveAppParameter("ccm", "usenewcreditctl", on);
    }

    /**
     * Builds a condition JSON from a zh_CN description, a zh_CN expression text, a raw expression
     * and the given filter rows; for example, condition("a", "", "", "") has description a, empty
     * expressions and no filter rows.
     */
    static String condition(String description, String expressionText, String expression, String filterRows) {
        return "{\"description\":{\"zh_CN\":\"" + description + "\"},\"localeExprTran\":{\"zh_CN\":\"" + expressionText
                + "\"},\"expression\":\"" + expression + "\",\"filterCondition\":{\"filterRow\":[" + filterRows + "]}}";
    }

    /**
     * Opens a stored strategy by its primary key; HostView.copy takes these parameters.
     */
    static BillShowParameter stored(DynamicObject strategy) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("ccm_strategy");
        parameter.setPkId(strategy.getPkValue());
        return parameter;
    }

    @Test
    void choosingABillOffersItsEntityOperationsAndANewBillReplacesThem() {
        HostView view = open("ccm_strategy", null);
        view.set("entity", "sample_order");
        for (String key : new String[] {"reduceops", "increaseops", "checkops"}) {
            assertEquals(ORDER_OPS, items(view, key));
        }
        // closeops stays empty for sample_order, while the other three keys get the full list.
        assertEquals(Collections.emptyList(), items(view, "closeops"));
        view.set("entity", "sample_receipt");
        // Switching to the receipt replaces the list with save, audit and delete.
        assertEquals(Arrays.asList("save", "audit", "delete"), items(view, "reduceops"));
    }

    @Test
    void theWhiteListLimitsOperationsUnderNewCreditControlKeepingChosenOnes() {
        newCreditControl(true);
        // With new credit control on, increaseops offers the listed save and submit plus audit,
        // which is kept because the stored strategy already chose it in reduceops. uncloseops is
        // limited to close from clsopslist, and checkops keeps the full list.
        put("ccm_blackwhite", "entity", order, "incopslist", ",save,submit,", "clsopslist", ",close,");
        HostView view = open("ccm_strategy", put("ccm_strategy", "entity", order, "reduceops", ",audit,").getPkValue());
        assertEquals(Arrays.asList("save", "submit", "audit"), items(view, "increaseops"));
        assertEquals(Arrays.asList("close"), items(view, "uncloseops"));
        assertEquals(ORDER_OPS, items(view, "checkops"));
    }

    @Test
    void billF7sOfferConfiguredBillsAndTheAssignedBillNeedsTheBill() {
        HostView view = open("ccm_strategy", null);
        // With no business bill chosen, the assigned-bill F7 gives null and a tip asks for the
        // business bill.
        assertNull(view.f7("assingentity"));
        assertEquals(Arrays.asList("请选择业务单据。"), view.tips);
        view.set("entity", "sample_order");
        // Both F7s offer the two configured bills; sample_other has no ccm_entityconfig record.
        assertEquals(2, view.f7("assingentity").size());
        assertEquals(2, view.f7("entity").size());
    }

    @Test
    void conditionKeysOpenTheirDialogWithTheFieldTreeAndTheStoredCondition() {
        HostView view = open("ccm_strategy", null);
        for (String key : new String[] {"checkfilter", "datafilter", "checkformula"}) {
            view.click(key);
        }
        // Without bills, each click gives a tip and opens no dialog; datafilter asks for the
        // overdue bill rather than the business bill.
        assertEquals(Arrays.asList("请选择业务单据。", "请选择逾期单据。", "请选择业务单据。"), view.tips);
        assertTrue(view.shownForms.isEmpty());
        view.set("entity", "sample_order");
        view.set("assingentity", "sample_receipt");
        view.addRow("recalentry");
        // Each pair is the clicked key and the tag field whose JSON the dialog receives as its
        // formula parameter.
        String[][] keys = {{"checkfilter", "newcheckfilter_tag"}, {"recalfilter", "newrecalfilter_tag"}, {"recalbillfilter", "recalbillfilterjson_tag"},
                {"recalclosefilter", "recalclosefilterjson_tag"}, {"datafilter", "newdatafilter_tag"}, {"checkformula", "newcheckformula_tag"},
                {"recalformula", "newrecalformula_tag"}};
        for (String[] key : keys) {
            view.set(key[1], "json of " + key[0]);
            view.click(key[0]);
            FormShowParameter dialog = view.shownForms.get(view.shownForms.size() - 1);
            // Keys ending in formula open ccm_formula and the others open ccm_condition, each
            // modally. The field tree of datafilter comes from the assigned bill sample_receipt
            // and every other tree from sample_order, and every tree contains bizdate.
            assertEquals(key[0].endsWith("formula") ? "ccm_formula" : "ccm_condition", dialog.getFormId());
            assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
            assertEquals("json of " + key[0], dialog.getCustomParam("formula"));
            assertEquals("datafilter".equals(key[0]) ? "sample_receipt" : "sample_order", dialog.getCustomParam("entitynumber"));
            assertTrue(((String) dialog.getCustomParam("treenodes")).contains("\"id\":\"bizdate\""));
        }
    }

    @Test
    void aDialogsResultIsStoredInTheCurrentRowOrTheHeader() {
        HostView view = open("ccm_strategy", null);
        view.set("entity", "sample_order");
        // The added row is at index 1, and the dialog result is expected there rather than in row
        // 0.
        view.addRow("checkentry");
        view.addRow("recalentry");
        String check = condition("价税合计 > 100", "", "", "");
        view.click("checkfilter");
        // Closing the dialog stores the description as the shown text and the whole JSON in
        // newcheckfilter_tag.
        view.closeForm(check);
        assertEquals("价税合计 > 100", view.getModel().getValue("checkfilter", 1));
        assertEquals(check, view.getModel().getValue("newcheckfilter_tag", 1));
        assertNull(view.getModel().getValue("checkfilter", 0));
        view.click("recalformula");
        // A blank description falls back to the expression text, here 数量 > 5.
        view.closeForm(condition(" ", "数量 > 5", "qty > 5", ""));
        assertEquals("数量 > 5", view.getModel().getValue("recalformula", 0));
        view.click("recalclosefilter");
        // A description of 600 characters is cut to 500 when stored in the header field
        // recalclosefilter.
        view.closeForm(condition(String.join("", Collections.nCopies(60, "0123456789")), "", "", ""));
        assertEquals(500, ((String) view.getModel().getValue("recalclosefilter")).length());
        view.click("recalclosefilter");
        // Closing with null leaves the earlier value in place.
        view.closeForm(null);
        assertEquals(500, ((String) view.getModel().getValue("recalclosefilter")).length());
    }

    /** What the form shows: the keys made visible, hidden, disabled and mandatory. */
    static String state(HostView view) {
        // Mandatory state is read for these three keys only.
        List<String> must = Arrays.asList("assingentity", "calculatedate", "calculateamt").stream()
                .filter(key -> ((FieldEdit) view.getControl(key)).mustInput).collect(Collectors.toList());
        return keys(view, true) + " / hidden " + keys(view, false) + " / forwardaction enabled " + view.enabled.get("forwardaction") + " / must " + must;
    }

    static String keys(HostView view, Boolean visible) {
        // Keys with the given visibility, sorted through a TreeSet so that the string is stable; a
        // key absent from the visible map appears in neither list.
        return new TreeSet<>(view.visible.keySet().stream().filter(key -> visible.equals(view.visible.get(key))).collect(Collectors.toList())).toString();
    }

    @Test
    void theCheckTypeSetsWhatIsShownEnabledAndMandatory() {
        // Each case is a check type, a usenewcreditctl value and the expected state. For example,
        // KZFW002 shows calculatedate and fs_baseinfo1 and makes assingentity and calculatedate
        // mandatory, and only KZFW006 also shows and requires calculateamt. Of these cases, only
        // KZFW011 without new control disables forwardaction, and plugin and checkpluginexplain
        // are shown only in cases with new control off.
        String[][] cases = {
            {"KZFW001", "true", "[checkformula, closeops, fieldsetpanelap2, flexpanelap1, forwardaction, increaseops, reduceops, uncloseops] / hidden [checkpluginexplain, fs_baseinfo1, plugin] / forwardaction enabled true / must []"},
            {"KZFW001", "false", "[checkformula, checkpluginexplain, flexpanelap1, forwardaction, increaseops, plugin, reduceops] / hidden [closeops, fieldsetpanelap2, fs_baseinfo1, uncloseops] / forwardaction enabled true / must []"},
            {"KZFW002", "true", "[calculatedate, fs_baseinfo1] / hidden [calculateamt, checkformula, checkpluginexplain, closeops, fieldsetpanelap2, flexpanelap1, forwardaction, increaseops, plugin, reduceops, uncloseops] / forwardaction enabled true / must [assingentity, calculatedate]"},
            {"KZFW002", "false", "[calculatedate, checkpluginexplain, fs_baseinfo1, plugin] / hidden [calculateamt, checkformula, closeops, fieldsetpanelap2, flexpanelap1, forwardaction, increaseops, reduceops, uncloseops] / forwardaction enabled true / must [assingentity, calculatedate]"},
            {"KZFW006", "false", "[calculateamt, calculatedate, fs_baseinfo1] / hidden [checkformula, checkpluginexplain, closeops, fieldsetpanelap2, flexpanelap1, forwardaction, increaseops, plugin, reduceops, uncloseops] / forwardaction enabled true / must [assingentity, calculatedate, calculateamt]"},
            {"KZFW010", "true", "[checkformula, closeops, fieldsetpanelap2, forwardaction, increaseops, reduceops, uncloseops] / hidden [checkpluginexplain, flexpanelap1, fs_baseinfo1, plugin] / forwardaction enabled true / must []"},
            {"KZFW011", "false", "[checkformula, checkpluginexplain, forwardaction, increaseops, plugin, reduceops] / hidden [closeops, fieldsetpanelap2, flexpanelap1, fs_baseinfo1, uncloseops] / forwardaction enabled false / must []"}};
        for (String[] c : cases) {
            newCreditControl(Boolean.parseBoolean(c[1]));
            HostView view = open("ccm_strategy", null);
            view.set("checktype", view.f7("checktype").stream().filter(t -> c[0].equals(t.getString("number"))).findFirst().get());
            assertEquals(c[2], state(view), c[0] + " " + c[1]);
        }
        // Moving from KZFW006 to KZFW002 must give the same state as choosing KZFW002 directly, so
        // calculateamt is hidden and no longer mandatory.
        HostView view = open("ccm_strategy", null);
        view.set("checktype", view.f7("checktype").stream().filter(t -> "KZFW006".equals(t.getString("number"))).findFirst().get());
        view.set("checktype", view.f7("checktype").stream().filter(t -> "KZFW002".equals(t.getString("number"))).findFirst().get());
        assertEquals(cases[3][2], state(view));
    }

    @Test
    void theAssignedBillFillsTheDateAndAmountChoicesAndClearingItEmptiesThem() {
        HostView view = open("ccm_strategy", null);
        view.set("entity", "sample_order");
        view.set("assingentity", "sample_order");
        // The choices are the date and amount fields of the assigned bill, with entry fields
        // prefixed by billentry; a caption gives the entry name, the field name and the key in
        // brackets, as in 明细.金额(billentry.rowamount).
        assertEquals(Arrays.asList("bizdate", "billentry.deliverdate"), items(view, "calculatedate"));
        assertEquals(Arrays.asList("amount", "billentry.rowamount"), items(view, "calculateamt"));
        assertEquals("明细.金额(billentry.rowamount)", ((ComboEdit) view.getControl("calculateamt")).items.get(1).getCaption().getLocaleValue());
        view.set("calculatedate", "bizdate");
        // Clearing the assigned bill empties both the choices and the chosen calculatedate.
        view.set("assingentity", null);
        assertEquals(Collections.emptyList(), items(view, "calculatedate"));
        assertNull(view.getModel().getValue("calculatedate"));
    }

    @Test
    void changingTheBillOrCheckTypeResetsDependentSettingsAndBlankTextBlanksItsJson() {
        HostView view = open("ccm_strategy", null);
        view.set("entity", "sample_order");
        view.set("checkfilter", "价税合计 > 100");
        view.set("newcheckfilter_tag", "{}");
        // Text that is only blank, here a single space, clears its JSON tag.
        view.set("checkfilter", " ");
        assertNull(view.getModel().getValue("newcheckfilter_tag"));
        view.set("reduceops", ",save,");
        view.set("forwardaction", "increase");
        view.set("newdatafilter_tag", "{}");
        view.set("recalbillfilterjson_tag", "{}");
        view.addRow("checkentry");
        view.addRow("recalentry");
        // Choosing a check type resets the settings that depend on the bill: operations and filter
        // JSON are cleared, forwardaction returns to reduce, checkentry drops to one row and
        // recalentry is emptied.
        view.set("checktype", view.f7("checktype").get(0));
        for (String key : new String[] {"reduceops", "newdatafilter_tag", "recalbillfilterjson_tag"}) {
            assertNull(view.getModel().getValue(key), key);
        }
        assertEquals("reduce", view.getModel().getValue("forwardaction"));
        assertEquals(1, view.getModel().getEntryRowCount("checkentry"));
        assertEquals(0, view.getModel().getEntryRowCount("recalentry"));
    }

    @Test
    void loadingRebuildsConditionTextsFromTheirJson() {
        // Only JSON is stored, with no texts, so loading has to build the texts from the field
        // captions.
        DynamicObject strategy = put("ccm_strategy", "entity", order, "recalbillfilterjson_tag",
                condition("", "", "billentry.qty > 5 and amount > 0", "{\"fieldName\":\"amount\",\"compareType\":\">\",\"value\":\"100\"}"));
        row(strategy, "checkentry", "newcheckformula_tag", condition("", "", "max(bizdate, signdate)", ""));
        HostView view = open("ccm_strategy", strategy.getPkValue());
        // The filter row amount > 100 and the expression are joined with 且, and keys in the
        // expression become captions (amount becomes 价税合计, billentry.qty becomes 明细.数量), while the
        // word and stays as written.
        assertEquals("价税合计 > 100 且 明细.数量 > 5 and 价税合计 > 0", view.getModel().getValue("recalbillfilter"));
        assertEquals("max(业务日期, 签约日期)", view.getModel().getValue("checkformula", 0));
        // Filling in the texts on load must not mark the model as changed.
        assertFalse(((HostModel) view.getModel()).dataChanged);
    }

    @Test
    void copyingRebuildsConditionTextsCutAt250() {
        DynamicObject strategy = put("ccm_strategy", "entity", order);
        // Fifty amount terms become fifty four-character captions joined by " + ": 50*4 + 49*3 =
        // 347 characters, which is over the limit.
        row(strategy, "checkentry", "newcheckformula_tag", condition("", "", String.join(" + ", Collections.nCopies(50, "amount")), ""));
        HostView view = HostView.copy(stored(strategy));
        String text = (String) view.getModel().getValue("checkformula", 0);
        // The text is cut to 250 characters and "..." is added, giving 253.
        assertEquals(253, text.length());
        assertTrue(text.startsWith("价税合计 + 价税合计") && text.endsWith("..."));
    }
}
