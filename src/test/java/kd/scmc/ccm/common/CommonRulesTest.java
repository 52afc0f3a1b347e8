/*
 * Covers three helpers without a form. DateUtils is checked on a leap day. The check-type field
 * split is checked for a bill whose scheme uses KZFW003 and for a bill with no scheme.
 * CommonUtils.isRealChanged is checked on each case it treats as no change, and on two that are
 * changes.
 */
package kd.scmc.ccm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.host.Host;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.business.setting.BillFieldAssociatedCheckTypeMapper;
import kd.scmc.ccm.common.util.CommonUtils;
import kd.scmc.ccm.common.util.DateUtils;

class CommonRulesTest extends HostTest {

    @Test
    void dateArithmeticUsesOneBasedMonthsAndWholeDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // A leap day exercises both month indexing and day clamping.
        java.util.Date leapDay = DateUtils.getSpecialDate(2024, 2, 29);
        assertEquals("2024-02-29 00:00:00.000", format.format(leapDay));
        assertEquals("2024 2 29", DateUtils.getDateYear(leapDay) + " " + DateUtils.getDateMonth(leapDay) + " " + DateUtils.getDateDay(leapDay));
        // The next year has no February 29, so Calendar falls back to the 28th.
        assertEquals("2025-02-28 00:00:00.000", format.format(DateUtils.getYearsLaterDate(leapDay, 1)));
        // Noon of the same day: 12 hours in milliseconds added to midnight.
        java.util.Date noon = new java.util.Date(leapDay.getTime() + 12 * 3600 * 1000L);
        assertEquals("2024-02-29 23:59:59.999", format.format(DateUtils.getEndOfDay(noon)));
        // The start of day computed from noon equals the midnight that getSpecialDate builds.
        assertEquals(leapDay, DateUtils.getStartOfDay(noon));
    }

    @Test
    void quotaFieldsFollowTheSchemesCheckType() {
        // Only the number matters, since the mapper reads scheme.checktype.number.
        DynamicObject quantity = put("ccm_checktype", "number", "KZFW003");
        DynamicObject bill = Host.newObject("ccm_archive_apply");
        bill.set("scheme", put("ccm_scheme", "checktype", quantity));
        BillFieldAssociatedCheckTypeMapper mapper = new BillFieldAssociatedCheckTypeMapper(bill);
        assertEquals(Arrays.asList("measureunit_qty", "quota_qty"), mapper.getAssociatedFieldList());
        // The remaining fields in map insertion order, with KZFW003's two fields left out.
        assertEquals(Arrays.asList("quota_amount", "quota_days", "quota_overdueamt", "quota_privilegeamt", "quota_privilegeday"),
                mapper.getNoAssociatedFieldList());
        // No scheme means a null number, so nothing is associated and all seven fields fall on the
        // hidden side.
        BillFieldAssociatedCheckTypeMapper noScheme = new BillFieldAssociatedCheckTypeMapper(Host.newObject("ccm_archive_apply"));
        assertEquals(Collections.emptyList(), noScheme.getAssociatedFieldList());
        assertEquals(7, noScheme.getNoAssociatedFieldList().size());
    }

    @Test
    void aChangeIsRealUnlessTheValuesAreTheSame() {
        DynamicObject customer = put("bd_customer", "number", "C1");
        DynamicObject sameCustomer = Host.newObject("bd_customer");
        // A different object with the same primary key, so only the primary-key rule stops it
        // counting as a change.
        sameCustomer.set("id", customer.getPkValue());
        assertFalse(CommonUtils.isRealChanged(new ChangeData(null, null)));
        assertFalse(CommonUtils.isRealChanged(new ChangeData("a", "a")));
        assertFalse(CommonUtils.isRealChanged(new ChangeData(customer, sameCustomer)));
        // equals fails on scale (1.0 against 1.00), but compareTo gives 0.
        assertFalse(CommonUtils.isRealChanged(new ChangeData(new BigDecimal("1.0"), new BigDecimal("1.00"))));
        // A record going to null is a change, because no rule pairs a null with a non-null value.
        assertTrue(CommonUtils.isRealChanged(new ChangeData(customer, null)));
        assertTrue(CommonUtils.isRealChanged(new ChangeData(null, BigDecimal.ONE)));
    }
}
