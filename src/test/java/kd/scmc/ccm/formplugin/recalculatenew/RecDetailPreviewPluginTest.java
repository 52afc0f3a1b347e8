/*
 * Opens the ccm_recdetailpreview form against stored ccm_recalculatedetail records and checks
 * which details it lists and how it shapes its role columns from the dimension passed to open.
 * Details are matched on record id and dimension value together. A dimension id decides which of
 * the four role columns show and retypes their base data. The second test checks that this
 * retyping leaves the cached form metadata untouched.
 */
package kd.scmc.ccm.formplugin.recalculatenew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.HostView;
import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;

class RecDetailPreviewPluginTest extends HostTest {

    @Test
    void listsTheMatchingDetailsWithTheDimensionsRoleColumns() {
        Fixture f = new Fixture();
        // The dimension value joins the customer and material keys with a hyphen in role order,
        // and the assertions below expect the plug-in to split it back into role0 and role1 in
        // that same order.
        String value = f.customer1.getPkValue() + "-" + f.material1.getPkValue();
        // SO-1 matches both record id 7 and the value, SO-2 differs in record id and SO-3 in
        // dimension value, so only SO-1 should be listed.
        for (Object[] detail : new Object[][] {{7L, value, "SO-1"}, {8L, value, "SO-2"}, {7L, "1-2", "SO-3"}}) {
            put("ccm_recalculatedetail", "scheme", f.twoRoleScheme, "recrecordid", detail[0], "dimensionvalue", detail[1], "billno", detail[2],
                    "entitykey", "sample_order", "direction", "+", "originalunit", f.cny, "originalamount", BigDecimal.ONE, "unit", f.cny, "amount", BigDecimal.TEN);
        }
        // The record id is passed as the text "7" while the details store 7L, so the plug-in has
        // to match across that difference.
        HostView view = open("ccm_recdetailpreview", null, "schemeid", f.twoRoleScheme.getString("id"), "recrecordid", "7",
                "dimensionvalue", value, "dimensionid", f.twoRoleDimension.getString("id"));
        IDataModel model = view.getModel();
        assertEquals(1, model.getEntryRowCount("entry"));
        // One string checks several columns at once: entity shows the detail's entitykey, and the
        // two amounts print as plain 1 and 10. The last part is the fixture currency's own name,
        // so it also depends on Fixture.
        assertEquals("SO-1 sample_order + 1 10 人民币", model.getValue("billno", 0) + " " + model.getValue("entity", 0) + " " + model.getValue("direction", 0) + " "
                + model.getValue("originalamount", 0) + " " + model.getValue("amount", 0) + " " + f.cny.getString("name"));
        assertEquals(f.cny, model.getValue("originalunit", 0));
        assertEquals(f.customer1, model.getValue("role0", 0));
        assertEquals(f.material1, model.getValue("role1", 0));
        // The role1 caption is expected to name the material role, matching the material base data
        // that column now holds.
        assertEquals("物料", ((FieldEdit) view.getControl("role1")).caption.getLocaleValue());
        // Copying into a TreeMap sorts the keys so the text compare does not depend on hash order.
        // A two-role dimension shows role0 and role1 and hides the other two.
        assertEquals("{role0=true, role1=true, role2=false, role3=false}", new java.util.TreeMap<>(view.visible).toString());
        // With no parameters at all, the entry stays empty rather than failing.
        assertEquals(0, open("ccm_recdetailpreview", null).getModel().getEntryRowCount("entry"));
        // Record id and dimension id without a dimension value also give no rows.
        assertEquals(0, open("ccm_recdetailpreview", null, "schemeid", f.twoRoleScheme.getString("id"), "recrecordid", "7",
                "dimensionid", f.twoRoleDimension.getString("id")).getModel().getEntryRowCount("entry"));
    }

    @Test
    void aDimensionIdRetypesTheRoleColumnsLeavingTheOriginalType() {
        Fixture f = new Fixture();
        HostView view = open("ccm_recdetailpreview", null, "dimensionid", f.twoRoleDimension.getString("id"));
        // Only the dimension id is passed, and that alone is enough to retype role0 and role1 to
        // the base data of the dimension's roles.
        assertEquals("bd_material", ((BasedataProp) view.getModel().getProperty("role1")).baseEntityId);
        assertEquals("bd_customer", ((BasedataProp) view.getModel().getProperty("role0")).baseEntityId);
        // EntityMetadataCache hands out one shared type per form, so reading it after the form
        // opened shows whether the plug-in changed the cached type. It still has bd_customer on
        // role1, so the retyping must work on a copy.
        EntryProp original = (EntryProp) EntityMetadataCache.getDataEntityType("ccm_recdetailpreview").getProperty("entry");
        assertEquals("bd_customer", ((BasedataProp) original._collectionItemPropertyType.getProperty("role1")).baseEntityId);
    }
}
