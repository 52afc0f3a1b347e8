/*
 * Drives the edit form of a strategy setting bill: it fills operation dropdowns from the chosen
 * business bill's operations, shows, hides and requires fields by the selected check type's
 * number, and opens condition and formula dialogs for the bill and overdue-bill fields. Dialog
 * results come back through closedCallBack as CRCondition JSON, which is stored in hidden "_tag"
 * fields next to a readable description. On load or copy the descriptions are rebuilt from that
 * JSON. The entity's operation list is cached as JSON in the page cache; changing the entity must
 * clear that cache before the dropdowns are rebuilt, or the previous entity's operations would be
 * offered.
 */
package kd.scmc.ccm.formplugin.base;

import java.util.Arrays;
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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.formula.FormulaEngine;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.ccm.common.helper.CcmAppParamHelper;

public class StrategySettingEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * Used only by handleTrans to record a failure while rebuilding descriptions; the error is not
     * rethrown.
     */
    private static final Log logger = LogFactory.getLog(StrategySettingEdit.class);
    /**
     * Page-cache key holding the current entity's operation list as JSON; getOpItems fills it on a
     * miss and clearOpsPageCache empties it when the entity changes.
     */
    private static final String KEY_OPERATION_ITEMS = "KEY_OPERATION_ITEMS";
    /**
     * Entity queried in getOpItems for the per-bill operation lists read from its incopslist and
     * clsopslist fields.
     */
    private static final String CCM_BLACKWHITE_KEY = "ccm_blackwhite";
    //重算条件
	public static final String RECALBILLFILTER = "recalbillfilter";
    //重算关闭操作
	public static final String RECALCLOSEFILTER = "recalclosefilter";
    //重算关闭操作json tag
	public static final String RECALCLOSEFILTERJSON = "recalclosefilterjson_tag";
    //重算条件json tag
	public static final String RECALBILLFILTERJSON = "recalbillfilterjson_tag";
	/**
	 * Panel key toggled by showHiddenControlByCheckType together with closeops and uncloseops,
	 * following the new-credit-control flag.
	 */
	public static final String RECALFILTERPANEL = "fieldsetpanelap2";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit entityEdit = this.getView().getControl("entity");
        if (entityEdit!=null){
            entityEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit assingentityEdit = this.getView().getControl("assingentity");
        if (assingentityEdit!=null){
            assingentityEdit.addBeforeF7SelectListener(this);
        }
        addClickListeners("checkfilter","checkformula","recalfilter","recalformula","datafilter","recalbillfilter","recalclosefilter");
    }

    @Override
    public void afterBindData(EventObject e) {
        // The order matters: operation items need the bound entity, and visibility is set before
        // must-input flags. The date and amount combo items are set on the controls rather than in
        // the model, so they are filled again here from the bound overdue bill.
        super.afterBindData(e);
        //设置单据操作
        setOpItems();
        //展示隐藏控件
        this.showHiddenControlByCheckType();
        //编辑校验，计算条件必填
        this.setFiledMustInputByCheckType();
        DynamicObject assingEntity = (DynamicObject) this.getModel().getValue("assingentity");
        if (!ObjectUtils.isEmpty(assingEntity)){
            this.setCalculateDateValue(assingEntity.getString("id"));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("checkfilter".equals(key) || "recalfilter".equals(key) || "recalbillfilter".equals(key) || "recalclosefilter".equals(key)){
            // 获取条件
            DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
            if (entity == null) {
                getView().showTipNotification((ResManager.loadKDString("请选择业务单据。", "StrategySettingEdit_0", "scmc-ccm-formplugin", new Object[0])));
                return;
            }

            // The bill's primary key is its number string, used here as the metadata key; the tree
            // includes the PK field so it can be chosen in the condition.
            String entityKey = (String) entity.getPkValue();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityKey);
            BillTreeBuildParameter prop = new BillTreeBuildParameter(dataEntityType);
            prop.setIncludePKField(true);
            TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(prop);
            String billNodeJson = SerializationUtils.toJsonString(treeNode);
            // Stored JSON lives in a tag field named after the key, e.g. checkfilter gives
            // newcheckfilter_tag. The two recalculation filters instead use their own tag
            // constants.
            int entryIndex = getEntryIndex(key);
            String formulaKey = "new" + key +"_tag";
            if (RECALBILLFILTER.equals(key)){
                formulaKey = RECALBILLFILTERJSON;
            } else if (RECALCLOSEFILTER.equals(key)){
                formulaKey = RECALCLOSEFILTERJSON;
            }
            // checkfilter reads the current checkentry row; every other key here reads with the
            // recalentry current row index (see getEntryIndex).
            String filterCondition = (String) this.getModel().getValue(formulaKey,entryIndex);
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("ccm_condition");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            // The action id is the clicked key; closedCallBack relies on it to pick the target
            // field.
            CloseCallBack callBack = new CloseCallBack(this, key);
            fsp.setCloseCallBack(callBack);
            fsp.setCustomParam("entitynumber", entityKey);
            fsp.setCustomParam("treenodes", billNodeJson);
            // The same stored JSON is passed under both parameter names, so the dialog can read it
            // either way.
            fsp.setCustomParam("formula", filterCondition);
            fsp.setCustomParam("filtercondition", filterCondition);
            fsp.setCustomParam("onlyheadfield", "false");
            getView().showForm(fsp);
        }else if ("datafilter".equals(key)){
            // 获取条件
            DynamicObject assingEntity = (DynamicObject) this.getModel().getValue("assingentity");
            if (assingEntity == null) {
                getView().showTipNotification((ResManager.loadKDString("请选择逾期单据。", "StrategySettingEdit_1", "scmc-ccm-formplugin", new Object[0])));
                return;
            }

            // datafilter builds its tree from the overdue bill, not the business bill, and its tag
            // is a header field, so no row index is used.
            String entityKey = (String) assingEntity.getPkValue();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityKey);
            BillTreeBuildParameter prop = new BillTreeBuildParameter(dataEntityType);
            prop.setIncludePKField(true);
            TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(prop);
            String billNodeJson = SerializationUtils.toJsonString(treeNode);
            // For datafilter this resolves to newdatafilter_tag on the header.
            String filterCondition = (String) this.getModel().getValue("new" + key +"_tag");
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("ccm_condition");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, key);
            fsp.setCloseCallBack(callBack);

            fsp.setCustomParam("entitynumber", entityKey);
            fsp.setCustomParam("treenodes", billNodeJson);
            fsp.setCustomParam("formula", filterCondition);
            fsp.setCustomParam("filtercondition", filterCondition);
            fsp.setCustomParam("onlyheadfield", "false");
            getView().showForm(fsp);
        }else if ("checkformula".equals(key) || "recalformula".equals(key)){
            // 获取公式
            DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
            if (entity == null) {
                getView().showTipNotification((ResManager.loadKDString("请选择业务单据。", "StrategySettingEdit_0", "scmc-ccm-formplugin", new Object[0])));
                return;
            }
            // Formula keys use the same tree and tag naming as the conditions, but open
            // ccm_formula and carry only the formula parameter.
            String entityKey = (String) entity.getPkValue();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityKey);
            BillTreeBuildParameter prop = new BillTreeBuildParameter(dataEntityType);
            prop.setIncludePKField(true);
            TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(prop);
            String billNodeJson = SerializationUtils.toJsonString(treeNode);
            // checkformula reads the current checkentry row, recalformula the current recalentry
            // row.
            int entryIndex = getEntryIndex(key);
            String formula = (String) this.getModel().getValue("new" + key + "_tag",entryIndex);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("ccm_formula");
            showParameter.getCustomParams().put("formula", formula);
            showParameter.getCustomParams().put("entitynumber", entityKey);
            showParameter.getCustomParams().put("treenodes", billNodeJson);
            showParameter.setCloseCallBack(new CloseCallBack(this, key));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }
    //F7选择前过滤可选单据
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Both bill pickers are limited to bills listed in ccm_entityconfig. The overdue-bill
        // picker is cancelled with a tip until a business bill has been chosen.
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        switch (fieldKey){
            case "entity":
                this.filterEntity(showParameter);
                break;
            case "assingentity":
                DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
                if (entity == null) {
                    getView().showTipNotification((ResManager.loadKDString("请选择业务单据。", "StrategySettingEdit_0", "scmc-ccm-formplugin", new Object[0])));
                    e.setCancel(true);
                    return;
                }
                this.filterEntity(showParameter);
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // A changed entity or check type resets all dependent fields through
        // entityOrChecktypeChangedinitPageInfo. An entity change clears the operation cache first,
        // so setOpItems loads the new bill's operations.
        String key = e.getProperty().getName();
        if ("entity".equals(key)){
            clearOpsPageCache();
            this.entityOrChecktypeChangedinitPageInfo();
            this.setOpItems();
        }else if("checktype".equals(key)){
            this.showHiddenControlByCheckType();
            this.entityOrChecktypeChangedinitPageInfo();
            this.setFiledMustInputByCheckType();
        }else if ("assingentity".equals(key)){
            // A new overdue bill makes the chosen date, amount and data filter invalid, so they
            // are cleared first. If the overdue bill itself was cleared, both combos are emptied
            // and no metadata is read.
            getModel().setValue("calculatedate",null);
            getModel().setValue("calculateamt",null);
            getModel().setValue("datafilter",null);
            DynamicObject assingEntity = (DynamicObject) this.getModel().getValue("assingentity");
            if (ObjectUtils.isEmpty(assingEntity)) {
                ComboEdit dateCombo = getControl("calculatedate");
                dateCombo.setComboItems(null);
                ComboEdit amtCombo = getControl("calculateamt");
                amtCombo.setComboItems(null);
                return;
            }
            this.setCalculateDateValue(assingEntity.getString("id"));
        }else if ("checkfilter".equals(key) || "checkformula".equals(key) || "recalfilter".equals(key)|| "recalformula".equals(key) || "datafilter".equals(key)){
            // When a description field is blanked by hand, its stored JSON is dropped too, so a
            // hidden condition cannot outlive its visible text.
            String value = (String)getView().getModel().getValue(key);
            if (StringUtils.isBlank(value)){
                getView().getModel().setValue("new" + key + "_tag",null);
            }
        } else if (RECALBILLFILTER.equals(key)){
            String value = (String)getView().getModel().getValue(key);
            if (StringUtils.isBlank(value)){
                getView().getModel().setValue(RECALBILLFILTERJSON,null);
            }
        } else if (RECALCLOSEFILTER.equals(key)){
            String value = (String)getView().getModel().getValue(key);
            if (StringUtils.isBlank(value)){
                getView().getModel().setValue(RECALCLOSEFILTERJSON,null);
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Descriptions are rebuilt from the stored JSON after every load.
        super.afterLoadData(e);
        handleTrans();
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copied bill gets the same description rebuild as a loaded one.
        super.afterCopyData(e);
        handleTrans();
    }

    private void setOpItems(){
        // 赋值各个操作项
        List<ComboItem> operationItemsInc = getOpItems("inc");
        // 减法操作赋值
        ComboEdit reduceopsEdit = this.getControl("reduceops");
        reduceopsEdit.setComboItems(operationItemsInc);
        // 加法操作赋值
        ComboEdit increaseOpsEdit = this.getControl("increaseops");
        increaseOpsEdit.setComboItems(operationItemsInc);
        // 校验操作赋值
        List<ComboItem> operationItemsCheck = getOpItems("check");
        ComboEdit checkOpsEdit = this.getControl("checkops");
        checkOpsEdit.setComboItems(operationItemsCheck);
        // 关闭操作赋值
        List<ComboItem> operationItemsCls = getOpItems("cls");
        ComboEdit closeOpsEdit = this.getControl("closeops");
        closeOpsEdit.setComboItems(operationItemsCls);
        // 反关闭操作赋值
        ComboEdit unCloseOpsEdit = this.getControl("uncloseops");
        unCloseOpsEdit.setComboItems(operationItemsCls);

    }

    /**
     * 清理操作选项缓存
     */
    private void clearOpsPageCache(){
        // Storing null counts as a miss, because getOpItems checks for null before reading.
        this.getPageCache().put(KEY_OPERATION_ITEMS,null);
    }

    /**
     * 获取操作项
     */
    private List<ComboItem> getOpItems(String ctlType){
        // Returns an empty list when no entity is chosen. Only operations whose type
        // OperationTypeCache accepts as entity operations are added. With the new-credit-control
        // flag on and a black/white-list row for the bill, "inc" and "cls" keep only the listed
        // operations. Otherwise every entity operation is offered, except that "cls" then gets an
        // empty list. "check" always takes the unfiltered path.
        List<ComboItem> operationItems = new LinkedList<>();
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (entity == null) {
            return operationItems;
        }
        String entityKey = (String) entity.getPkValue();
        List<Map<String, Object>> entityOperates = null ;
        IPageCache pageCache = getPageCache();
        if (pageCache.get(KEY_OPERATION_ITEMS) != null){
            String opsCache = pageCache.get(KEY_OPERATION_ITEMS);
            // The cached JSON becomes a list of maps with at least type, key and name entries,
            // matching the metadata form it was written from.
            entityOperates = SerializationUtils.fromJsonString(opsCache, List.class);
        }else {
            entityOperates = EntityMetadataCache.getDataEntityOperate(entityKey);
            pageCache.put(KEY_OPERATION_ITEMS,SerializationUtils.toJsonString(entityOperates));
        }
        // Only the first returned row is used.
        DynamicObjectCollection bwlist = QueryServiceHelper.query(CCM_BLACKWHITE_KEY, "entity,incopslist,clsopslist", new QFilter[]{new QFilter("entity", "=", entityKey)});
        //校验按黑白名单获取操作
        if (!"check".equals(ctlType) && CcmAppParamHelper.useNewCreditCtl() && bwlist != null && bwlist.size() > 0){
            // 按黑白名单过滤功能权限
            String opsWhite = getOpsWhite(bwlist.get(0), ctlType);
            String modelOps = getModelOps(ctlType);
            for(Map<String,Object> op:entityOperates){
                String opType = (String) op.get("type");
                if(OperationTypeCache.isEntityOperation(opType)) {
                    // Keys match only when wrapped in commas. For example, a list ",save,audit,"
                    // contains ",audit," and so offers audit, but a list "audit" without the
                    // surrounding commas would not. The current reduceops and increaseops values
                    // are matched in the same way, so operations already chosen stay in the list.
                    if (opsWhite.contains(","+op.get("key")+",") || modelOps.contains(","+op.get("key")+",")) {
                        ComboItem comboItem = new ComboItem(LocaleString.fromMap((Map<String, Object>) op.get("name")),
                                (String)op.get("key"));
                        operationItems.add(comboItem);
                    }
                }
            }
        }else {
            if (!"cls".equals(ctlType)){
                for(Map<String,Object> op:entityOperates){
                    String opType = (String) op.get("type");
                    if(OperationTypeCache.isEntityOperation(opType)) {
                        ComboItem comboItem = new ComboItem(LocaleString.fromMap((Map<String, Object>) op.get("name")),
                                (String)op.get("key"));
                        operationItems.add(comboItem);
                    }
                }
            }
        }
        return operationItems;
    }
    private String getModelOps(String ctlType){
        // Only "inc" has model values to match. Both values are joined as strings; for example
        // ",save," and ",audit," give ",save,,audit,", which still contains each wrapped key.
        if("inc".equals(ctlType)){
            Object reduceops = getModel().getValue("reduceops");
            Object increaseops = getModel().getValue("increaseops");
            if (ObjectUtils.isEmpty(reduceops) && ObjectUtils.isEmpty(increaseops)){
                return "";
            }
            return "" + reduceops + increaseops;
        }else {
            return "";
        }
    }

    /**
     * 获取白名单操作
     */
    private String getOpsWhite(DynamicObject dynamicObject , String ctlType){
        // Every type other than "inc" reads clsopslist. A null or empty list becomes "", which
        // matches no key.
        if("inc".equals(ctlType)){
            String incopslist = dynamicObject.getString("incopslist");
            if (StringUtils.isEmpty(incopslist)){
                incopslist = "";
            }
            return incopslist;
        }else {
            String clsopslist = dynamicObject.getString("clsopslist");
            if (StringUtils.isEmpty(clsopslist)){
                clsopslist = "";
            }
            return clsopslist;
        }
    }


    /**
     * 获取分录行索引
     */
    private int getEntryIndex(String fieldKey){
        // Only checkfilter and checkformula belong to checkentry; every other key, including the
        // recalculation filters, is mapped to the current recalentry row.
        if ("checkfilter".equals(fieldKey) || "checkformula".equals(fieldKey)){
            return getModel().getEntryCurrentRowIndex("checkentry");
        }else {
            return getModel().getEntryCurrentRowIndex("recalentry");
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Nothing is written when the dialog returns no data. The text shown falls back to the
        // expression translation when the description is blank, and it is cut to 500 characters; a
        // 620-character text keeps its first 500.
        super.closedCallBack(closedCallBackEvent);
        //区分字段执行后续处理
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        CRCondition formulaObj =  SerializationUtils.fromJsonString((String) returnData, CRCondition.class);
        String description = formulaObj.getDescription().getLocaleValue();
        if (description == null || description.trim().isEmpty()) {
            description = formulaObj.getLocaleExprTran().getLocaleValue();
        }
        if (description.length()>500){
            description = description.substring(0,500);
        }
        // Row-level keys write to the current row of their entry; the datafilter and recalculation
        // filter keys write to header fields.
        if ("checkfilter".equals(actionId) || "recalfilter".equals(actionId)
                || "checkformula".equals(actionId) || "recalformula".equals(actionId)){
            int entryIndex = getEntryIndex(actionId);
            setFormulaValue(actionId,"new" + actionId +"_tag",description,returnData,entryIndex);
        }else if ("datafilter".equals(actionId)) {
            setFormulaValue(actionId,"new" + actionId +"_tag",description,returnData,null);
        } else if (RECALBILLFILTER.equals(actionId)){
            setFormulaValue(RECALBILLFILTER,RECALBILLFILTERJSON,description,returnData,null);
        } else if (RECALCLOSEFILTER.equals(actionId)){
            setFormulaValue(RECALCLOSEFILTER,RECALCLOSEFILTERJSON,description,returnData,null);
        }
    }

    /**
     * 条件、公式赋值
     */
    private void setFormulaValue(String key, String formulaKey, Object value, Object formulaValue,Integer index){
        // An empty description also clears the JSON, so a tag field never holds a condition
        // without text. A null index means a header field.
        if (index != null){
            getModel().setValue(key,value,index);
            if(ObjectUtils.isEmpty(value)){
                getModel().setValue(formulaKey,null,index);
            }else {
                getModel().setValue(formulaKey,formulaValue,index);
            }
        }else {
            getModel().setValue(key,value);
            if(ObjectUtils.isEmpty(value)){
                getModel().setValue(formulaKey,null);
            }else {
                getModel().setValue(formulaKey,formulaValue);
            }
        }
    }

    /**
     * 根据校验类型展示隐藏字段
     */
    private void showHiddenControlByCheckType(){
        // A missing check type is treated like KZFW001 and KZFW003. Within each branch the plugin
        // fields and the close-operation fields swap according to the new-credit-control flag. A
        // number not listed here leaves visibility as it was.
        DynamicObject checkType = (DynamicObject) this.getModel().getValue("checktype");
        if (ObjectUtils.isEmpty(checkType) || "KZFW001".equals(checkType.getString("number")) || "KZFW003".equals(checkType.getString("number"))){
            this.getView().setVisible(Boolean.TRUE,
                    "forwardaction","reduceops","increaseops",
                    "checkformula","flexpanelap1");
            if (CcmAppParamHelper.useNewCreditCtl()){
                this.getView().setVisible(Boolean.TRUE,
                        "closeops","uncloseops",RECALFILTERPANEL);
                this.getView().setVisible(Boolean.FALSE, "plugin","checkpluginexplain");
            }else {
                this.getView().setVisible(Boolean.TRUE, "plugin","checkpluginexplain");
                this.getView().setVisible(Boolean.FALSE, "closeops","uncloseops",RECALFILTERPANEL);
            }
            this.getView().setVisible(Boolean.FALSE,"fs_baseinfo1");
            this.getView().setEnable(Boolean.TRUE,"forwardaction");
        }else if("KZFW002".equals(checkType.getString("number"))){
            this.getView().setVisible(Boolean.FALSE,
                    "forwardaction","reduceops","increaseops","closeops","uncloseops",
                    "checkformula","flexpanelap1","calculateamt",RECALFILTERPANEL);
            this.getView().setVisible(Boolean.TRUE,"fs_baseinfo1","calculatedate");
            if (CcmAppParamHelper.useNewCreditCtl()){
                this.getView().setVisible(Boolean.FALSE, "plugin","checkpluginexplain");
            }else {
                this.getView().setVisible(Boolean.TRUE, "plugin","checkpluginexplain");
            }
        }else if("KZFW006".equals(checkType.getString("number"))){
            this.getView().setVisible(Boolean.FALSE,
                    "plugin","checkpluginexplain","forwardaction","reduceops","increaseops","closeops","uncloseops",
                    "checkformula","flexpanelap1",RECALFILTERPANEL);
            this.getView().setVisible(Boolean.TRUE,"fs_baseinfo1","calculatedate","calculateamt");
        }else if("KZFW010".equals(checkType.getString("number")) || "KZFW011".equals(checkType.getString("number"))){
            // Later calls override earlier ones in this branch: closeops, uncloseops and the
            // recalculation panel end up shown only when the flag is on, and flexpanelap1 ends up
            // hidden.
            this.getView().setVisible(Boolean.TRUE, "forwardaction","reduceops","increaseops","checkformula","flexpanelap1");
            this.getView().setVisible(Boolean.FALSE, "closeops","uncloseops");
            if (CcmAppParamHelper.useNewCreditCtl()){
                this.getView().setVisible(Boolean.TRUE, "closeops","uncloseops",RECALFILTERPANEL);
                this.getView().setVisible(Boolean.FALSE, "plugin","checkpluginexplain");
            }else {
                this.getView().setVisible(Boolean.TRUE, "plugin","checkpluginexplain");
                this.getView().setVisible(Boolean.FALSE, "closeops","uncloseops",RECALFILTERPANEL);
            }
            this.getView().setVisible(Boolean.FALSE, "fs_baseinfo1","flexpanelap1");
            // KZFW011 keeps the forward action visible but not editable.
            if ("KZFW011".equals(checkType.getString("number"))){
                this.getView().setEnable(Boolean.FALSE,"forwardaction");
            }else {
                this.getView().setEnable(Boolean.TRUE,"forwardaction");
            }
        }
    }

    /**
     * 设置必填字段
     */
    private void setFiledMustInputByCheckType(){
        //基本信息必填控制
        BasedataEdit assingEntity = this.getControl("assingentity");
        ComboEdit calculateDate = this.getControl("calculatedate");
        ComboEdit calculateAmt = this.getControl("calculateamt");
        DynamicObject checkType = (DynamicObject)this.getModel().getValue("checktype");
        if (ObjectUtils.isEmpty(checkType)){
            return;
        }
        String checkTypeNumber = checkType.getString("number");
        // KZFW002 requires the assignment document and the calculation date, not the hidden amount.
        if ("KZFW002".equals(checkTypeNumber)){
            assingEntity.setMustInput(true);
            calculateDate.setMustInput(true);
            calculateAmt.setMustInput(false);
        }else if ("KZFW006".equals(checkTypeNumber)){
            assingEntity.setMustInput(true);
            calculateDate.setMustInput(true);
            calculateAmt.setMustInput(true);
        }else {
            assingEntity.setMustInput(false);
            calculateDate.setMustInput(false);
            calculateAmt.setMustInput(false);
        }
    }
    /**
     * 根据计算单据赋值计算金额、计算时间
     */
    private void setCalculateDateValue(String entityKey) {
        // Fills the date and amount combos from the bill's header fields and from the fields of
        // each of its entries, one level deep. Only fields with a non-empty alias are offered.
        // Each item is labelled as display name plus key in brackets.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityKey);
        List<IDataEntityProperty> properties = dataEntityType.getProperties();
        List<ComboItem> dateItems = new LinkedList<>();
        List<ComboItem> amtItems = new LinkedList<>();
        for (IDataEntityProperty prop : properties) {
            LocaleString displayName = prop.getDisplayName();
            String propAlias = prop.getAlias();
            if (prop instanceof DateTimeProp){
                //跳过别名为空的字段
                if (StringUtils.isEmpty(propAlias)){
                    continue;
                }
                // A header field keeps its plain key as the item value.
                LocaleString dis = new LocaleString(displayName.getLocaleValue() + "(" + prop.getName() + ")");
                dateItems.add(new ComboItem(dis, prop.getName()));
            }else if (prop instanceof AmountProp){
                //跳过别名为空的字段
                if (StringUtils.isEmpty(propAlias)){
                    continue;
                }
                LocaleString dis = new LocaleString(displayName.getLocaleValue()+ "(" + prop.getName() + ")");
                amtItems.add(new ComboItem(dis, prop.getName()));
            }else if (prop instanceof EntryProp){
                // Entry fields get the value "entryKey.fieldKey"; for example, field f1 in entry
                // e1 gives "e1.f1", labelled with both display names joined by a dot. Entries
                // nested deeper are not scanned.
                DataEntityPropertyCollection entryProperties = ((EntryProp) prop)._collectionItemPropertyType.getProperties();
                for (IDataEntityProperty entryProp : entryProperties) {
                    String entryPropAlias = entryProp.getAlias();
                    if (entryProp instanceof DateTimeProp){
                        if (StringUtils.isEmpty(entryPropAlias)){
                            continue;
                        }
                        String entryFieldKey = prop.getName() + "." + entryProp.getName();
                        LocaleString dis = new LocaleString(prop.getDisplayName().getLocaleValue()+ "." + entryProp.getDisplayName().getLocaleValue() + "(" + entryFieldKey + ")");
                        dateItems.add(new ComboItem(dis, entryFieldKey));
                    }else if (entryProp instanceof AmountProp){
                        if (StringUtils.isEmpty(entryPropAlias)){
                            continue;
                        }
                        String entryFieldKey = prop.getName() + "." + entryProp.getName();
                        LocaleString dis = new LocaleString(prop.getDisplayName().getLocaleValue()+ "."+ entryProp.getDisplayName().getLocaleValue() + "(" + entryFieldKey + ")");
                        amtItems.add(new ComboItem(dis, entryFieldKey));
                    }
                }
            }
        }
        ComboEdit dateCombo = this.getControl("calculatedate");
        dateCombo.setComboItems(dateItems);
        ComboEdit amtCombo = this.getControl("calculateamt");
        amtCombo.setComboItems(amtItems);
    }

    /**
     * 单据或校验类型切换时清空页面数据
     */
    private void entityOrChecktypeChangedinitPageInfo(){
        // Clears every operation, plugin, condition and calculation field and sets the forward
        // action to "reduce". Both entries are emptied, but only checkentry gets one new blank
        // row, so the check conditions always have a current row to edit.
        this.getModel().setValue("reduceops",null);
        this.getModel().setValue("increaseops",null);
        this.getModel().setValue("checkops",null);
        this.getModel().setValue("closeops",null);
        this.getModel().setValue("uncloseops",null);
        this.getModel().setValue("plugin",null);
        this.getModel().setValue("checkpluginexplain",null);
        this.getModel().setValue("recalculateplugin",null);
        this.getModel().setValue("recalpluginexplain",null);
        this.getModel().setValue("datafilter",null);
        this.getModel().setValue("newdatafilter_tag",null);
        this.getModel().setValue("assingentity",null);
        this.getModel().setValue("calculatedate",null);
        this.getModel().setValue("calculateamt",null);
        this.getModel().setValue(RECALBILLFILTER,null);
        this.getModel().setValue(RECALBILLFILTERJSON,null);
        this.getModel().setValue(RECALCLOSEFILTER,null);
        this.getModel().setValue(RECALCLOSEFILTERJSON,null);
        this.getModel().setValue("forwardaction","reduce");
        this.getModel().deleteEntryData("checkentry");
        this.getModel().deleteEntryData("recalentry");
        this.getModel().createNewEntryRow("checkentry");
    }
    //只允许选择在ccm_entityconfig中配置过的单据
    private void filterEntity(ListShowParameter lsp) {
        // Reads the number of every ccm_entityconfig record with no filter and matches them
        // against the bill id, which equals its number.
        DynamicObjectCollection configs = QueryServiceHelper.query("ccm_entityconfig", "number", null);
        Set<String> entityKeys = configs.stream().map(config -> config.getString("number")).collect(Collectors.toSet());
        lsp.getListFilterParameter().setFilter(new QFilter("id", "in", entityKeys));
    }

    private void handleTrans(){
        // A failure here is logged rather than thrown, so the form still opens. The finally block
        // clears the dirty flag, so rewriting the descriptions does not make an unchanged bill
        // look modified. Only these four fields are rebuilt.
        try {
            translateField(RECALBILLFILTERJSON,RECALBILLFILTER,null);
            translateField(RECALCLOSEFILTERJSON,RECALCLOSEFILTER,null);
            translateField("newcheckfilter_tag","checkfilter","checkentry");
            translateField("newcheckformula_tag","checkformula","checkentry");
        }catch (Exception e) {
            logger.error("翻译出错",e);
        } finally {
            // 去除脏数据
            this.getModel().setDataChanged(false);
        }

    }

    private void translateField(String jsonField,String field,String entryKey){
        // The bill metadata and field tree are built again for each call, so four times per load.
        // A blank result leaves the existing text in place instead of erasing it.
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (entity == null) {
            return;
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entity.getString("number"));
        BillTreeBuildParameter prop = new BillTreeBuildParameter(dataEntityType);
        prop.setIncludePKField(true);
        TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(prop);
        if (kd.bos.dataentity.utils.StringUtils.isBlank(entryKey)){
            String json = (String) this.getModel().getValue(jsonField);
            String desc = getDesc(json, dataEntityType, treeNode);
            if (kd.bos.dataentity.utils.StringUtils.isNotBlank(desc)){
                this.getModel().setValue(field,desc);
            }
        }else {
            // Each row is rebuilt from its own JSON and written back at the same index.
            DynamicObjectCollection entries = this.getModel().getEntryEntity(entryKey);
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject entry = entries.get(i);
                String json = entry.getString(jsonField);
                String desc = getDesc(json, dataEntityType, treeNode);
                if (kd.bos.dataentity.utils.StringUtils.isNotBlank(desc)){
                    this.getModel().setValue(field,desc,i);
                }
            }
        }
    }

    private String getDesc(String json,MainEntityType dataEntityType, TreeNode treeNode){
        // Joins the filter part and the expression part with the localized conjunction. Either
        // part may be missing. The result is cut to 250 characters plus "...", so a 300-character
        // text becomes 253.
        StringBuilder desc = new StringBuilder();
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(json)){
            CRCondition crCondition = SerializationUtils.fromJsonString(json, CRCondition.class);
            FilterCondition condition = crCondition.getFilterCondition();
            if (condition != null){
                FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, condition);
                String[] scripts = filterBuilder.buildFilterScript();
                // The filter's display text is taken from the second script element, and only when
                // there is one.
                if (scripts.length>=2 && kd.bos.dataentity.utils.StringUtils.isNotBlank(scripts[1])){
                    desc.append(scripts[1]);
                }
            }
            String expression = crCondition.getExpression();
            if (kd.bos.dataentity.utils.StringUtils.isNotBlank(expression)){
                String[] variables = FormulaEngine.extractVariables(expression);
                if (variables.length>0 && !kd.bos.dataentity.utils.StringUtils.isBlank(variables[0])) {
                    // 按长度从长到短替换，防止短变量名误替换长变量名中的一部分
                    List<String> orderedVars = Arrays.stream(variables).sorted((o1,o2)->{
                        if (o1.length()>o2.length()){
                            return -1;
                        } else if (o1.length()<o2.length()){
                            return 1;
                        }
                        return o2.compareTo(o1);
                    }).collect(Collectors.toList());
                    for (String orderedVar : orderedVars) {
                        // A variable that has no node in the tree stays in the expression as
                        // written.
                        TreeNode fieldNode = treeNode.getTreeNode(orderedVar, 5);
                        if (fieldNode != null) {
                            // 替换变量
                            expression = expression.replace(orderedVar, fieldNode.getText());
                        }
                    }
                }
                if (desc.length()>0) {
                    desc.append(ResManager.loadKDString(" 且 ", "ConditionEdit_0", "bos-botp-formplugin", new Object[0]));
                }
                desc.append(expression);
            }
        }
        String result = desc.toString();
        if (result.length()>250){
            result = result.substring(0, 250);
            result = result + "...";
        }
        return result;
    }
}
