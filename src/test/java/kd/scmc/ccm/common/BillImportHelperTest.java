/*
 * Feeds format4ImportAndApi each shape it handles (JSON object, plain map, JSON array and
 * ArrayList) and checks the result. A plain string gives null.
 */
package kd.scmc.ccm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.scmc.ccm.common.helper.BillImportHelper;

class BillImportHelperTest {

    @Test
    void sourceShapesComeBackAsMaps() {
        // A JSON object becomes a new map holding only its own keys, with no importprop added.
        assertEquals("{number=S1}", BillImportHelper.format4ImportAndApi(JSON.parseObject("{\"number\":\"S1\"}")).toString());
        Map<String, String> byNumberAndName = new HashMap<>();
        byNumberAndName.put("name", "方案");
        byNumberAndName.put("number", "S1");
        // With name and number present, number wins. Adding id then overrides it, because id is
        // checked first and put replaces the earlier importprop.
        assertEquals("number", BillImportHelper.format4ImportAndApi(byNumberAndName).get("importprop"));
        byNumberAndName.put("id", "1");
        assertEquals("id", BillImportHelper.format4ImportAndApi(byNumberAndName).get("importprop"));
        // Array elements are copied in order under sourceData.
        assertEquals(Arrays.asList(1, 2), BillImportHelper.format4ImportAndApi(JSON.parseArray("[1,2]")).get("sourceData"));
        ArrayList<Object> rows = new ArrayList<>(Arrays.asList("a"));
        // An ArrayList is placed under sourceData as is, so it compares equal to the input.
        assertEquals(rows, BillImportHelper.format4ImportAndApi(rows).get("sourceData"));
        assertNull(BillImportHelper.format4ImportAndApi("S1"));
    }
}
