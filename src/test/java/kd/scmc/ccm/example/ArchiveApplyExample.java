/*
 * Runs from main, outside JUnit. It builds a Fixture, sets the request org to the fixture's main
 * org, and opens a new ccm_archive_apply with the year scheme's id as the schemeId parameter. It
 * then prints the scheme, the currency, the offered and chosen apply years, the bill and first-row
 * dates, and, for each of the four member fields, either its caption and type or "hidden".
 */
package kd.scmc.ccm.example;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.HostView;
import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;

/** Opens a new credit archive application for a YEAR scheme in the host stand-in and prints what the form shows. */
public class ArchiveApplyExample {

    public static void main(String[] args) {
        Fixture data = new Fixture();
        // Set before opening, because the form takes only schemes of the request org.
        RequestContext.get().setOrgId(data.org.getLong("id"));
        HostView view = HostTest.open("ccm_archive_apply", null, "schemeId", data.yearScheme.getString("id"));
        IDataModel model = view.getModel();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println("scheme: " + ((DynamicObject) model.getValue("scheme")).getString("number"));
        System.out.println("currency: " + ((DynamicObject) model.getValue("currency")).getString("name"));
        StringBuilder years = new StringBuilder();
        // The apply years offered are the combo's item values, printed space-separated.
        for (ComboItem item : ((ComboEdit) view.getControl("applyyear")).items) {
            years.append(item.getValue()).append(' ');
        }
        System.out.println("apply years offered: " + years.toString().trim() + "; chosen: " + model.getValue("applyyear"));
        System.out.println("effective: " + day.format((Date) model.getValue("begindate")) + " to " + day.format((Date) model.getValue("enddate")));
        // Row 0 exists because a new bill starts with one entry row that takes the bill's dates.
        System.out.println("row 1 validity: " + day.format((Date) model.getValue("beginrange", 0)) + " to " + day.format((Date) model.getValue("endrange", 0)));
        // Four member fields, role0 to role3, matching BillEntityHelper's arrays.
        for (int i = 0; i < 4; i++) {
            FieldEdit role = view.getControl("role" + i);
            // A field missing from visible counts as hidden, since Boolean.TRUE.equals(null) is
            // false.
            System.out.println("role" + i + ": " + (Boolean.TRUE.equals(view.visible.get("role" + i))
                    ? "shown as " + role.caption.getLocaleValue() + " (" + model.getValue("roletype" + i) + ")" : "hidden"));
        }
    }
}
