/*
 * Imports ccm_archive_change bills and checks what the import fills in. Before each test, data()
 * prepares a current user U1, a grade A and an archive whose dimensionvalue is built from the
 * customer's primary key, in effect from one year ago to one year ahead with a quota of 5000.
 * importChange builds the import JSON with an optional scheme and billno and the given schemeentry
 * rows. The tests cover the role types set before import, the header and row values set after it,
 * and how the scheme's check type decides which before/after pair is filled.
 */
package kd.scmc.ccm.formplugin.archive;

import static kd.scmc.ccm.formplugin.archive.ArchiveApplyEditTest.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.HostView;
import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.common.util.DateUtils;

class ArchiveChangeImportPluginTest extends HostTest {
    /**
     * Day text of the date when the class is loaded; comparisons against it assume the run does
     * not cross midnight.
     */
    static final String TODAY = day(new Date());
    Fixture f;
    DynamicObject grade;
    DynamicObject archive;

    @BeforeEach
    void data() {
        f = new Fixture();
        DynamicObject user = put("bos_user", "number", "U1");
        // The import is expected to record this user as creator, changeperson and modifier.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        grade = put("ccm_grade", "number", "A");
        // The first imported row (C1, M1) is expected to match this archive, so the row reports
        // the archive's dates, grade and quota.
        archive = put("ccm_archive", "scheme", f.twoRoleScheme, "archivetype", "normal", "dimensionvalue", f.customer1.getPkValue() + "-9001",
                "begindate", DateUtils.getYearsLaterDate(new Date(), -1), "enddate", DateUtils.getYearsLaterDate(new Date(), 1),
                "grade", grade, "quota", new BigDecimal("5000"));
    }

    static IDataModel importChange(String scheme, String billno, String rows) {
        // A null scheme or billno leaves its key out of the JSON entirely, rather than sending an
        // empty value.
        return HostView.importData("ccm_archive_change", "{\"org\":{\"number\":\"O1\"}," + (scheme == null ? "" : "\"scheme\":{\"number\":\"" + scheme + "\"},")
                + (billno == null ? "" : "\"billno\":\"" + billno + "\",") + "\"roletype0\":\"bd_customer\",\"roletype2\":\"bd_customer\",\"schemeentry\":[" + rows + "]}").getModel();
    }

    @Test
    void beforeImportTheTypeFieldsComeFromTheDimensionAndSurplusRolesAreEmptied() {
        // The row names three roles, but the header types are expected to come from the scheme's
        // dimension, so only roletype0 and roletype1 are set and role2 is emptied.
        String row = "{\"role0\":{\"number\":\"C1\"},\"role1\":{\"number\":\"M1\"},\"role2\":{\"number\":\"C2\"},\"enddate\":\"2099-01-01\"}";
        IDataModel model = importChange("S3", null, row);
        assertEquals("bd_customer bd_material", model.getValue("roletype0") + " " + model.getValue("roletype1"));
        assertEquals(f.material1, model.getValue("role1", 0));
        assertNull(model.getValue("role2", 0));
        // Without a scheme no role is kept, yet the row's begindate still becomes 2099-01-01, the
        // enddate given in the row.
        model = importChange(null, null, row);
        assertNull(model.getValue("role0", 0));
        assertEquals("2099-01-01", day(model.getValue("begindate", 0)));
    }

    @Test
    void afterImportTheBillIsSavedByTheUserAndRowsTakeTheArchiveInEffect() {
        IDataModel model = importChange("S3", null, "{\"role0\":{\"number\":\"C1\"},\"role1\":{\"number\":\"M1\"},\"quota_amount\":8000,\"before_days\":3},"
                + "{\"role0\":{\"number\":\"C2\"},\"role1\":{\"number\":\"M2\"}}");
        Object user = RequestContext.get().getCurrUserId();
        // Expected: billstatus A, a generated billno made of the form number and the sequence
        // 000001, and the currency named 人民币.
        assertEquals("A ccm_archive_change-000001 人民币", model.getValue("billstatus") + " " + model.getValue("billno") + " "
                + ((DynamicObject) model.getValue("currency")).getString("name"));
        for (String key : new String[] {"creator", "changeperson", "modifier"}) {
            assertEquals(user, ((DynamicObject) model.getValue(key)).getPkValue());
        }
        for (String key : new String[] {"changedate", "createtime", "modifytime"}) {
            assertEquals(TODAY, day(model.getValue(key)));
        }
        // Row 0 begins today; its before dates are the archive's begin and end dates, and its new
        // enddate also takes the archive's end date.
        assertEquals(TODAY + " " + day(archive.getDate("begindate")) + " " + day(archive.getDate("enddate")) + " " + day(archive.getDate("enddate")),
                day(model.getValue("begindate", 0)) + " " + day(model.getValue("begindatebefore", 0)) + " "
                + day(model.getValue("enddatebefore", 0)) + " " + day(model.getValue("enddate", 0)));
        assertEquals(grade, model.getValue("grade", 0));
        assertEquals(grade, model.getValue("gradebefore", 0));
        assertEquals(archive.getPkValue(), model.getValue("archiveid", 0));
        // quota_amount keeps the imported 8000 and before_amount takes 5000 from the archive,
        // while before_days, imported as 3, comes back null like quota_days.
        assertEquals("5000 8000 null null", model.getValue("before_amount", 0) + " " + model.getValue("quota_amount", 0) + " "
                + model.getValue("before_days", 0) + " " + model.getValue("quota_days", 0));
        // Row 1 (C2, M2) matches no archive, so both of its dates are today and archiveid is null.
        assertEquals(TODAY + " " + TODAY + " null", day(model.getValue("begindate", 1)) + " " + day(model.getValue("enddate", 1)) + " " + model.getValue("archiveid", 1));
        // A billno given in the import is kept as it is.
        assertEquals("B-1", importChange("S3", "B-1", "").getValue("billno"));
    }

    @Test
    void onlyThePairOfTheSchemesCheckTypeIsFilled() {
        // With check type KZFW002 on the scheme, the amount pair is emptied even though 8000 was
        // imported, and both day fields take the archive's 5000.
        f.twoRoleScheme.set("checktype", put("ccm_checktype", "number", "KZFW002"));
        IDataModel model = importChange("S3", null, "{\"role0\":{\"number\":\"C1\"},\"role1\":{\"number\":\"M1\"},\"quota_amount\":8000}");
        assertEquals("null null 5000 5000", model.getValue("before_amount", 0) + " " + model.getValue("quota_amount", 0) + " "
                + model.getValue("before_days", 0) + " " + model.getValue("quota_days", 0));
    }
}
