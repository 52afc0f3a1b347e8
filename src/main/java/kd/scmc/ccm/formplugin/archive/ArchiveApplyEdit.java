/*
 * Runs the credit archive application bill form. Picking a credit scheme fills the currency, shows
 * or hides the apply year, the date fields and the dimension member columns, and resets the entry
 * rows. The scheme's validity decides the dates: a "YEAR" scheme derives the header begindate and
 * enddate, and each row's beginrange and endrange, from the apply year and the scheme's
 * yearbegindate, while a "PERPETUAL" scheme starts now and runs 100 years. Changing a scheme that
 * was already chosen asks the user first; the old scheme id sits in the page cache, and a
 * "stopChange" flag keeps propertyChanged quiet while a refusal puts it back. Imported bills are
 * checked for date order, org match and dimension member types.
 */
package kd.scmc.ccm.formplugin.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.ccm.business.setting.BillFieldAssociatedCheckTypeMapper;
import kd.scmc.ccm.business.setting.DimensionEntryFieldMapper;
import kd.scmc.ccm.common.helper.BillEntityHelper;
import kd.scmc.ccm.common.util.CommonUtils;
import kd.scmc.ccm.common.util.DateUtils;

/**
 * 档案申请单表单插件
 *
 */
public class ArchiveApplyEdit extends AbstractBillPlugIn {

    /**
     * 表单标识
     */
    private static final String KEY_ARCHIVE_APPLY = "ccm_archive_apply";
    /**
     * 信用方案
     */
    private static final String KEY_SCHEME = "scheme";
    /**
     * 信控维度
     */
    private static final String KEY_DIMENSION = "dimension";
    /**
     * 档案申请单组织字段
     */
    private static final String KEY_ORG = "org";
    /**
     * 币种
     */
    private static final String KEY_CURRENCY = "currency";

    /**
     * 申请年度
     */
    private static final String KEY_APPLYYEAR = "applyyear";

    /**
     * 生效日期范围
     */
    private static final String KEY_DATERANGE = "daterange";

    /**
     * 档案有效期字段
     */
    private static final String KEY_ARCHIVEDATERANGE = "archivedaterange";

    /**
     * 档案有效期开始字段
     */
    private static final String KEY_BEGINRANGE = "beginrange";

    /**
     * 档案有效期结束字段
     */
    private static final String KEY_ENDRANGE = "endrange";

    /**
     * 分录标识
     */
    private static final String KEY_ENTRY = "entry";

    /**
     * Grade field whose first "entry" row supplies the default quota_amount and quota_days written
     * by gradeChange.
     */
    private static final String KEY_GRADE = "grade";
    /**
     * 信用方案实体标识
     */
    private static final String KEY_SCHEME_ID = "ccm_scheme";
    private static final String KEY_SCHEME_DIMENSION = "dimension";
    /**
     * Page-cache key holding, as text, the primary key of the scheme that was set before the user
     * picked another one; schemeChange writes it and confirmCallBack reads it back when the change
     * is refused.
     */
    private static final String CACHE_SCHEME = "cache_scheme";

    /**
     * Holds the mapper last built by getMapper; it is rebuilt on every call while a scheme is set,
     * so the held value only matters when no scheme is present, and it is null until a scheme has
     * been seen.
     */
    private DimensionEntryFieldMapper mapper;


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        super.addClickListeners(new String[]{KEY_ARCHIVE_APPLY});
        // The scheme is read once, at registration, so the member F7 filters exist only if a
        // perpetual scheme is already on the bill at that moment.
        addRoleFiledListener();
        // The org is read here, before any F7 opens, and the lambda inside filterScheme keeps that
        // value.
        filterScheme();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        // The flag is "true" only while confirmCallBack puts the old scheme back after a refused
        // change; returning here stops that restore from raising another confirmation or resetting
        // the bill.
        String stopChange = getPageCache().get("stopChange");
        if ("true".equals(stopChange)) {
            return;
        }
        String key = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int index = 0; index < changeSet.length; index++) {
            ChangeData data = changeSet[index];
            // Entries that CommonUtils.isRealChanged judges unchanged are skipped, so setting the
            // same value again has no effect.
            if (!CommonUtils.isRealChanged(data)) {
                continue;
            }
            Object oldValue = data.getOldValue();
            Object newValue = data.getNewValue();
            if (KEY_SCHEME.equals(key)) {
                // Only the old value is passed. Null means a first selection, which is applied at
                // once; any other value leads to a Yes/No question before the bill is cleared.
                schemeChange(oldValue);
                // 设置档案有效期字段默认值
                if (oldValue == null) {
                    // Row validity defaults are filled only on a first selection, after
                    // schemeChange has rebuilt the entry with one new row.
                    setArchiveDateRangeDefalue();
                }
            } else if ("grade".equals(key)) {
                gradeChange();
            } else if ("applyyear".equals(key)) {
                // The header range is recomputed first, then every row gets the same range; for a
                // "YEAR" scheme a blank year clears both.
                setDateRange((String) newValue);
                // 设置档案有效期字段联动
                setArchiveDaterangeByPropchange((String) newValue);
            } else if (key.contains("role") && newValue instanceof DynamicObject) {
                DynamicObject role = (DynamicObject) newValue;
                String roleName = role.getDataEntityType().getName();
                if ("bd_material".equals(roleName)) {
                    materialChanged(role);
                }
            }
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        // Only rows added to the main entry get validity dates; rows added to other entries pass
        // through untouched.
        if (KEY_ENTRY.equals(entryName)) {
            setArchiveDaterangeByAddRow(e);
        }
    }

    private void setArchiveDaterangeByAddRow(AfterAddRowEventArgs e) {
        // Gives new rows the range the other rows would get. Nothing happens without a scheme, all
        // rows are cleared when a "YEAR" scheme has no apply year, and otherwise getDateRange
        // supplies the range.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }

        String validity = scheme.getString("validity");
        String applyYear = (String) getModel().getValue(KEY_APPLYYEAR);
        if (StringUtils.isBlank(applyYear) && "YEAR".equals(validity)) {
            // Every row is cleared, not only the new ones, because a yearly range cannot be
            // computed without an apply year.
            clearArchiveDaterange();
            return;
        }

        Date yearBeginDate = scheme.getDate("yearbegindate");
        ArchiveDateRange dateRange = getDateRange(validity, yearBeginDate, applyYear);

        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        // Each new row is set by its row index through the model, unlike the bulk paths that write
        // straight onto the entry objects.
        for (RowDataEntity rowDataEntity : rowDataEntities) {
            int rowIndex = rowDataEntity.getRowIndex();
            getModel().setValue(KEY_BEGINRANGE, dateRange.getBeginDate(), rowIndex);
            getModel().setValue(KEY_ENDRANGE, dateRange.getEndDate(), rowIndex);
        }
    }

    /**
     * 获得档案有效期
     *
     * @param validity      有效期（年度、永久）
     * @param yearBeginDate 年度开始日期
     * @param applyYear     申请年度
     * @return 档案有效期
     */
    private ArchiveDateRange getDateRange(String validity, Date yearBeginDate, String applyYear) {
        // Any validity other than "YEAR", null included, yields the perpetual range, and
        // yearBeginDate and applyYear are then not read.
        if ("YEAR".equals(validity)) {
            return ArchiveDateRange.buildYear(yearBeginDate, applyYear);
        }
        return ArchiveDateRange.buildPerpetual();
    }

    private void clearArchiveDaterange() {
        // Blanks beginrange and endrange on every entry row between beginInit and endInit, then
        // redraws the entry grid so the cleared cells show.
        DynamicObjectCollection entryEntity =
                getModel().getDataEntity(true).getDynamicObjectCollection(KEY_ENTRY);
        getModel().beginInit();
        for (DynamicObject entry : entryEntity) {
            entry.set(KEY_BEGINRANGE, null);
            entry.set(KEY_ENDRANGE, null);
        }
        getModel().endInit();
        getView().updateView(KEY_ENTRY);
    }

    /**
     * Value holder for a begin date and an end date; the setters return this, so the build methods
     * can chain them.
     */
    private static class ArchiveDateRange {
        private Date beginDate;
        private Date endDate;

        /**
         * 构建永久档案有效期
         *
         * @return 档案有效期
         */
        public static ArchiveDateRange buildPerpetual() {
            // The range begins at the current moment, and its end is getYearsLaterDate with 100
            // applied to a second reading of the clock, so both ends depend on when the method
            // runs.
            ArchiveDateRange range = new ArchiveDateRange();
            range.setBeginDate(new Date())
                    .setEndDate(DateUtils.getYearsLaterDate(new Date(), 100));
            return range;
        }

        /**
         * 构建申请年度档案有效期
         *
         * @param yearBeginDate 年度开始日期
         * @param applyYear     申请年度
         * @return 档案有效期
         */
        public static ArchiveDateRange buildYear(Date yearBeginDate, String applyYear) {
            ArchiveDateRange range = new ArchiveDateRange();

            // Only the month and day of yearbegindate are kept; the year comes from applyYear.
            // Example: with applyYear "2025", the begin date takes year 2025 plus the scheme's
            // month and day, and the end is getYearsLaterDate of that begin with 1.
            int month = DateUtils.getDateMonth(yearBeginDate);
            int day = DateUtils.getDateDay(yearBeginDate);
            // Integer.parseInt throws NumberFormatException for text that is not a number; every
            // caller in this class reaches this either with a non-blank apply year or with the
            // current year.
            Date beginDate = DateUtils.getSpecialDate(Integer.parseInt(applyYear), month, day);
            range.setBeginDate(beginDate)
                    .setEndDate(DateUtils.getYearsLaterDate(beginDate, 1));
            return range;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public ArchiveDateRange setBeginDate(Date beginDate) {
            this.beginDate = beginDate;
            return this;
        }

        public Date getEndDate() {
            return endDate;
        }

        public ArchiveDateRange setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }
    }

    /**
     * 根据申请年度设置分录的档案有效期字段
     *
     * @param applyYear 申请年度
     */
    private void setArchiveDaterangeByPropchange(String applyYear) {
        // Applies the same choice as for added rows, but to all rows at once when the apply year
        // changes; with no scheme set, nothing happens.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }
        String validity = scheme.getString("validity");
        if (StringUtils.isBlank(applyYear) && "YEAR".equals(validity)) {
            clearArchiveDaterange();
            return;
        }

        Date yearBeginDate = scheme.getDate("yearbegindate");
        ArchiveDateRange dateRange = getDateRange(validity, yearBeginDate, applyYear);

        DynamicObjectCollection entryEntity =
                getModel().getDataEntity(true).getDynamicObjectCollection(KEY_ENTRY);
        // The dates are written onto the entry objects between beginInit and endInit, and one
        // updateView afterwards redraws all rows together.
        getModel().beginInit();
        for (DynamicObject entry : entryEntity) {
            entry.set(KEY_BEGINRANGE, dateRange.getBeginDate());
            entry.set(KEY_ENDRANGE, dateRange.getEndDate());
        }
        getModel().endInit();
        getView().updateView(KEY_ENTRY);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs each time data is bound, so visibility, apply-year items, member captions,
        // mandatory flags and the archive date minimum are rebuilt from the scheme the bill holds
        // now.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        setVisableByCheckType();
        setApplyYearCom(scheme);
        setControlRoleField();
        showHiddenControlByGrade();
        setMustInputDimensionMember();
        setArchiveDaterangeOpRange();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill can be opened with a "schemeId" custom parameter. That scheme is applied only
        // when it has enable "1", status "C" and a mainorg equal to the bill's org.
        DynamicObject org = (DynamicObject) getModel().getValue(KEY_ORG);
        BillShowParameter parameter = (BillShowParameter) getView().getFormShowParameter();
        String schemeId = (String) parameter.getCustomParam("schemeId");
        if (StringUtils.isNotBlank(schemeId) && org != null) {
            QFilter filter = new QFilter("enable", "=", "1");
            filter.and(new QFilter("status", "=", "C"));
            // Long.valueOf throws NumberFormatException when schemeId is not numeric text.
            filter.and("id", "=", Long.valueOf(schemeId));
            filter.and("mainorg", "=", org.getLong("id"));
            DynamicObject scheme = QueryServiceHelper.queryOne(KEY_SCHEME_ID,
                    "id,currency,validity,yearbegindate", new QFilter[]{filter});
            // With no matching scheme, this return leaves the method, so the default validity step
            // below is skipped as well.
            if (ObjectUtils.isEmpty(scheme)) {
                return;
            }
            getModel().setValue(KEY_SCHEME, Long.valueOf(scheme.getLong("id")));
            getModel().setValue(KEY_CURRENCY, Long.valueOf(scheme.getLong("currency")));
            // Apply year and header dates are set straight from the queried record, which carries
            // id, currency, validity and yearbegindate.
            setApplyYearCom(scheme);
            setDateRangeByScheme(scheme);
        }
        // 设置档案有效期默认值
        setArchiveDateRangeDefalue();
    }

    /**
     * 设置档案有效期字段默认值
     */
    private void setArchiveDateRangeDefalue() {

        // The current year serves as the apply year, so a "YEAR" scheme gives rows a range
        // starting this year on yearbegindate's month and day, whatever apply year the header
        // shows.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }

        String validity = scheme.getString("validity");
        String applyYear = DateUtils.getDateYear(new Date()) + "";
        // 非年度有效期时不使用年度开始日期
        Date yearBeginDate = new Date();
        if ("YEAR".equals(validity)) {
            yearBeginDate = scheme.getDate("yearbegindate");
        }

        ArchiveDateRange dateRange = getDateRange(validity, yearBeginDate, applyYear);

        DynamicObjectCollection entryEntity =
                getModel().getDataEntity(true).getDynamicObjectCollection(KEY_ENTRY);
        // Values go onto the entry objects directly, not through setValue, and updateView then
        // shows them.
        for (DynamicObject entry : entryEntity) {
            entry.set(KEY_BEGINRANGE, dateRange.getBeginDate());
            entry.set(KEY_ENDRANGE, dateRange.getEndDate());
        }
        getView().updateView(KEY_ENTRY);
    }

    /**
     * 设置档案有效期不能小于当前日期
     */
    private void setArchiveDaterangeOpRange() {
        // The minimum is the moment afterBindData runs, so earlier days cannot be picked in the
        // archive validity range control.
        Date date = new Date();
        DateRangeEdit dateRangeEdit = getControl(KEY_ARCHIVEDATERANGE);
        dateRangeEdit.setMinDate(date);
    }

    /**
     * 过滤相同维度成员的档案记录
     */
    private void addRoleFiledListener() {
        // For a perpetual scheme, every role member F7 gets a filter that, when the list opens,
        // hides members already archived under this scheme or already entered on this bill.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }
        String validity = scheme.getString("validity");
        if ("PERPETUAL".equals(validity)) {

            DimensionEntryFieldMapper mapper = getMapper();
            for (String fieldKey : BillEntityHelper.getAllRoleFields()) {
                BasedataEdit roleValueF7 = getControl(fieldKey);
                // A missing control ends the whole method, so role fields after it in the list get
                // no listener.
                if (roleValueF7 == null) {
                    return;
                }
                roleValueF7.addBeforeF7SelectListener(event -> {
                    // The test runs when the F7 opens, using the scheme's dimension at that
                    // moment; only a dimension with exactly one role field gets the filter.
                    if (getIsOnlyDimensionMember()) {
                        List<Long> existValues = getArchiveData(fieldKey);

                        // Saved archive values and the values on this bill's rows are joined; an
                        // id that appears in both does no harm inside an "in" filter.
                        List<Long> viewData = getViewData(fieldKey);
                        List<Long> allValues = new LinkedList<>();
                        allValues.addAll(existValues);
                        allValues.addAll(viewData);

                        // The ids are loaded from the base data entity the mapper links to this
                        // field, so the column chosen below can be read from real records.
                        DynamicObject[] roleValues = BusinessDataServiceHelper.load(
                                mapper.getFieldBaseDataKey(fieldKey), "id",
                                new QFilter[]{new QFilter("id", "in", allValues)});
                        String filterField = "id";
                        Set<Long> roleValueKeys = new HashSet<>(roleValues.length);
                        if (!ObjectUtils.isEmpty(roleValues)) {
                            // The property list of the first loaded record decides the column for
                            // all of them; if it has masterid, the list filter compares master ids
                            // instead of row ids.
                            DynamicProperty property =
                                    roleValues[0].getDynamicObjectType().getProperty("masterid");
                            if (!ObjectUtils.isEmpty(property)) {
                                filterField = "masterid";
                            }
                            for (DynamicObject roleValue : roleValues) {
                                roleValueKeys.add(roleValue.getLong(filterField));
                            }
                        }

                        // When nothing was loaded, the set is empty and the filter becomes "id not
                        // in" an empty set.
                        QFilter filter = new QFilter(filterField, "not in", roleValueKeys);
                        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
                        listFilterParameter.getQFilters().add(filter);
                    }
                });
            }
        }
    }

    /**
     * Reads the column named fieldKey from every ccm_archive record whose scheme id equals the
     * bill's current scheme, one id per archive record.
     */
    private List<Long> getArchiveData(String fieldKey) {
        IBillModel model = (IBillModel) getModel();
        ArrayList<Long> existValues = new ArrayList<>();
        DynamicObject scheme = (DynamicObject) model.getValue(KEY_SCHEME);
        QFilter qFilter = new QFilter("scheme.id", "=", scheme.getLong("id"));
        DynamicObjectCollection archives =
                QueryServiceHelper.query("ccm_archive", fieldKey, new QFilter[]{qFilter});
        for (DynamicObject archive : archives) {
            existValues.add(Long.valueOf(archive.getLong(fieldKey)));
        }
        return existValues;
    }

    /**
     * Collects the non-empty member ids in column key across all rows now on the entry, saved or
     * not, in row order.
     */
    private List<Long> getViewData(String key) {
        IBillModel model = (IBillModel) getModel();
        int entryRowCount = model.getEntryRowCount(KEY_ENTRY);
        List<Long> roleValueIds = new LinkedList<>();
        for (int i = 0; i < entryRowCount; i++) {
            DynamicObject roleValue = (DynamicObject) model.getValue(key, i);
            if (roleValue != null) {
                roleValueIds.add(roleValue.getLong("id"));
            }
        }
        return roleValueIds;
    }

    /**
     * Only the first row of the grade's "entry" collection is used: its balance goes to
     * quota_amount and its day to quota_days on the focused entry row. An empty grade or an empty
     * collection leaves the row as it is.
     */
    private void gradeChange() {
        IBillModel model = (IBillModel) getModel();
        DynamicObject grade = (DynamicObject) model.getValue(KEY_GRADE);
        if (ObjectUtils.isEmpty(grade)) {
            return;
        }
        DynamicObjectCollection entryList = grade.getDynamicObjectCollection("entry");
        int index = model.getEntryCurrentRowIndex(KEY_ENTRY);
        if (entryList != null && entryList.size() > 0) {
            // 档案默认期初信用额度 和档案默认期初信用天数默认值
            model.setValue("quota_amount", entryList.get(0).get("balance"), index);
            model.setValue("quota_days", entryList.get(0).get("day"), index);
        }
    }

    /**
     * A first selection resets the bill at once: currency, apply year, dates, a fresh entry with
     * one empty row, cleared member type fields, and refreshed visibility and mandatory flags.
     */
    private void schemeChange(Object oldValue) {
        if (oldValue == null) {
            DynamicObject newValue = (DynamicObject) getModel().getValue(KEY_SCHEME);
            getModel().setValue(KEY_CURRENCY, newValue.get("currency"));
            setApplyYearCom(newValue);
            setDateRangeByScheme(newValue);
            getModel().deleteEntryData(KEY_ENTRY);
            getModel().createNewEntryRow(KEY_ENTRY);

            String[] allRoleTypeFields = BillEntityHelper.getAllRoleTypeFields();
            for (String clearFiledTypeKey : allRoleTypeFields) {
                // 当基础资料类型不为空的时候，将基础资料类型还原为初始成员
                if (StringUtils.isNotBlank(getModel().getProperty(clearFiledTypeKey))) {
                    getModel().setValue(clearFiledTypeKey, null);
                }
            }
            setVisableByCheckType();
            showHiddenControlByGrade();
            // 必录成员通过配置的基础资料进行判断
            setMustInputDimensionMember();
            // Runs last, so it writes the dimension's base data keys back into the member type
            // fields the loop above has just cleared.
            setControlRoleField();
        } else {
            // The model already holds the new scheme when this runs; only the old one's key is
            // cached, so a "No" answer can put it back.
            DynamicObject scheme_old = (DynamicObject) oldValue;
            ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("changeScheme", this);
            /**
             * str 消息内容。
             * MessageBoxOptions.YesNo，YesNo类型。
             * ConfirmTypes.Default 默认类型。
             * confirmCallBack 回调监听。
             */
            this.getView().showConfirm(
                    ResManager.loadKDString("切换“信控方案”将清除单据信息，是否切换？", "ArchiveApplyEdit_4", "scmc-ccm-formplugin",
                            new Object[0]),
                    MessageBoxOptions.YesNo,
                    ConfirmTypes.Default,
                    confirmCallBack);

            this.getView().getPageCache().put(CACHE_SCHEME, scheme_old.getPkValue().toString());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // "Yes" repeats the first-selection reset for whatever scheme is now set, and a cleared
        // scheme empties the currency. "No" writes the cached id back while stopChange is set.
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        if ("changeScheme".equals(callBackId)) {
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                IBillModel model = (IBillModel) getModel();
                DynamicObject scheme = (DynamicObject) model.getValue(KEY_SCHEME);
                // 将币种设置为新信控方案默认值，并清空所有分录
                if (scheme == null) {
                    model.setValue(KEY_CURRENCY, null);
                } else {
                    // The currency id is read from the scheme's currency object, whereas
                    // schemeChange passes the currency value itself.
                    model.setValue(KEY_CURRENCY,
                            Long.valueOf(scheme.getDynamicObject("currency").getLong("id")));
                }
                model.deleteEntryData(KEY_ENTRY);
                model.createNewEntryRow(KEY_ENTRY);
                setApplyYearCom(scheme);
                // With a null scheme, setApplyYearCom hides the year fields and
                // setDateRangeByScheme clears the header dates and row validity.
                setDateRangeByScheme(scheme);

                String[] allRoleTypeFields = BillEntityHelper.getAllRoleTypeFields();
                for (String clearFiledTypeKey : allRoleTypeFields) {
                    // 当基础资料类型不为空的时候，将基础资料类型还原为初始成员
                    if (StringUtils.isNotBlank(getModel().getProperty(clearFiledTypeKey))) {
                        getModel().setValue(clearFiledTypeKey, null);
                    }
                }
                setVisableByCheckType();
                showHiddenControlByGrade();
                // 必录成员通过配置的基础资料进行判断
                setMustInputDimensionMember();
                setControlRoleField();
            } else {
                // The flag is set before and cleared after the restore, so propertyChanged ignores
                // the setValue in between.
                getPageCache().put("stopChange", "true");
                String schemeID = getView().getPageCache().get(CACHE_SCHEME);
                // A missing cache entry clears the scheme field instead of restoring a value.
                getModel().setValue(KEY_SCHEME, schemeID == null ? null : Long.parseLong(schemeID));
                getPageCache().put("stopChange", "false");
            }
        }
    }

    /**
     * 物料变化
     *
     * @param role
     */
    private void materialChanged(DynamicObject role) {
        // Looks up the material's baseunit by id and writes it to measureunit_qty without a row
        // index.
        DynamicObject material = QueryServiceHelper.queryOne("bd_material",
                "baseunit", new QFilter[]{new QFilter("id", "=", role.getLong("id"))});
        getModel().setValue("measureunit_qty", material.get("baseunit"));
    }

    /**
     * 根据所选的维度是否有客户，控制档案等级字段的显示与隐藏
     */
    private void showHiddenControlByGrade() {
        // Grade is shown only when the scheme's dimension has a field type whose base data key is
        // bd_customer; with no scheme it is hidden.
        boolean containsCustomer = isDimensionContainsCustomer();
        if (containsCustomer) {
            getView().setVisible(Boolean.TRUE, new String[]{KEY_GRADE});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{KEY_GRADE});
        }
    }

    /**
     * 判断所选评估方案对应的信用维度是否含有客户维度
     *
     * @return boolean
     */
    private boolean isDimensionContainsCustomer() {
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (!ObjectUtils.isEmpty(scheme)) {
            DimensionEntryFieldMapper fieldMapper = this.getMapper();
            List<String> fieldTypeKeys = fieldMapper.getFieldTypeKeys();
            for (String fieldTypeKey : fieldTypeKeys) {
                String baseDataKey = fieldMapper.getBaseDataKey(fieldTypeKey);
                if ("bd_customer".equals(baseDataKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setVisableByCheckType() {
        // The mapper is built from the whole bill entity. Fields it links to a check type are
        // shown, and fields it lists as unlinked are hidden; fields in neither list keep their
        // current state.
        DynamicObject dataEntity = getModel().getDataEntity();
        BillFieldAssociatedCheckTypeMapper billMapper = new BillFieldAssociatedCheckTypeMapper(dataEntity);
        List<String> associatedFieldList = billMapper.getAssociatedFieldList();
        for (String associatedField : associatedFieldList) {
            getView().setVisible(Boolean.TRUE, new String[]{associatedField});
        }
        List<String> noAssociatedFieldList = billMapper.getNoAssociatedFieldList();
        for (String noAssociatedField : noAssociatedFieldList) {
            getView().setVisible(Boolean.FALSE, new String[]{noAssociatedField});
        }
    }

    /**
     * True only when a scheme is set and its dimension maps to exactly one role field; zero
     * fields, or two or more, give false.
     */
    private boolean getIsOnlyDimensionMember() {
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (!ObjectUtils.isEmpty(scheme)) {
            DimensionEntryFieldMapper roleFieldMapper = getMapper();
            List<String> fieldKeys = roleFieldMapper.getRoleFieldKeys();
            if (fieldKeys.size() == 1) {
                return true;
            }
        }
        return false;
    }

    private void setMustInputDimensionMember() {
        // Every role field of the dimension becomes mandatory; role fields outside the dimension
        // keep whatever flag they had, since nothing here resets them.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }
        DimensionEntryFieldMapper roleFieldMapper = getMapper();
        List<String> fieldKeys = roleFieldMapper.getRoleFieldKeys();
        for (String fieldKey : fieldKeys) {
            BasedataEdit dimensionMemberControl = getControl(fieldKey);
            dimensionMemberControl.setMustInput(true);
        }
    }

    /**
     * 信用方案字段根据授信组织过滤
     */
    private void filterScheme() {
        // The org is read once, when the listener is registered, so later org edits do not change
        // the filter. An empty org lists only schemes whose mainorg is null.
        DynamicObject org = (DynamicObject) getModel().getValue(KEY_ORG);
        BasedataEdit schemeF7 = getControl(KEY_SCHEME);
        schemeF7.addBeforeF7SelectListener(event -> {
            QFilter orgFilter = new QFilter("mainorg", "=", null);
            if (!ObjectUtils.isEmpty(org)) {
                orgFilter = new QFilter("mainorg", "=", org.getLong("id"));
            }

            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            listFilterParameter.getQFilters().add(orgFilter);
        });
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);

        // Checks run in a fixed order: dates, org match, currency copy, then member types; the
        // first failure throws KDBizException.
        Date beginDate = (Date) getModel().getValue("begindate");
        Date endDate = (Date) getModel().getValue("enddate");

        // A missing date skips every later step, including the org check and the member type
        // check.
        if (beginDate == null || endDate == null) {
            return;
        }

        // Equal dates pass; only a begin date after the end date fails.
        if (beginDate.compareTo(endDate) > 0) {
            String errorMessage=ResManager.loadKDString("生效日期范围的开始时间不能大于结束时间。", "ArchiveApplyEdit_0", "scmc-ccm-formplugin", new Object[0]);
            throw new KDBizException(errorMessage);
        }
        // 受信组织和信用方案授信组织需一致
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        DynamicObject org = (DynamicObject) getModel().getValue(KEY_ORG);
        if (scheme == null || org == null) {
            return;
        }
        DynamicObject schemeOrg = scheme.getDynamicObject("mainorg");
        // The primary keys of the scheme's mainorg and the bill's org are compared with
        // Objects.equals.
        if (!Objects.equals(schemeOrg.getPkValue(), org.getPkValue())) {
            throw new KDBizException(ResManager.loadKDString("档案申请单授信组织与信用方案授信组织不一致。", "ArchiveApplyEdit_1", "scmc-ccm-formplugin",
                    new Object[0]));
        }

        // 币种
        if (scheme.getDynamicObject("currency") != null) {
            // The currency is copied only when the scheme has one; otherwise the imported currency
            // stays.
            getModel().setValue(KEY_CURRENCY, Long.valueOf(scheme.getDynamicObject("currency").getLong("id")));
        }

        DimensionEntryFieldMapper roleFieldMapper = getMapper();
        // 获取所有维度基础资料编号标识，以index建立对应关系
        List<String> roleNumbers = roleFieldMapper.getRoleNumbers();
        for (int i = 0; i < roleNumbers.size(); i++) {
            String roleNumber = roleNumbers.get(i);

            // 获取对应分录的字段标识、分录基础资料类型标识
            String fieldTypeKey = roleFieldMapper.getFieldTypeKey(roleNumber);
            String baseDataKey = roleFieldMapper.getBaseDataKey(fieldTypeKey);

            // 获取单据实际的基础资料类型标识
            String actualRoleBaseDataKey = (String) getModel().getValue(fieldTypeKey);
            if (!Objects.equals(actualRoleBaseDataKey, baseDataKey)) {
                // 根据标识获取基础资料名称，更新提示文本
                String aimBaseDataName = MetadataServiceHelper.getDataEntityType(baseDataKey).getDisplayName().getLocaleValue();
                // A blank type gets the shorter message, because there is no actual type name to
                // look up.
                if (StringUtils.isBlank(actualRoleBaseDataKey)) {
                    String messageTemplate=ResManager.loadKDString("维度成员类型“%1$s”设置不正确，请选择“%2$s”。", "ArchiveApplyEdit_2",  "scmc-ccm-formplugin",new Object[0]);
                    // The first placeholder receives the loop index i and the second the expected
                    // type's display name.
                    throw new KDBizException(String.format(messageTemplate,i, aimBaseDataName));

                }
                String actualBaseDataName = MetadataServiceHelper.getDataEntityType(actualRoleBaseDataKey).getDisplayName().getLocaleValue();
                String errorMessage=ResManager.loadKDString("维度成员类型“%1$s”设置不正确。请选择“%2$s”，而非“%3$s”。", "ArchiveApplyEdit_3",  "scmc-ccm-formplugin",new Object[0]);
                throw new KDBizException(String.format(errorMessage,i, aimBaseDataName, actualBaseDataName));
            }
        }

    }

    /**
     * 设置申请年度
     *
     * @param scheme 信用方案
     */
    private void setApplyYearCom(DynamicObject scheme) {
        // Configures the apply-year combo from the scheme: mandatory and visible for "YEAR",
        // optional and hidden together with the date range for "PERPETUAL" or for no scheme.
        ComboEdit applyYearControl = getControl(KEY_APPLYYEAR);
        if (scheme != null && scheme.getLong("id") != 0) {
            String validity = scheme.getString("validity");

            if ("YEAR".equals(validity)) {
                applyYearControl.setMustInput(true);
                getView().setVisible(Boolean.TRUE, new String[]{KEY_APPLYYEAR, KEY_DATERANGE});

                // 申请年度动态显示从当前年度的前一年起的五个年度
                List<ComboItem> applyYearList = new ArrayList<>(5);
                // Example: with current year Y, the loop below adds Y-1 to Y+3, five items. A
                // saved year below Y-1 is put before them and one above Y+3 after them, so the
                // bill's own value stays in the list.
                int applyYear = DateUtils.getDateYear(new Date());

                // 当前单据已存在的申请年度
                Object applyyear_model = getModel().getValue(KEY_APPLYYEAR);

                if (!ObjectUtils.isEmpty(applyyear_model)) {
                    // parseInt assumes the stored apply year is numeric text.
                    int applyYear_model_int = Integer.parseInt((String) applyyear_model);
                    // 单据已存在的申请年度小于当前年度的前一年度
                    if (applyYear_model_int < applyYear - 1) {
                        ComboItem comboItem = new ComboItem();
                        LocaleString caption = new LocaleString(String.valueOf(applyYear_model_int));
                        comboItem.setCaption(caption);
                        comboItem.setValue(String.valueOf(applyYear_model_int));
                        applyYearList.add(comboItem);
                    }
                }

                ComboEdit applyYearCom = getControl(KEY_APPLYYEAR);
                for (int i = applyYear - 1; i < applyYear + 4; i++) {
                    ComboItem comboItem = new ComboItem();
                    LocaleString caption = new LocaleString(String.valueOf(i));
                    comboItem.setCaption(caption);
                    comboItem.setValue(String.valueOf(i));
                    applyYearList.add(comboItem);
                }

                if (!ObjectUtils.isEmpty(applyyear_model)) {
                    int applyYear_model_int = Integer.parseInt((String) applyyear_model);
                    // 单据已存在的申请年度大于当前年度的后3年
                    if (applyYear_model_int > applyYear + 3) {
                        ComboItem comboItem = new ComboItem();
                        LocaleString caption = new LocaleString(String.valueOf(applyYear_model_int));
                        comboItem.setCaption(caption);
                        comboItem.setValue(String.valueOf(applyYear_model_int));
                        applyYearList.add(comboItem);
                    }
                }

                // Each call replaces all items, so the list follows the current year every time
                // the form binds or the scheme changes.
                applyYearCom.setComboItems(applyYearList);

            } else if ("PERPETUAL".equals(validity)) {
                // A validity other than "YEAR" or "PERPETUAL" leaves the control as it was.
                applyYearControl.setMustInput(false);
                getView().setVisible(Boolean.FALSE, new String[]{KEY_APPLYYEAR, KEY_DATERANGE});
            }
        } else { // 信用方案为空时，申请年度为非必录字段，并设置成不可见
            applyYearControl.setMustInput(false);
            getView().setVisible(Boolean.FALSE, new String[]{KEY_APPLYYEAR, KEY_DATERANGE});
        }
    }

    /**
     * 当单据头的信用方案变更时，根据所选的信用方案设置生效日期范围字段值
     *
     * @param scheme 信用方案
     */
    private void setDateRangeByScheme(DynamicObject scheme) {
        // The scheme must exist and have a non-zero id; otherwise header dates and row validity
        // are all cleared.
        if (scheme != null && scheme.getLong("id") != 0) {
            String validity = scheme.getString("validity");
            if ("PERPETUAL".equals(validity)) {
                // The apply year is blanked first; setDateRange(null) then sets begindate to now
                // and enddate to 100 years later.
                getModel().setValue(KEY_APPLYYEAR, null);
                setDateRange(null);
            } else if ("YEAR".equals(validity)) {
                String applyYear = DateUtils.getDateYear(new Date()) + "";// 默认当前年度
                // "YEAR" schemes default to the current year, and the header range follows from
                // it.
                getModel().setValue(KEY_APPLYYEAR, applyYear);
                setDateRange(applyYear);
            }
        } else {// 信用方案为空时，清空申请年度、生效日期范围和档案有效期
            // This branch writes header fields and entry rows between beginInit and endInit, then
            // refreshes the whole view, because both parts of the form change.
            getModel().beginInit();
            getModel().setValue(KEY_APPLYYEAR, null);
            getModel().setValue("begindate", null);
            getModel().setValue("enddate", null);
            DynamicObjectCollection entryEntity =
                    getModel().getDataEntity(true).getDynamicObjectCollection(KEY_ENTRY);
            for (DynamicObject entry : entryEntity) {
                entry.set(KEY_BEGINRANGE, null);
                entry.set(KEY_ENDRANGE, null);
            }
            getModel().endInit();
            getView().updateView();
        }
    }

    /**
     * 当“申请年度”字段变化时，生效日期范围由“申请年度”字段确定，与“信用方案”字段中的“年度开始日期”有关。
     *
     * @param applyYear 申请年度
     */
    private void setDateRange(String applyYear) {
        // Does nothing without a scheme. A blank year clears the header dates for "YEAR" schemes
        // and sets the perpetual span otherwise.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (ObjectUtils.isEmpty(scheme)) {
            return;
        }
        if (StringUtils.isBlank(applyYear)) {// 申请年度无值时，生效日期默认值
            String validity = scheme.getString("validity");
            if ("YEAR".equals(validity)) {
                getModel().setValue("begindate", null);
                getModel().setValue("enddate", null);
            } else {
                getModel().setValue("begindate", new Date());
                getModel().setValue("enddate", DateUtils.getYearsLaterDate(new Date(), 100));
            }
            return;
        }

        String validity = scheme.getString("validity");
        // A non-blank year with a scheme that is not "YEAR" changes nothing.
        if ("YEAR".equals(validity)) {

            Date yearBeginDate = scheme.getDate("yearbegindate");
            int month = DateUtils.getDateMonth(yearBeginDate);
            int day = DateUtils.getDateDay(yearBeginDate);
            // Same computation as ArchiveDateRange.buildYear, but written to the header begindate
            // and enddate.
            Date beginDate = DateUtils.getSpecialDate(Integer.parseInt(applyYear), month, day);
            Date endDate = DateUtils.getYearsLaterDate(beginDate, 1);
            getModel().setValue("begindate", beginDate);
            getModel().setValue("enddate", endDate);

        }

    }

    private DimensionEntryFieldMapper getMapper() {
        // Builds a fresh mapper from the scheme's dimension primary key on each call and stores it
        // in the field before returning it.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        if (!ObjectUtils.isEmpty(scheme)) {
            DynamicObject dimension = scheme.getDynamicObject(KEY_DIMENSION);
            mapper = new DimensionEntryFieldMapper(dimension.getPkValue());
        }

        return mapper;
    }

    /**
     * 根据信用维度的成员，控制成员字段的显隐和标题，同时设置成员类型字段值
     */
    private void setControlRoleField() {
        // Every role field starts in the hidden list. Each role field of the scheme's dimension is
        // given its role caption and moved to the visible list; with no scheme, all are hidden.
        DynamicObject scheme = (DynamicObject) getModel().getValue(KEY_SCHEME);
        List<String> unvisiableKeys = new LinkedList<>();
        String[] allRoleFields = BillEntityHelper.getAllRoleFields();
        unvisiableKeys.addAll(Arrays.asList(allRoleFields));
        List<String> visiableKeys = new LinkedList<>();

        EntryGrid grid = getControl(KEY_ENTRY);
        if (scheme != null) {
            // 更新可见字段，设置类型基础资料默认值
            Object dimensionId = scheme.get("dimension.id");
            DimensionEntryFieldMapper fieldMapper = new DimensionEntryFieldMapper(dimensionId);

            // 先给基础资料类型设默认值
            List<String> fieldTypeKeys = fieldMapper.getFieldTypeKeys();
            // Type fields are set before captions, so the model holds the base data key each
            // member column expects.
            for (String filedKey : fieldTypeKeys) {
                String baseDataKey = fieldMapper.getBaseDataKey(filedKey);
                getModel().setValue(filedKey, baseDataKey);
            }

            // 然后根据基础资料类型设置分录字段标题
            List<String> roleFieldKeys = fieldMapper.getRoleFieldKeys();
            for (String fieldKey : roleFieldKeys) {
                FieldEdit control = getControl(fieldKey);
                LocaleString roleDisplayName = fieldMapper.getRoleDisplayName(fieldKey);
                control.setCaption(roleDisplayName);
                visiableKeys.add(fieldKey);
                // 将可见字段从不可见字段中移除
                unvisiableKeys.remove(fieldKey);
            }

        }

        // setVisible is called only with non-empty arrays.
        if (!visiableKeys.isEmpty()) {
            getView().setVisible(Boolean.TRUE, visiableKeys.toArray(new String[0]));
        }
        if (!unvisiableKeys.isEmpty()) {
            getView().setVisible(Boolean.FALSE, unvisiableKeys.toArray(new String[0]));
        }
    }

}
