/*
 * Validates each row of the imported "entry" collection before a bill import is accepted, then
 * fills the bill's validity dates once the import has populated the model. beforeImportData parses
 * each row's begin and end range as yyyy-MM-dd. It cancels the whole import at the first row whose
 * range is unparseable, missing a side, reversed, or starting before today, and in that case also
 * suppresses afterImportData. afterImportData needs org and scheme to be set, and derives
 * begindate, enddate and, for yearly schemes, applyyear from the scheme's validity.
 */
package kd.scmc.ccm.formplugin.archive;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.ccm.common.helper.BillImportHelper;
import kd.scmc.ccm.common.util.DateUtils;

/**
 * @Description 客户档案申请单导入参数校验
 *
 */
public class ArchiveApplyImportPlugin extends AbstractBillPlugIn {

	/** <p>参数表 Key</p> */
	private static final String KEY_ENTRY = "entry";
	/** <p>生效日期范围.开始 Key</p> */
	private static final String KEY_BEGINRANGE = "beginrange";
	/** <p>生效日期范围.结束 Key</p> */
	private static final String KEY_ENDRANGE = "endrange";
	/** <p>开始日期 Key</p> */
	public static final String BEGINDATE = "begindate";
	/** <p>结束日期 Key</p> */
	public static final String ENDDATE = "enddate";
	/** 申请年份 */
	private static final String KEY_APPLYYEAR = "applyyear";
	
	
	private static final Log logger = LogFactory.getLog(ArchiveApplyImportPlugin.class);
	
    //源数据的hashCode值存储的key
    public static final String HASHCODE =  "hashcode";

    
    //校验分录的生效日期范围
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
    	
    	super.beforeImportData(e);
    	Object sourceData = e.getSourceData();
		// Only JSON source data is checked; any other shape of source data goes through without
		// date validation.
		if (sourceData instanceof JSONObject) {

			JSONObject changeModel = (JSONObject) e.getSourceData();
			if (changeModel == null) {
				e.setCancel(true);
				e.setFireAfterImportData(false);
				return;
			}

		
			Map<?, ?> entryMap = BillImportHelper.format4ImportAndApi(e.getSourceData().get(KEY_ENTRY));
			/** 分录处理 */
			if (entryMap != null) {
				List<Map<String, Object>> entry = (List<Map<String, Object>>) entryMap.get("sourceData");
				//处理时间区间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				// Rows are checked in order and the first failing row ends the method, so at most
				// one cancel message is added.
				for (Map<String, Object> map : entry) {
					Date entryBeginDate = null;
					Date entryEndDate = null;
					try {
						// A row missing either range field is left unparsed and refused below as empty.
						if(map.get(KEY_BEGINRANGE) != null  && map.get(KEY_ENDRANGE) != null) {
							// SimpleDateFormat is lenient by default, so an out-of-range month or
							// day rolls over into a later date instead of raising ParseException.
							entryBeginDate = sdf.parse(map.get(KEY_BEGINRANGE).toString());
							entryEndDate = sdf.parse(map.get(KEY_ENDRANGE).toString());
						}
						
					} catch (ParseException ex) {
						logger.error("生效日期范围.开始 和 生效日期范围.结束 值格式不正确",ex);
						e.setCancel(true);
						e.addCancelMessage(0, 0, ResManager.loadKDString(
								"引入失败，“生效日期范围.开始”和“生效日期范围.结束”格式不符合规范，请检查。", "CCM-P-247661",
								"scmc-ccm-formplugin"));
						// Turning off afterImportData keeps a rejected import from having its
						// dates filled in.
						e.setFireAfterImportData(false);
						return;
					}
					if(entryBeginDate!=null && entryEndDate!=null) {
						//校验-生效日期范围.开始不应晚于生效日期范围.结束
						if(entryBeginDate.after(entryEndDate)) {
							e.setCancel(true);
							e.addCancelMessage(0, 0, ResManager.loadKDString(
									"引入失败，“生效日期范围.开始”应当≤“生效日期范围.结束”，请检查。", "CCM-P-433502",
									"scmc-ccm-formplugin"));
							e.setFireAfterImportData(false);
							return;
						}
						//校验-生效日期范围.开始应该>=当前日期
						if(entryBeginDate.before(DateUtils.getStartOfDay(new Date()))) {
							e.setCancel(true);
							e.addCancelMessage(0, 0, ResManager.loadKDString(
									"引入失败，“生效日期范围.开始”应当≥系统日期，请检查。", "CCM-P-437246",
									"scmc-ccm-formplugin"));
							e.setFireAfterImportData(false);
							return;
						}
					}else {
						e.setCancel(true);
						e.addCancelMessage(0, 0, ResManager.loadKDString(
								"引入失败，“生效日期范围.开始”和“生效日期范围.结束”不允许为空，请检查。", "CCM-P-263508",
								"scmc-ccm-formplugin"));
						e.setFireAfterImportData(false);
						return;
					}

				}

			}
		}
    	
       

    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
    	
    	super.afterImportData(e);
    	IDataModel model = this.getModel();
    	
    	// Without an org or a scheme the bill's dates are left as imported.
    	DynamicObject org = (DynamicObject)model.getValue("org");
    	if(org == null) {
    		return;
    	}
    	
    	DynamicObject scheme = (DynamicObject)model.getValue("scheme");
    	if(scheme == null ) {
    		return;
    	}
    	String validity =  scheme.getString("validity");
    	// Any validity other than "YEAR" gets a range from now to 100 years later. For yearly
    	// schemes only the month and day come from yearbegindate, and the year always comes from
    	// today. For example, a year begin of April 1 gives an interval from April 1 of the
    	// current year to April 1 of the next, even when today falls before that start.
    	if("YEAR".equals(validity)) {
    		//年度方案：按方案的年度开始日期计算当年区间
    	    Date yearBeginDate = scheme.getDate("yearbegindate");
    	    int month = DateUtils.getDateMonth(yearBeginDate);
    	    int day = DateUtils.getDateDay(yearBeginDate);
    	    int year = DateUtils.getDateYear(new Date());
    	    Date beginDate = DateUtils.getSpecialDate(year, month, day);
    	    Date endDate = DateUtils.getYearsLaterDate(beginDate, 1);
    	    model.setValue(BEGINDATE, beginDate);
    	    model.setValue(ENDDATE, endDate);
    		// applyyear is stored as text, for example "2025" becomes the string form of the
    		// computed year.
    		model.setValue(KEY_APPLYYEAR, year+"");
    	}else {
    		//永久
    		model.setValue(BEGINDATE, new Date());
    		// 100年时间范围 默认永久
    		model.setValue(ENDDATE, DateUtils.getYearsLaterDate(new Date(), 100));
    	}
    	
    }
	
   
}
