/*
 * Reads the check type number through the bill's scheme and splits a fixed table of quota field
 * names into two groups. One group is the fields listed for that number; the other is every field
 * listed for the other numbers. A form can show the first group and hide the second.
 */
package kd.scmc.ccm.business.setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Which quota fields of a bill belong to the check type of its scheme: those are shown, the others
 * hidden.
 */
public class BillFieldAssociatedCheckTypeMapper {
    /**
     * A LinkedHashMap keeps insertion order, so getNoAssociatedFieldList returns fields in the
     * order they are put below.
     */
    private static final Map<String, List<String>> CHECK_TYPE_FIELDS = new LinkedHashMap<>();

    static {
        CHECK_TYPE_FIELDS.put("KZFW001", Arrays.asList("quota_amount"));
        CHECK_TYPE_FIELDS.put("KZFW002", Arrays.asList("quota_days"));
        // 数量控制
        CHECK_TYPE_FIELDS.put("KZFW003", Arrays.asList("measureunit_qty", "quota_qty"));
        CHECK_TYPE_FIELDS.put("KZFW006", Arrays.asList("quota_overdueamt"));
        CHECK_TYPE_FIELDS.put("KZFW010", Arrays.asList("quota_privilegeamt"));
        CHECK_TYPE_FIELDS.put("KZFW011", Arrays.asList("quota_privilegeday"));
    }

    private final String checkTypeNumber;

    public BillFieldAssociatedCheckTypeMapper(DynamicObject bill) {
        this.checkTypeNumber = (String) bill.get("scheme.checktype.number");
    }

    public List<String> getAssociatedFieldList() {
        // A null or unknown number gives a new empty list. A known number returns the shared
        // fixed-size list from the table.
        return CHECK_TYPE_FIELDS.getOrDefault(checkTypeNumber, new ArrayList<>());
    }

    public List<String> getNoAssociatedFieldList() {
        List<String> fields = new ArrayList<>();
        CHECK_TYPE_FIELDS.forEach((number, list) -> {
            // Keys are never null, so a bill with no check type keeps every field here:
            // 1+1+2+1+1+1, seven names in all.
            if (!number.equals(checkTypeNumber)) {
                fields.addAll(list);
            }
        });
        return fields;
    }
}
