/*
 * Checks the two readings of a dimension's roles. CreditScheme's Dimension parses a hyphen-joined
 * value in role order, and DimensionEntryFieldMapper maps each role position to its roleN and
 * roletypeN fields and back to the role record.
 */
package kd.scmc.ccm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.scmc.ccm.Fixture;
import kd.scmc.ccm.HostTest;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.core.Role;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.business.scheme.SchemeReader;
import kd.scmc.ccm.business.setting.DimensionEntryFieldMapper;

class DimensionTest extends HostTest {

    @Test
    void aDimensionValueIsParsedInRoleOrder() {
        CreditScheme scheme = new SchemeReader().getScheme(new Fixture().twoRoleScheme.getLong("id"));
        List<Role> roles = scheme.getDimension().getRoles();
        DimensionValue value = new DimensionValue(scheme.getDimension());
        // With customer first and material second, "100-200" splits into 100 at index 0 and 200 at
        // index 1.
        value.setValue("100-200");
        assertEquals("customer 100, material 200", roles.get(0).getRoleType() + " " + value.getValue(roles.get(0)) + ", "
                + roles.get(1).getRoleType() + " " + value.getValue(roles.get(1)));
        // No scheme has id -1, so the reader returns null instead of building a scheme.
        assertNull(new SchemeReader().getScheme(-1L));
    }

    @Test
    void theMapperKeysTheNthRoleToRoleNAndRoleTypeN() {
        DimensionEntryFieldMapper mapper = new DimensionEntryFieldMapper(new Fixture().twoRoleDimension.getPkValue());
        assertEquals(Arrays.asList("customer", "material"), mapper.getRoleNumbers());
        assertEquals(Arrays.asList("role0", "role1"), mapper.getRoleFieldKeys());
        assertEquals(Arrays.asList("roletype0", "roletype1"), mapper.getFieldTypeKeys());
        // material is the second role, so it maps to role1 and roletype1. roletype1 resolves back
        // to bd_material, and role0 resolves to the customer role's entity and name.
        assertEquals("role1 roletype1 bd_material bd_customer 客户", mapper.getRoleFieldKey("material") + " " + mapper.getFieldTypeKey("material") + " "
                + mapper.getBaseDataKey("roletype1") + " " + mapper.getFieldBaseDataKey("role0") + " " + mapper.getRoleDisplayName("role0").getLocaleValue());
        // material is a role number, not a type field key, so the lookup misses.
        assertNull(mapper.getBaseDataKey("material"));
    }
}
