/*
 * Drives the ccm_archive_apply form through HostView as a user would: opening with or without a
 * schemeId, setting fields, adding rows, answering a confirm box, opening F7 lists and importing
 * JSON. Before each test, data() builds a fresh Fixture and sets the request org to its main org,
 * so schemes of that org are the ones the form may take. The day and dates helpers join the bill's
 * effective range with every row's validity range, so one string asserts the whole date state.
 */
package kd.scmc.ccm.formplugin.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.HostView;
import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.common.util.DateUtils;

class ArchiveApplyEditTest extends HostTest {
    /**
     * The current year when the class loads; expected apply years and ranges are built from it
     * rather than fixed.
     */
    static final int YEAR = DateUtils.getDateYear(new Date());
    Fixture f;

    @BeforeEach
    void data() {
        f = new Fixture();
        RequestContext.get().setOrgId(f.org.getLong("id"));
    }

    HostView apply(DynamicObject scheme) {
        // A null scheme opens the bill with a null schemeId parameter.
        return open("ccm_archive_apply", null, "schemeId", scheme == null ? null : scheme.getString("id"));
    }

    static String day(Object date) {
        // Null maps to null, so cleared dates appear in the joined string as "null".
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format((Date) date);
    }

    /** The bill's effective dates and every row's validity. */
    static String dates(IDataModel model) {
        StringBuilder s = new StringBuilder(day(model.getValue("begindate")) + "~" + day(model.getValue("enddate")));
        for (int i = 0; i < model.getEntryRowCount("entry"); i++) {
            s.append(" ").append(day(model.getValue("beginrange", i))).append("~").append(day(model.getValue("endrange", i)));
        }
        return s.toString();
    }

    @Test
    void aNewBillTakesTheAuditedSchemeOfItsOrgWithItsDates() {
        HostView view = apply(f.yearScheme);
        assertEquals(f.yearScheme, view.getModel().getValue("scheme"));
        assertEquals(f.cny, view.getModel().getValue("currency"));
        // Five years are offered: one before the current year through three after.
        assertEquals(Arrays.asList("" + (YEAR - 1), "" + YEAR, "" + (YEAR + 1), "" + (YEAR + 2), "" + (YEAR + 3)), items(view, "applyyear"));
        assertTrue(((FieldEdit) view.getControl("applyyear")).mustInput);
        // A YEAR scheme runs from its begin month and day in the apply year to the same day one
        // year later. The apply year starts as the current year.
        String range = YEAR + "-04-01~" + (YEAR + 1) + "-04-01";
        // Bill range plus one row: the new bill's single entry row takes the bill's dates.
        assertEquals(range + " " + range, dates(view.getModel()));
        // otherOrgScheme belongs to a different org than the request org, so scheme stays empty.
        assertNull(apply(f.otherOrgScheme).getModel().getValue("scheme"));
        f.yearScheme.set("status", "A");
        // Once the scheme's status is A rather than C, opening with it leaves scheme empty.
        assertNull(apply(f.yearScheme).getModel().getValue("scheme"));
    }

    @Test
    void aFirstSchemeAppliesAtOnceAndAChangeIsAskedFirst() {
        // With no scheme on the bill yet, the first choice applies at once, with no confirm box.
        HostView view = apply(null);
        view.set("scheme", f.yearScheme.getPkValue());
        assertEquals(f.cny, view.getModel().getValue("currency"));
        assertEquals(Boolean.TRUE, view.visible.get("role0"));
        view.set("applyyear", "" + (YEAR + 2));
        view.addRow("entry");
        // The bill now has a scheme, so a change raises a confirm message first.
        view.set("scheme", f.twoRoleScheme.getPkValue());
        assertNotNull(view.confirmMessage);
        // No keeps the old scheme, the chosen apply year and all three date ranges: the bill's and
        // both rows'.
        view.answer(MessageBoxResult.No);
        assertEquals(f.yearScheme, view.getModel().getValue("scheme"));
        String range = (YEAR + 2) + "-04-01~" + (YEAR + 3) + "-04-01";
        assertEquals(range + " " + range + " " + range, dates(view.getModel()));
        assertNull(view.confirmMessage);
        // Row 0 gets a member so there is entered data that the scheme switch must clear.
        view.set("role0", f.customer1.getPkValue(), 0);
        view.set("scheme", f.twoRoleScheme.getPkValue());
        // Yes applies the new scheme. Rows reset to one empty row, role1 shows for the second
        // role, and the apply year hides because this scheme is PERPETUAL.
        view.answer(MessageBoxResult.Yes);
        assertEquals(1, view.getModel().getEntryRowCount("entry"));
        assertNull(view.getModel().getValue("role0", 0));
        assertEquals(Boolean.TRUE, view.visible.get("role1"));
        assertEquals(Boolean.FALSE, view.visible.get("applyyear"));
        // A PERPETUAL scheme ends the bill 100 years after today.
        assertEquals(day(DateUtils.getYearsLaterDate(new Date(), 100)), day(view.getModel().getValue("enddate")));
    }

    @Test
    void theApplyYearMovesTheDatesAndANewRowTakesThem() {
        HostView view = apply(f.yearScheme);
        // Changing the apply year moves the existing ranges, and the row added next copies the
        // bill's dates, so all three match.
        view.set("applyyear", "" + (YEAR + 1));
        view.addRow("entry");
        String range = (YEAR + 1) + "-04-01~" + (YEAR + 2) + "-04-01";
        assertEquals(range + " " + range + " " + range, dates(view.getModel()));
        // Clearing the year clears every date, on the bill and on the rows.
        view.set("applyyear", null);
        assertEquals("null~null null~null null~null", dates(view.getModel()));
    }

    @Test
    void aGradeFillsTheRowsDefaultQuotaAndAMaterialItsUnit() {
        // A grade with one entry row: balance 5000 and day 30.
        DynamicObject grade = row(put("ccm_grade", "number", "A"), "entry", "balance", new BigDecimal("5000"), "day", 30);
        HostView view = apply(f.twoRoleScheme);
        view.addRow("entry");
        // Set on row 1 only, so row 0 keeps its quota empty.
        view.set("grade", grade, 1);
        assertEquals(new BigDecimal("5000"), view.getModel().getValue("quota_amount", 1));
        assertEquals(30, view.getModel().getValue("quota_days", 1));
        assertNull(view.getModel().getValue("quota_amount", 0));
        // Under twoRoleScheme, role1 is the material member; material1's base unit pcs fills
        // measureunit_qty.
        view.set("role1", f.material1.getPkValue(), 0);
        assertEquals(f.pcs, view.getModel().getValue("measureunit_qty", 0));
    }

    @Test
    void bindingShowsTheFieldsOfTheSchemesCheckTypeAndDimension() {
        HostView view = apply(f.yearScheme);
        // The scheme's check type is KZFW001, so only quota_amount shows; the customer dimension
        // has one role, so role1 hides.
        assertEquals("true false false false", view.visible.get("quota_amount") + " " + view.visible.get("quota_days") + " "
                + view.visible.get("quota_qty") + " " + view.visible.get("role1"));
        // role0 takes the role name as caption and the entity type as its type value, and is
        // required; grade shows under this YEAR scheme.
        assertEquals("客户 bd_customer true true", ((FieldEdit) view.getControl("role0")).caption.getLocaleValue() + " "
                + view.getModel().getValue("roletype0") + " " + ((FieldEdit) view.getControl("role0")).mustInput + " " + view.visible.get("grade"));
        // The archive date range cannot start before today.
        assertEquals(day(new Date()), day(((DateRangeEdit) view.getControl("archivedaterange")).minDate));
        // grade hides under a PERPETUAL scheme.
        assertEquals(Boolean.FALSE, apply(f.perpetualScheme).visible.get("grade"));
    }

    @Test
    void underAOneRolePerpetualSchemeTheMemberF7LeavesOutArchivedAndEnteredMembers() {
        DynamicObject material3 = put("bd_material", "number", "M3", "masterid", 9003L);
        // An existing archive already holds material1 under this scheme.
        put("ccm_archive", "scheme", f.perpetualScheme, "roletype0", "bd_material", "role0", f.material1);
        HostView view = apply(f.perpetualScheme);
        view.set("role0", f.material2.getPkValue(), 0);
        view.addRow("entry");
        // Row 1's list leaves out material1 (already archived) and material2 (entered on row 0),
        // which leaves material3.
        assertEquals(Arrays.asList(material3), view.f7("role0", 1));
        // Under the two-role scheme nothing is left out, so both customers are listed.
        assertEquals(Arrays.asList(f.customer1, f.customer2), apply(f.twoRoleScheme).f7("role0", 0));
    }

    @Test
    void theSchemeF7OffersTheBillOrgsSchemes() {
        // Only schemes of the bill's org are offered, so the other org's scheme is absent.
        assertEquals(Arrays.asList(f.yearScheme, f.perpetualScheme, f.twoRoleScheme), apply(null).f7("scheme"));
    }

    /**
     * Builds an import JSON for scheme S1 with the given org number, effective dates and an
     * optional roletype0 value.
     */
    static String source(String org, String begin, String end, String roleType) {
        return "{\"org\":{\"number\":\"" + org + "\"},\"scheme\":{\"number\":\"S1\"},\"begindate\":\"" + begin + "\",\"enddate\":\"" + end
                + "\"" + (roleType == null ? "" : ",\"roletype0\":\"" + roleType + "\"") + "}";
    }

    @Test
    void anImportedBillIsCheckedAgainstItsScheme() {
        // Each case holds org, begin, end, roletype0 and the expected message. The cases are a
        // begin after the end, an org other than the scheme's, the wrong member type, and a
        // missing member type.
        String[][] refused = {{"O1", "2030-02-01", "2030-01-01", "bd_customer", "生效日期范围的开始时间不能大于结束时间。"},
            {"O2", "2030-01-01", "2030-02-01", "bd_customer", "档案申请单授信组织与信用方案授信组织不一致。"},
            {"O1", "2030-01-01", "2030-02-01", "bd_material", "维度成员类型“0”设置不正确。请选择“客户”，而非“物料”。"},
            {"O1", "2030-01-01", "2030-02-01", null, "维度成员类型“0”设置不正确，请选择“客户”。"}};
        for (String[] c : refused) {
            // Import refuses each case with a KDBizException carrying exactly that message.
            assertEquals(c[4], assertThrows(KDBizException.class, () -> HostView.importData("ccm_archive_apply", source(c[0], c[1], c[2], c[3]))).getMessage());
        }
        HostView view = HostView.importData("ccm_archive_apply", source("O1", "2030-01-01", "2030-02-01", "bd_customer"));
        // A valid import fills the currency from its scheme, as an opened bill does.
        assertEquals(f.cny, view.getModel().getValue("currency"));
    }
}
