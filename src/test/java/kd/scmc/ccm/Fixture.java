/*
 * Each new Fixture stores a fresh set of linked records through HostTest.put. Fields are filled in
 * declaration order, so later records can reference earlier ones. Roles name basedata entity keys,
 * dimensions list roles in entry rows, and schemes tie a dimension, org, currency and check type
 * together. All four schemes are enabled with status C and share a year begin date whose month and
 * day give the -04-01 boundaries the archive tests expect. The tests choose a scheme by its
 * validity, its org and its number of roles.
 */
package kd.scmc.ccm;

import static kd.scmc.ccm.HostTest.put;
import static kd.scmc.ccm.HostTest.row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.common.util.DateUtils;

/** A credit setup in the store: orgs, a currency, customers, materials, roles, dimensions, a check type and schemes. */
public class Fixture {
    public final DynamicObject org = put("bos_org", "number", "O1", "name", "总部");
    public final DynamicObject otherOrg = put("bos_org", "number", "O2", "name", "分部");
    public final DynamicObject cny = put("bd_currency", "number", "CNY", "name", "人民币");
    public final DynamicObject pcs = put("bd_measureunits", "number", "PCS", "name", "个");
    public final DynamicObject customer1 = put("bd_customer", "number", "C1", "name", "客户一");
    public final DynamicObject customer2 = put("bd_customer", "number", "C2", "name", "客户二");
    /**
     * masterid and baseunit let a test check that choosing a material fills its unit.
     */
    public final DynamicObject material1 = put("bd_material", "number", "M1", "name", "物料一", "masterid", 9001L, "baseunit", pcs);
    public final DynamicObject material2 = put("bd_material", "number", "M2", "name", "物料二", "masterid", 9002L, "baseunit", pcs);
    /**
     * entitytype is what the field mapper returns for the role and what the archive form writes
     * into the matching roletype field.
     */
    public final DynamicObject customerRole = put("ccm_role", "number", "customer", "name", "客户", "entitytype", "bd_customer");
    public final DynamicObject materialRole = put("ccm_role", "number", "material", "name", "物料", "entitytype", "bd_material");
    public final DynamicObject customerDimension = dimension("D1", customerRole);
    public final DynamicObject materialDimension = dimension("D2", materialRole);
    /**
     * This role order makes role0 the customer and role1 the material under twoRoleScheme.
     */
    public final DynamicObject twoRoleDimension = dimension("D3", customerRole, materialRole);
    public final DynamicObject amountCheck = put("ccm_checktype", "number", "KZFW001", "name", "信用额度");
    public final DynamicObject yearScheme = scheme("S1", customerDimension, org, "YEAR");
    public final DynamicObject perpetualScheme = scheme("S2", materialDimension, org, "PERPETUAL");
    public final DynamicObject twoRoleScheme = scheme("S3", twoRoleDimension, org, "PERPETUAL");
    /**
     * Same dimension as yearScheme but under otherOrg, so a bill of org must not pick it.
     */
    public final DynamicObject otherOrgScheme = scheme("S4", customerDimension, otherOrg, "YEAR");

    private static DynamicObject dimension(String number, DynamicObject... roles) {
        DynamicObject dimension = put("ccm_dimension", "number", number, "name", number);
        for (DynamicObject role : roles) {
            // Each role becomes one entry row, in argument order, which fixes its position in the
            // dimension.
            row(dimension, "entry", "role", role);
        }
        return dimension;
    }

    /**
     * Not static, because it reads cny and amountCheck; those initializers run earlier only
     * because their fields are declared above the scheme fields.
     */
    private DynamicObject scheme(String number, DynamicObject dimension, DynamicObject org, String validity) {
        return put("ccm_scheme", "number", number, "name", number, "dimension", dimension, "mainorg", org, "currency", cny,
                "checktype", amountCheck, "validity", validity, "yearbegindate", DateUtils.getSpecialDate(2020, 4, 1),
                "enable", "1", "status", "C");
    }
}
