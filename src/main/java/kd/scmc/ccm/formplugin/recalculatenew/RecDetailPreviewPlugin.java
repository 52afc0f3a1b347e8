/*
 * Previews the recalculation detail rows of one credit scheme. getEntityType clones the form's
 * entity type and re-points each role base-data field of "entry" to the base-data entity set up
 * for the dimension given in the dimensionid parameter. afterCreateNewData reads schemeid,
 * recrecordid and dimensionvalue from the custom parameters and loads the matching
 * ccm_recalculatedetail records. It shows only the role fields used by the scheme's dimension and
 * fills one entry row per record. Without schemeid nothing is loaded; without dimensionid the
 * original entity type is kept.
 */
package kd.scmc.ccm.formplugin.recalculatenew;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.core.Role;
import kd.scmc.ccm.business.recalculatenew.record.RecalculateRecordHelper;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.business.scheme.SchemeReader;
import kd.scmc.ccm.business.setting.DimensionEntryFieldMapper;
import kd.scmc.ccm.common.helper.BillEntityHelper;

/**
 * 重算结果明细预览插件
 */
public class RecDetailPreviewPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String schemeIdStr = (String) customParams.get("schemeid");
        // A blank schemeid leaves the form empty.
        if (!StringUtils.isBlank(schemeIdStr)) {
            Long schemeId = Long.parseLong(schemeIdStr);
            SchemeReader schemeReader = new SchemeReader();
            CreditScheme scheme = schemeReader.getScheme(schemeId);
            QFilter schemeFilter = new QFilter("scheme", "=", schemeId);
            String recrecordIdStr = (String) customParams.get("recrecordid");
            // A blank record id becomes 0, so the filter then reads recrecordid = 0; for example,
            // "" gives 0L and "123" gives 123L.
            Long recrecordId = StringUtils.isBlank(recrecordIdStr) ? 0L : Long.parseLong(recrecordIdStr);
            QFilter recordFilter = new QFilter("recrecordid", "=", recrecordId);
            String dimensionValueStr = (String) customParams.get("dimensionvalue");
            // A blank dimension value is filtered as the empty string.
            QFilter dimensionFilter = new QFilter("dimensionvalue", "=", StringUtils.isBlank(dimensionValueStr) ? "" : dimensionValueStr);
            DimensionValue dimensionValue = new DimensionValue(scheme.getDimension());
            // The dimension value is parsed into per-role values only when a record id was passed.
            if (!StringUtils.isBlank(recrecordIdStr)) {
                dimensionValue.setValue(dimensionValueStr);
            }
            DynamicObject dimension = scheme.getRawScheme().getDynamicObject("dimension");
            List<Role> roles = scheme.getDimension().getRoles();
            // The mapper is keyed by the primary key of the scheme's dimension and gives each role
            // type its entry field key and caption.
            DimensionEntryFieldMapper roleFieldMapper = new DimensionEntryFieldMapper(dimension.getPkValue());
            // Field captions and visibility are set before the rows are filled.
            controlMultiRoleFields(roleFieldMapper, roles);

            String selectors = RecalculateRecordHelper.getDetailsSelector(scheme);
            
            // The selector string comes from the scheme, and the three filters are combined with
            // AND.
            DynamicObject[] recDetailInfoDOs = BusinessDataServiceHelper.load("ccm_recalculatedetail", selectors,
                    new QFilter[] {schemeFilter, recordFilter, dimensionFilter});
            showResults(recDetailInfoDOs, roles, roleFieldMapper, dimensionValue);
        }
    }

    private void showResults(DynamicObject[] recDetailInfoDOs, List<Role> roles, DimensionEntryFieldMapper roleFieldMapper,
                             DimensionValue dimensionValue) {
        if (ObjectUtils.isEmpty(recDetailInfoDOs)) return;
        // Creates one entry row per loaded record, so record i is written to row i.
        this.getModel().batchCreateNewEntryRow("entry", recDetailInfoDOs.length);
        for(int i = 0; i < recDetailInfoDOs.length; i++) {
            DynamicObject recDetailInfo = recDetailInfoDOs[i];
            this.getModel().setValue("entity", recDetailInfo.get("entitykey"), i);
            this.getModel().setValue("billno", recDetailInfo.get("billno"), i);
            this.getModel().setValue("direction", recDetailInfo.get("direction"), i);
            this.getModel().setValue("originalunit", recDetailInfo.get("originalunit"), i);
            this.getModel().setValue("originalamount", recDetailInfo.get("originalamount"), i);
            this.getModel().setValue("unit", recDetailInfo.get("unit"), i);
            this.getModel().setValue("amount", recDetailInfo.get("amount"), i);
            // Role values come from the parsed dimension value, not from the record, so every row
            // shows the same role values. Each value is converted through its string form to Long;
            // for example, "1001" becomes 1001L.
            for (Role role : roles) {
                String fieldKey = roleFieldMapper.getRoleFieldKey(role.getRoleType());
                Object roleValue = dimensionValue.getValue(role);
                this.getModel().setValue(fieldKey, Long.valueOf(roleValue.toString()), i);
            }
        }
    }

    private void controlMultiRoleFields(DimensionEntryFieldMapper roleFieldMapper, List<Role> roles) {
        List<String> hideableKeys = new LinkedList<>();
        List<String> visiableKeys = new LinkedList<>();
        // Starts with every role field marked for hiding and moves each field used by the scheme
        // into the visible list. For example, fields A, B and C with one role mapped to B leaves A
        // and C hidden and B shown.
        String[] allRoleFields = BillEntityHelper.getAllRoleFields();
        hideableKeys.addAll(Arrays.asList(allRoleFields));
        for (Role role : roles) {
            String roleType = role.getRoleType();
            String fieldKey = roleFieldMapper.getRoleFieldKey(roleType);
            FieldEdit control = this.getControl(fieldKey);
            // The caption comes from the mapper's display name for that field, not from the form
            // design.
            control.setCaption(roleFieldMapper.getRoleDisplayName(fieldKey));
            visiableKeys.add(fieldKey);
            hideableKeys.remove(fieldKey);
        }
        if (!hideableKeys.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, hideableKeys.toArray(new String[0]));
        }
        if (!visiableKeys.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, visiableKeys.toArray(new String[0]));
        }
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        super.getEntityType(e);
        MainEntityType originalEntityType = e.getOriginalEntityType();
        String dimensionIdStr = (String) getView().getFormShowParameter().getCustomParam("dimensionid");
        // With no dimensionid, the entity type is left as designed.
        if (StringUtils.isBlank(dimensionIdStr)) return;
        MainEntityType newEntityType = null;
        try {
            // Changes are made on a clone, so the original entity type object is not modified; a
            // failed clone is rethrown unchecked.
            newEntityType = (MainEntityType) originalEntityType.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
        DimensionEntryFieldMapper dimensionEntryFieldMapper = new DimensionEntryFieldMapper(Long.valueOf(dimensionIdStr));
        List<String> roleNumbers = dimensionEntryFieldMapper.getRoleNumbers();
        for (String roleNumber : roleNumbers) {
            // The lookup chain runs from role number to field type key to base-data entity key,
            // whose metadata becomes the field's complex type.
            String fieldTypeKey = dimensionEntryFieldMapper.getFieldTypeKey(roleNumber);
            String roleFieldKey = dimensionEntryFieldMapper.getRoleFieldKey(roleNumber);
            String baseDataKey = dimensionEntryFieldMapper.getBaseDataKey(fieldTypeKey);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseDataKey);
            final EntryProp entryProp = (EntryProp) newEntityType.getProperty("entry");
            // Looks up the role field inside the entry's row type and points its base entity id
            // and complex type at the resolved base-data entity.
            final BasedataProp roleProp = (BasedataProp) entryProp._collectionItemPropertyType.getProperty(roleFieldKey);
            roleProp.setBaseEntityId(baseDataKey);
            roleProp.setComplexType(dataEntityType);
        }
        // The form model is then built on the adjusted clone instead of the original type.
        e.setNewEntityType(newEntityType);
    }
}
