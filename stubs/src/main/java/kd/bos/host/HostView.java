// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewEvent;
import kd.bos.form.field.events.BeforeF7ViewListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * An open form: the host opens it by id, the user acts on it (each action makes fresh plug-ins and calls
 * registerListener first), and what it shows is read back from the model, the controls and the fields below.
 */
public class HostView implements IFormView {
    private final FormShowParameter parameter;
    private final MainEntityType form;
    private HostModel model;
    private List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    /** What lasts between user actions besides the model. */
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    private ConfirmCallBackListener confirm;
    public final Set<String> clickKeys = new HashSet<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final List<String> tips = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> cancelMessages = new ArrayList<>();
    public String confirmMessage;

    private HostView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.form = EntityMetadataCache.getDataEntityType(parameter.getFormId());
    }

    /** Opens the form: a new bill, or with BillShowParameter.setPkId the stored one. */
    public static HostView open(FormShowParameter parameter) {
        return start(parameter, false);
    }

    /** Opens a new bill copied from the stored one that the parameter names. */
    public static HostView copy(BillShowParameter parameter) {
        return start(parameter, true);
    }

    private static HostView start(FormShowParameter parameter, boolean copy) {
        HostView view = new HostView(parameter);
        view.begin();
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        EventObject e = new EventObject(view);
        if (pk == null) {
            // a new bill's org fields start with the user's org
            for (IDataEntityProperty p : view.model.data.getDataEntityType().getProperties()) {
                if (p instanceof BasedataProp && "bos_org".equals(((BasedataProp) p).baseEntityId)) {
                    view.model.data.set(p.getName(), view.model.load((BasedataProp) p, "id", RequestContext.get().getOrgId()));
                }
            }
            // an app's parameter form shows the app's stored parameters
            Host.PARAMETERS.getOrDefault(view.form.app, Collections.emptyMap()).forEach((key, value) -> {
                if (view.form.getProperty(key) != null) {
                    view.model.data.set(key, value);
                }
            });
            view.fire(p -> p.afterCreateNewData(e));
        } else {
            DynamicObject stored = Host.find(parameter.getFormId(), Collections.singletonList(new QFilter("id", "=", pk))).get(0);
            view.model.data = copyOf(stored, view.model.data.getDataEntityType());
            if (copy) {
                view.model.data.set("id", null);
            }
            view.fire(p -> {
                if (copy) {
                    p.afterCopyData(e);
                } else {
                    p.afterLoadData(e);
                }
            });
        }
        view.fire(p -> p.afterBindData(e));
        return view;
    }

    /** Imports one bill from source JSON, as the import does: beforeImportData, then unless cancelled the data and afterImportData. */
    public static HostView importData(String formId, String json) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        HostView view = new HostView(parameter);
        view.begin();
        JSONObject source = JSON.parseObject(json, Feature.OrderedField);
        for (Object value : source.values()) {
            if (value instanceof JSONObject) {
                ((JSONObject) value).putIfAbsent("importprop", importProp((JSONObject) value));
            }
        }
        BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(source);
        view.fire(p -> p.beforeImportData(before));
        view.cancelMessages.addAll(before.cancelMessages);
        if (!before.isCancel()) {
            view.model.beginInit();
            view.write(view.model.data, source);
            view.model.endInit();
            if (before.isFireAfterImportData()) {
                view.fire(p -> p.afterImportData(new ImportDataEventArgs(source)));
            }
        }
        return view;
    }

    /** A user action starts: fresh plug-ins, which register their listeners. */
    private void begin() {
        plugins = new ArrayList<>();
        for (String name : form.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (model == null) {
            GetEntityTypeEventArgs args = new GetEntityTypeEventArgs(form);
            fire(p -> p.getEntityType(args));
            MainEntityType type = args.getNewEntityType() == null ? form : args.getNewEntityType();
            model = new HostModel(this, type);
            model.data = new DynamicObject(type);
            addControls(type);
            form.controls.forEach((key, kind) -> controls.put(key, "daterange".equals(kind) ? new DateRangeEdit(key)
                    : "billlist".equals(kind) ? new BillList(key) : new Control(key)));
        }
        clickKeys.clear();
        for (Control c : controls.values()) {
            if (c instanceof BasedataEdit) {
                ((BasedataEdit) c).selectListeners.clear();
                ((BasedataEdit) c).viewListeners.clear();
            }
        }
        fire(p -> p.registerListener(new EventObject(this)));
    }

    private void addControls(DynamicObjectType type) {
        for (IDataEntityProperty p : type.getProperties()) {
            String key = p.getName();
            if (p instanceof EntryProp) {
                controls.put(key, new EntryGrid(key));
                addControls(((EntryProp) p)._collectionItemPropertyType);
                for (int i = 0; i < ((EntryProp) p).rows; i++) {
                    model.data.getDynamicObjectCollection(key).add(new DynamicObject(((EntryProp) p)._collectionItemPropertyType));
                }
            } else {
                controls.put(key, p instanceof BasedataProp ? new BasedataEdit(key) : "combo".equals(((DynamicProperty) p).kind) ? new ComboEdit(key) : new FieldEdit(key));
            }
        }
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    private static DynamicObject copyOf(DynamicObject source, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : source.getDynamicObjectCollection(p.getName())) {
                    copy.getDynamicObjectCollection(p.getName()).add(copyOf(row, ((EntryProp) p)._collectionItemPropertyType));
                }
            } else {
                copy.set(p.getName(), source.get(p.getName()));
            }
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private void write(DynamicObject target, Map<String, Object> source) {
        // header fields first, so that an entry's itemclass fields find their type fields
        for (boolean entries : new boolean[] {false, true}) {
            for (Map.Entry<String, Object> field : source.entrySet()) {
                DynamicProperty prop = target.getDynamicObjectType().getProperty(field.getKey());
                if (prop == null || prop instanceof EntryProp != entries) {
                    continue;
                }
                if (prop instanceof EntryProp) {
                    List<DynamicObject> rows = target.getDynamicObjectCollection(prop.name);
                    rows.clear();
                    for (Object row : (List<Object>) field.getValue()) {
                        DynamicObject r = new DynamicObject(((EntryProp) prop)._collectionItemPropertyType);
                        write(r, (Map<String, Object>) row);
                        rows.add(r);
                    }
                } else {
                    target.set(prop.name, convert(prop, field.getValue()));
                }
            }
        }
    }

    private Object convert(DynamicProperty prop, Object v) {
        if (v == null) {
            return null;
        }
        switch (prop.kind) {
            case "basedata":
            case "itemclass":
                Map<?, ?> ref = v instanceof Map ? (Map<?, ?>) v : Collections.singletonMap("id", v);
                String by = importProp(ref);
                return by == null ? null : model.load((BasedataProp) prop, by, ref.get(by));
            case "date":
                try {
                    return v instanceof Date ? v : new SimpleDateFormat("yyyy-MM-dd").parse(v.toString());
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            case "decimal":
            case "amount":
                return new BigDecimal(v.toString());
            case "int":
                return Integer.valueOf(v.toString());
            case "long":
            case "id":
                return Long.valueOf(v.toString());
            case "bool":
                return Boolean.valueOf(v.toString());
            default:
                return v.toString();
        }
    }

    /** A basedata reference is matched by the field it names in importprop, else by id, number or name. */
    private static String importProp(Map<?, ?> ref) {
        if (ref.get("importprop") != null) {
            return ref.get("importprop").toString();
        }
        for (String by : new String[] {"id", "number", "name"}) {
            if (ref.get(by) != null) {
                return by;
            }
        }
        return null;
    }

    /** The user puts the cursor on the row of the entry that holds the field. */
    private void focus(String key, int row) {
        EntryProp entry = model.entryOf(key);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry.getName(), row);
        }
    }

    /** The user sets a field; a row of -1 means the current row. */
    public void set(String key, Object value, int row) {
        begin();
        focus(key, row);
        model.setValue(key, value, row);
    }

    public void set(String key, Object value) {
        set(key, value, -1);
    }

    public void click(String key) {
        begin();
        if (clickKeys.contains(key)) {
            fire(p -> p.click(new EventObject(getControl(key))));
        }
    }

    public void itemClick(String key) {
        begin();
        fire(p -> p.itemClick(new ItemClickEvent(this, key)));
    }

    /** The user opens the F7 of a basedata field: the records it offers, or null when a listener cancelled it. */
    public List<DynamicObject> f7(String key, int row) {
        begin();
        focus(key, row);
        BasedataEdit edit = getControl(key);
        BasedataProp prop = (BasedataProp) model.getProperty(key);
        ListShowParameter list = new ListShowParameter();
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, prop, list);
        for (BeforeF7SelectListener l : edit.selectListeners) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        return Host.find(model.entityOf(prop), filters);
    }

    public List<DynamicObject> f7(String key) {
        return f7(key, -1);
    }

    /** The user opens the record a basedata field holds. */
    public void viewValue(String key, int row) {
        begin();
        focus(key, row);
        DynamicObject value = (DynamicObject) model.getValue(key);
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(value.getDataEntityType().getName());
        bill.setPkId(value.getPkValue());
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BasedataEdit edit = getControl(key);
        for (BeforeF7ViewListener l : edit.viewListeners) {
            l.beforeF7View(new BeforeF7ViewEvent(edit, bill));
        }
        showForm(bill);
    }

    public void addRow(String entry) {
        begin();
        model.createNewEntryRow(entry);
    }

    public void deleteRow(String entry, int row) {
        begin();
        model.deleteEntryRow(entry, row);
    }

    /** The user closes the last form shown, which hands back returnData to its close callback. */
    public void closeForm(Object returnData) {
        begin();
        FormShowParameter child = shownForms.get(shownForms.size() - 1);
        fire(p -> {
            if (p.getClass() == child.getCloseCallBack().getPlugin().getClass()) {
                p.closedCallBack(new ClosedCallBackEvent(this, child.getCloseCallBack().getActionId(), returnData));
            }
        });
    }

    /** The user answers the confirmation asked last. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener asked = confirm;
        confirm = null;
        confirmMessage = null;
        begin();
        fire(p -> {
            if (p.getClass() == asked.getPlugin().getClass()) {
                p.confirmCallBack(new MessageBoxClosedEvent(this, asked.getCallBackId(), result));
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * Kept in tips for reading back instead of being shown as the platform does.
     */
    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /**
     * Only recorded per key in visible; no control is hidden or shown, unlike the platform.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /**
     * Only recorded per key in enabled; no control is locked or unlocked, unlike the platform.
     */
    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /**
     * Does nothing in this stub, whereas the platform pushes the changed values to the client;
     * here what the form shows is read straight from the model and the public fields.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /**
     * Only adds the parameter to shownForms, where closeForm finds the last one; unlike the
     * platform, no form is opened.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /**
     * Only keeps the message and listener until answer() is called, and a later call replaces an
     * unanswered one; the platform shows a dialog instead.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirmMessage = message;
        confirm = listener;
    }
}
