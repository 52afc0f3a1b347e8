/*
 * Drives imports of ccm_archive_apply bills through HostView.importData and checks each outcome.
 * importRow builds the import JSON for organisation O1, a scheme number and one customer row C1
 * with the given validity range. The first test expects a bad range to cancel the import with a
 * single message and leave the scheme unset. The second expects a good import to keep the role and
 * to take its header dates from the scheme.
 */
package kd.scmc.ccm.formplugin.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.HostView;
import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.common.util.DateUtils;

class ArchiveApplyImportPluginTest extends HostTest {

    /**
     * Only the scheme and the two range strings vary, and they are inserted verbatim, so malformed
     * text such as slash-separated dates reaches the plugin unchanged.
     */
    static HostView importRow(String scheme, String begin, String end) {
        return HostView.importData("ccm_archive_apply", "{\"org\":{\"number\":\"O1\"},\"scheme\":{\"number\":\"" + scheme + "\"},"
                + "\"roletype0\":\"bd_customer\",\"entry\":[{\"role0\":{\"number\":\"C1\"},\"beginrange\":\"" + begin + "\",\"endrange\":\"" + end + "\"}]}");
    }

    @Test
    void aMalformedReversedOrPastValidityCancelsTheImport() {
        new Fixture();
        // Each case is begin, end and the expected message: a slash-formatted begin, a begin after
        // its end, and a begin of 2020-01-01 that lies before the system date.
        String[][] cases = {{"2099/01/01", "2099-02-01", "引入失败，“生效日期范围.开始”和“生效日期范围.结束”格式不符合规范，请检查。"},
            {"2099-02-01", "2099-01-01", "引入失败，“生效日期范围.开始”应当≤“生效日期范围.结束”，请检查。"},
            {"2020-01-01", "2099-01-01", "引入失败，“生效日期范围.开始”应当≥系统日期，请检查。"}};
        for (String[] c : cases) {
            HostView view = importRow("S1", c[0], c[1]);
            assertEquals(Arrays.asList(c[2]), view.cancelMessages);
            // A cancelled import leaves the model without a scheme, so nothing from the bill was
            // taken.
            assertNull(view.getModel().getValue("scheme"));
        }
        // One row has no endrange and the other is reversed, yet the only message expected is the
        // one about empty values, so that check is reported alone for the whole import.
        HostView view = HostView.importData("ccm_archive_apply", "{\"org\":{\"number\":\"O1\"},\"scheme\":{\"number\":\"S1\"},"
                + "\"entry\":[{\"beginrange\":\"2099-02-01\"},{\"beginrange\":\"2099-02-01\",\"endrange\":\"2099-01-01\"}]}");
        assertEquals(Arrays.asList("引入失败，“生效日期范围.开始”和“生效日期范围.结束”不允许为空，请检查。"), view.cancelMessages);
    }

    @Test
    void afterAGoodImportTheDatesFollowTheScheme() {
        Fixture f = new Fixture();
        IDataModel model = importRow("S1", "2099-01-01", "2099-02-01").getModel();
        // Scheme S1 is expected to give a begin date of April 1 this year, an end date of April 1
        // next year and applyyear equal to this year; the imported 2099 range does not appear in
        // them.
        int year = DateUtils.getDateYear(new Date());
        assertEquals(f.customer1, model.getValue("role0", 0));
        assertEquals(year + "-04-01 " + (year + 1) + "-04-01 " + year, ArchiveApplyEditTest.day(model.getValue("begindate")) + " "
                + ArchiveApplyEditTest.day(model.getValue("enddate")) + " " + model.getValue("applyyear"));
        model = importRow("S2", "2099-01-01", "2099-02-01").getModel();
        // For scheme S2 the end date is 100 years after today and applyyear stays empty.
        assertEquals(ArchiveApplyEditTest.day(DateUtils.getYearsLaterDate(new Date(), 100)), ArchiveApplyEditTest.day(model.getValue("enddate")));
        assertNull(model.getValue("applyyear"));
    }
}
