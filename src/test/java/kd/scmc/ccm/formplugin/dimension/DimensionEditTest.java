/*
 * Tests the ccm_dimension edit form: the role F7 in its entry, and the block on entry rows once a
 * ccm_scheme refers to the dimension. Each test stores roles and a dimension, opens the form bound
 * to it, and drives the entry through HostView.
 */
package kd.scmc.ccm.formplugin.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.host.HostView;
import kd.scmc.ccm.HostTest;

class DimensionEditTest extends HostTest {

    @Test
    void roleF7LeavesOutRolesInTheEntryAndViewingARoleOpensItModal() {
        DynamicObject customer = put("ccm_role", "number", "customer");
        DynamicObject material = put("ccm_role", "number", "material");
        DynamicObject org = put("ccm_role", "number", "org");
        // Row 0 holds customer and row 1 is empty, so the F7 on row 1 leaves out customer because
        // the entry already uses it.
        DynamicObject dimension = row(row(put("ccm_dimension", "number", "D1"), "entry", "role", customer), "entry");
        HostView view = open("ccm_dimension", dimension.getPkValue());
        assertEquals(Arrays.asList(material, org), view.f7("role", 1));
        // Viewing the role of row 0 opens the ccm_role form modally.
        view.viewValue("role", 0);
        assertEquals("ccm_role", view.shownForms.get(0).getFormId());
        assertEquals(ShowType.Modal, view.shownForms.get(0).getOpenStyle().getShowType());
    }

    @Test
    void rowsCannotBeAddedOrDeletedOnceASchemeUsesTheDimension() {
        DynamicObject dimension = row(put("ccm_dimension", "number", "D1"), "entry", "role", put("ccm_role", "number", "customer"));
        HostView view = open("ccm_dimension", dimension.getPkValue());
        view.addRow("entry");
        assertEquals(2, view.getModel().getEntryRowCount("entry"));
        // The scheme is stored after the form is open, yet later adds and deletes are blocked, so
        // the check is made at each action.
        put("ccm_scheme", "number", "S1", "dimension", dimension);
        String message = "信用控制维度已经被信控方案引用，不允许修改。";
        assertEquals(message, assertThrows(KDBizException.class, () -> view.addRow("entry")).getMessage());
        assertEquals(message, assertThrows(KDBizException.class, () -> view.deleteRow("entry", 0)).getMessage());
    }
}
