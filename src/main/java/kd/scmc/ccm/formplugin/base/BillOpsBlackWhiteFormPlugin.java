/*
 * Fills the two operation drop-downs, incopslist and clsopslist, with the entity operations of the
 * bill entity chosen in the "entity" field. It also limits that field's F7 list to entities
 * recorded in ccm_entityconfig. registerListener hooks the F7 filter, afterBindData builds the
 * drop-downs when the form loads, and a change of entity first clears both selections and then
 * rebuilds the items.
 */
package kd.scmc.ccm.formplugin.base;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据操作黑白名单表单插件。
 */

public class BillOpsBlackWhiteFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so the model already holds the saved entity and the drop-downs match
        // it when the form opens.
        setOpItems();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit entityEdit = this.getView().getControl("entity");
        // If the layout has no "entity" control, no listener is added and the F7 list stays
        // unfiltered.
        if (entityEdit != null)
            entityEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        switch (fieldKey) {
            case "entity":
                // 只允许选择“信用管理配置”里的单据
                filterEntity(showParameter);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if ("entity".equals(key)) {
            // Clearing comes before rebuilding so that operation keys of the previous entity are
            // not left selected against the new entity's item list.
            entityOrChecktypeChangedinitPageInfo();
            setOpItems();
        }
    }

    /**
     * 获取所选单据实体的实体操作下拉项
     */
    private List<ComboItem> getOpItems() {
        List<ComboItem> operationItems = new LinkedList<>();

        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        // With no entity chosen, an empty list is returned and both drop-downs end up with no
        // items.
        if (entity == null) {
            return operationItems;
        }
        // The entity's primary key is its string entity key, which is what the operation metadata
        // lookup expects.
        String entityKey = (String) entity.getPkValue();
        List<Map<String, Object>> entityOperates = EntityMetadataCache.getDataEntityOperate(entityKey);
        for (Map<String, Object> op : entityOperates) {
            String opType = (String) op.get("type");
            // Only operations whose type counts as an entity operation are offered; each item
            // shows the localized operation name and stores the operation key as its value.
            if (OperationTypeCache.isEntityOperation(opType)) {
                ComboItem comboItem = new ComboItem(LocaleString.fromMap((Map<String, Object>) op.get("name")),
                        (String) op.get("key"));
                operationItems.add(comboItem);
            }
        }

        return operationItems;
    }

    private void setOpItems() {
        List<ComboItem> operationItems = getOpItems();
        
        // The increase and close operation lists share the same item list instance.
        ComboEdit incOpsListEdit = this.getControl("incopslist");
        incOpsListEdit.setComboItems(operationItems);

        ComboEdit clsOpsListEdit = this.getControl("clsopslist");
        clsOpsListEdit.setComboItems(operationItems);
    }

    /**
     * 单据实体变化时清空已选操作
     */
    private void entityOrChecktypeChangedinitPageInfo() {
        getModel().setValue("incopslist", null);
        getModel().setValue("clsopslist", null);
    }

    private void filterEntity(ListShowParameter lsp) {
        // 过滤ccm_entityconfig中配置的单据
        DynamicObjectCollection configs = QueryServiceHelper.query("ccm_entityconfig", "number", null);
        Set<String> entityKeys = configs.stream()
                .map(config -> config.getString("number"))
                .collect(Collectors.toSet());

        // The configured numbers are matched against the entity list's id, so only configured bill
        // entities can be picked; this sets the list filter instead of adding to the QFilters
        // collection.
        lsp.getListFilterParameter().setFilter(new QFilter("id", "in", entityKeys));
    }
}
