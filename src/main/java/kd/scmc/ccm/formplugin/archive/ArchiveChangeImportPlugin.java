/*
 * Prepares imported credit-archive change bills and completes them from the matching archive.
 * beforeImportData resolves the scheme named in the source data and writes the base-data key for
 * each dimension field into the source data. It then rewrites each schemeentry row, copying
 * enddate into begindate and nulling role fields beyond the dimension's field count.
 * afterImportData stamps status, currency, users, dates and a bill number. For each entry it
 * builds a dimension value from the role objects, loads the archive of the same scheme and
 * dimension that is valid today, and copies that archive's dates, grade and quota as the
 * before-values and as defaults for the new values.
 */
package kd.scmc.ccm.formplugin.archive;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.scmc.ccm.business.setting.DimensionEntryFieldMapper;
import kd.scmc.ccm.common.enums.StatusEnum;
import kd.scmc.ccm.common.helper.BillImportHelper;
import kd.scmc.ccm.common.util.DateUtils;

/**
 * @Description 客户档案调整单导入参数校验
 *
 */
public class ArchiveChangeImportPlugin extends AbstractBillPlugIn {
	
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
    	Map<?, ?> schemeMap = this.format4ImportAndApi(e.getSourceData().get("scheme"));
    	// Starts empty, so when no scheme resolves the role count is zero and every role field,
    	// role0 to role3, is nulled below.
    	List<String> fieldTypeKeys = new ArrayList<>();
    	if(schemeMap != null) {
    		// "importprop" names the field the scheme was identified by, and the map holds its
    		// value under that name; for example, importprop "number" yields the filter number =
    		// the imported number.
    		QFilter qFilter = new QFilter((String)schemeMap.get("importprop"), "=", schemeMap.get(schemeMap.get("importprop")));
    		DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache("ccm_scheme", new QFilter[] {qFilter});
    		if(scheme != null) {
    			Object dimensionId = scheme.get("dimension.id");
    			DimensionEntryFieldMapper mapper = new DimensionEntryFieldMapper(dimensionId);
    			fieldTypeKeys = mapper.getFieldTypeKeys();
    			//先进行基础资料的字段导入
    			for (String filedKey : fieldTypeKeys) {
    				String baseDataKey = mapper.getBaseDataKey(filedKey);
    			 	// Each dimension field key is mapped to its base-data key at the top level of
    			 	// the source data.
    			 	e.getSourceData().put(filedKey,baseDataKey);
				}
    		}
    	}
    	//处理分录：开始日期取结束日期的值，清空超出维度数量的维度字段
    	Map<?, ?> schemeEntryMap = this.format4ImportAndApi(e.getSourceData().get("schemeentry"));
    	if(schemeEntryMap != null){
    		List<Map<String,Object>> schemeEntry = (List<Map<String,Object>>)schemeEntryMap.get("sourceData");
    		JSONArray billEntryArray = new JSONArray();
    		for (Map<String, Object> entry : schemeEntry) {
    			// This begindate is temporary; afterImportData resets it to today.
    			entry.put("begindate", entry.get("enddate"));
    			int roleNum = fieldTypeKeys.size();
    			// Counts down from 3, so four role fields are supported; with two field type keys,
    			// role3 and role2 are nulled and role0 and role1 are kept.
    			for(int i = 3; i >= roleNum; i--) {
    				entry.put("role"+i, null);
    			}
    			billEntryArray.add(entry);
			}
    		// The rewritten rows replace the original schemeentry value as a JSONArray.
    		e.getSourceData().put("schemeentry", billEntryArray);
    	}
    }
    
    
	@Override
	public void afterImportData(ImportDataEventArgs e) {
		
    	IDataModel model = getModel();
    	DynamicObject org = (DynamicObject)model.getValue("org");
    	if(org == null) {
    		return;
    	}
    	DynamicObject scheme = (DynamicObject)model.getValue("scheme");
    	if(scheme == null ) {
    		return;
    	}
    	DynamicObject currency = scheme.getDynamicObject("currency");
    	Object dimensionId = scheme.get("dimension.id");
    	DimensionEntryFieldMapper mapper = new DimensionEntryFieldMapper(dimensionId);
    	List<String> fieldTypeKeys = mapper.getFieldTypeKeys();
    	Long userId = RequestContext.get().getCurrUserId();
    	// Every date stamped here and on the entries is truncated to the start of today.
    	Date nowDate = DateUtils.getStartOfDay(new Date());
    	model.setValue("billstatus", StatusEnum.SAVE.getValue());
    	model.setValue("currency", currency);
    	model.setValue("creator", userId);
    	model.setValue("changeperson", userId);
    	model.setValue("modifier", userId);
    	model.setValue("changedate", nowDate);
    	model.setValue("createtime", nowDate);
    	model.setValue("modifytime", nowDate);
    	String billNo =  (String)model.getValue("billno");
    	// A number is generated only when the import supplied none, with the org's primary key
    	// passed to the coding rule.
    	if(StringUtils.isEmpty(billNo)){
    		billNo = CodeRuleServiceHelper.getNumber("ccm_archive_change" ,model.getDataEntity(),String.valueOf(org.getPkValue()));
    		model.setValue("billno", billNo);
    	}
    	DynamicObjectCollection billEntrys = (DynamicObjectCollection)model.getValue("schemeentry");
    	for(DynamicObject billEntry:billEntrys){
    		int roleNum = fieldTypeKeys.size();
			for(int i = 3; i >= roleNum; i--) {
				//超出维度数量的维度字段清空
				billEntry.set("role"+i, null);
			}
    		List<String> pkValues = new LinkedList<>();
    		for(int i = 0; i < roleNum; i++) {
    			String roleFieldKey = "role"+i;
    			DynamicObject roleObj = (DynamicObject)billEntry.get(roleFieldKey);
    			if(roleObj != null) {
    				DynamicProperty property = roleObj.getDynamicObjectType().getProperty("masterid");
    				// Uses masterid when the role object's type has that property, otherwise id;
    				// the parts are joined with "-", so ids 10 and 20 give "10-20", which is
    				// compared with the archive's dimensionvalue.
    				pkValues.add(property == null ? roleObj.get("id")+"" : roleObj.get("masterid")+"");
    			}
    		}
    		String dimensionValue = String.join("-",pkValues);
    		billEntry.set("begindate", nowDate);
    		// The quantity fields are always cleared, whether or not an archive is found.
    		billEntry.set("measureunit_qty", null);
    		billEntry.set("before_qty", null);
    		billEntry.set("quota_qty", null);
    		
    		// Together these filters select normal archives of this scheme and dimension value
    		// whose begin date and end date bracket today.
    		QFilter qFilterBef = new QFilter("begindate", "<=", DateUtils.getEndOfDay(nowDate)); 
    		QFilter qFilterNow = new QFilter("enddate", ">=", DateUtils.getStartOfDay(nowDate)); 
    		QFilter qFilterSche = new QFilter("scheme", "=", scheme.getPkValue()); 
    		QFilter qFilterDimV = new QFilter("dimensionvalue", "=", dimensionValue); 
    		QFilter qFilterType = new QFilter("archivetype", "=", "normal");
    		DynamicObject[] archives =
                    BusinessDataServiceHelper.load("ccm_archive", "id,grade,quota,begindate,enddate,quotatype,unit",
                            new QFilter[] {qFilterBef,qFilterNow,qFilterSche,qFilterDimV,qFilterType});
			if (archives != null && archives.length > 0) {
				// Only the first loaded archive is used; the load call states no order.
				DynamicObject archive = archives[0];
				Object quota  = archive.get("quota");
				billEntry.set("begindatebefore", archive.get("begindate"));
				billEntry.set("enddatebefore", archive.get("enddate"));
				// An imported end date or grade is kept, and the archive's value fills it only
				// when it is blank.
				if(billEntry.get("enddate") == null) {
					billEntry.set("enddate", archive.get("enddate"));
				}
				billEntry.set("gradebefore", archive.get("grade"));
				if(billEntry.get("grade") == null) {
					billEntry.set("grade", archive.get("grade"));
				}
				DynamicObject checkType = scheme.getDynamicObject("checktype");
				
				// All five calls run, so at most the pair matching the scheme's check type number
				// keeps the quota and the other pairs are cleared.
				this.setArchiveValues(checkType, "KZFW001", billEntry, quota, 
						"before_amount", "quota_amount");
				this.setArchiveValues(checkType, "KZFW002", billEntry, quota, 
						"before_days", "quota_days");
				this.setArchiveValues(checkType, "KZFW006", billEntry, quota, 
						"before_overdueamt", "quota_overdueamt");
				
				this.setArchiveValues(checkType, "KZFW010", billEntry, quota, 
						"before_privilegeamt", "quota_privilegeamt");
				this.setArchiveValues(checkType, "KZFW011", billEntry, quota, 
						"before_privilegeday", "quota_privilegeday");
				
				billEntry.set("archiveid",  archive.get("id"));
			} 
			//未设置结束日期时默认取当天
			if(billEntry.get("enddate") == null) {
				billEntry.set("enddate", nowDate);
			}
    	}
	}
	
	/**
	 * 	控制类型匹配时设置调整前及调整后额度，否则清空两者
	 */
	private void setArchiveValues(DynamicObject checkType,String checkTypeNumber,DynamicObject billEntry,Object quota,String beforeField,String nowField) {
		// A null check type clears both fields, the same as a non-matching number.
		if(checkType != null && checkTypeNumber.equals(checkType.getString("number"))) {
			billEntry.set(beforeField, quota);
			//新额度为空时取原额度
			if(billEntry.get(nowField) == null) {
				billEntry.set(nowField, quota);
			}
			
		}else {
			billEntry.set(beforeField, null);
			billEntry.set(nowField, null);
		}
	}
	
    /**
     * Returns a map whose "sourceData" entry holds the row maps that beforeImportData iterates.
     */
    public Map<Object, Object> format4ImportAndApi(Object sourceData) {
    	return BillImportHelper.format4ImportAndApi(sourceData);
    }
	
}
