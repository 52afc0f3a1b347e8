// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.host;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/** A form's data. setValue raises propertyChanged outside beginInit/endInit; a basedata field set by id loads the record. */
public class HostModel implements IBillModel {
    private final HostView view;
    private final DynamicObjectType type;
    DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;
    public boolean dataChanged;

    HostModel(HostView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
    }

    /** The entry that holds the field, or null for a header field. */
    EntryProp entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p)._collectionItemPropertyType.getProperty(key) != null) {
                return (EntryProp) p;
            }
        }
        return null;
    }

    private DynamicObject holder(String key, int row) {
        EntryProp entry = entryOf(key);
        if (entry == null) {
            return data;
        }
        List<DynamicObject> rows = getEntryEntity(entry.getName());
        int index = row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row;
        return index < 0 || index >= rows.size() ? null : rows.get(index);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        IDataEntityProperty prop = holder.getDynamicObjectType().getProperty(key);
        Object newValue = prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)
                ? load((BasedataProp) prop, "id", value) : value;
        Object old = holder.get(key);
        holder.set(key, newValue);
        if (init == 0 && !Objects.equals(old, newValue)) {
            dataChanged = true;
            view.fire(p -> p.propertyChanged(new PropertyChangedArgs(prop, new ChangeData[] {new ChangeData(old, newValue)})));
        }
    }

    /** The entity a basedata field points at; an itemclass field's entity is named by its type field on the header. */
    String entityOf(BasedataProp prop) {
        return prop.typeField == null ? prop.baseEntityId : data.getString(prop.typeField);
    }

    /** The record of the field's entity whose field has the value. */
    DynamicObject load(BasedataProp prop, String field, Object value) {
        String entity = entityOf(prop);
        List<DynamicObject> found = entity == null ? Collections.emptyList() : Host.find(entity, Collections.singletonList(new QFilter(field, "=", value)));
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryRowCount(entry);
        int row = currentRows.getOrDefault(entry, 0);
        return row < size ? row : size - 1;
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public int createNewEntryRow(String entry) {
        return batchCreateNewEntryRow(entry, 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        EntryProp prop = (EntryProp) type.getProperty(entry);
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            rows.add(new DynamicObject(prop._collectionItemPropertyType));
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i]);
        }
        setEntryCurrentRowIndex(entry, rows.size() - 1);
        if (init == 0) {
            view.fire(p -> p.afterAddRow(new AfterAddRowEventArgs(prop, added)));
        }
        return indexes;
    }

    /** The user deletes a row. */
    public void deleteEntryRow(String entry, int row) {
        getEntryEntity(entry).remove(row);
        view.fire(p -> p.afterDeleteRow(new AfterDeleteRowEventArgs((EntryProp) type.getProperty(entry))));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        // The includeEntries flag is ignored in this stub, which returns the same object either
        // way; on the platform, passing true asks for the entry rows to be loaded with the header.
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        EntryProp entry = entryOf(key);
        return (entry == null ? type : entry._collectionItemPropertyType).getProperty(key);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
