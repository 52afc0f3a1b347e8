/*
 * Tests the ccm_blackwhite form, which offers a bill's operations in incopslist and clsopslist.
 * Each test stores entity records and opens the form, either new or bound to a stored row. It then
 * reads the offered items or the entity F7 list. ORDER_OPS is the list expected for sample_order,
 * and StrategySettingEditTest reuses it.
 */
package kd.scmc.ccm.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostView;
import kd.scmc.ccm.HostTest;

class BillOpsBlackWhiteFormPluginTest extends HostTest {
    /**
     * Order matters, because items are compared as lists rather than as sets.
     */
    static final List<String> ORDER_OPS = Arrays.asList("save", "submit", "audit", "close", "unclose");

    @Test
    void choosingABillOffersItsEntityOperationsAndClearsTheChoices() {
        put("bos_entityobject", "id", "sample_order", "number", "sample_order");
        put("bos_entityobject", "id", "sample_receipt", "number", "sample_receipt");
        HostView view = open("ccm_blackwhite", null);
        // Choices made under sample_receipt must be dropped once the entity changes to
        // sample_order.
        view.set("entity", "sample_receipt");
        view.set("incopslist", ",save,");
        view.set("clsopslist", ",audit,");
        view.set("entity", "sample_order");
        assertEquals(ORDER_OPS, items(view, "incopslist"));
        assertEquals(ORDER_OPS, items(view, "clsopslist"));
        assertNull(view.getModel().getValue("incopslist"));
        assertNull(view.getModel().getValue("clsopslist"));
    }

    @Test
    void bindingAStoredRowOffersItsBillsOperations() {
        DynamicObject order = put("bos_entityobject", "id", "sample_order", "number", "sample_order");
        // Opening a stored row must load the operations of its entity without any field being
        // changed.
        HostView view = open("ccm_blackwhite", put("ccm_blackwhite", "entity", order, "incopslist", ",save,").getPkValue());
        assertEquals(ORDER_OPS, items(view, "incopslist"));
        assertEquals(ORDER_OPS, items(view, "clsopslist"));
    }

    @Test
    void entityF7OffersOnlyConfiguredBills() {
        DynamicObject order = put("bos_entityobject", "id", "sample_order", "number", "sample_order");
        put("bos_entityobject", "id", "sample_receipt", "number", "sample_receipt");
        // Only sample_order has a ccm_entityconfig record, so sample_receipt is left out of the
        // F7.
        put("ccm_entityconfig", "number", "sample_order");
        assertEquals(Arrays.asList(order), open("ccm_blackwhite", null).f7("entity"));
    }
}
