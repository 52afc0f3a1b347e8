package kd.scmc.ccm;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Host;
import kd.bos.host.HostView;

/** Plays the host and the user: puts records into the store and opens forms. */
public abstract class HostTest {

    @BeforeEach
    void resetHost() {
        Host.reset();
        RequestContext.get().setCurrUserId(0);
        RequestContext.get().setOrgId(0);
    }

    /** Stores a record of the entity with the fields and values given in pairs. */
    public static DynamicObject put(String entity, Object... fieldValues) {
        return Host.save(fill(Host.newObject(entity), fieldValues));
    }

    /** Adds a row to the record's entry, with the fields and values given in pairs. */
    public static DynamicObject row(DynamicObject parent, String entry, Object... fieldValues) {
        DynamicObject row = new DynamicObject(((kd.bos.entity.property.EntryProp) parent.getDynamicObjectType().getProperty(entry))._collectionItemPropertyType);
        parent.getDynamicObjectCollection(entry).add(fill(row, fieldValues));
        return parent;
    }

    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /** The values of the items a combo offers. */
    public static List<String> items(HostView view, String comboKey) {
        List<ComboItem> items = ((ComboEdit) view.getControl(comboKey)).items;
        return items == null ? new ArrayList<>() : items.stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /** Opens the form by id: the stored record with pk, or a new one when pk is null; custom parameters in pairs. */
    public static HostView open(String formId, Object pk, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return HostView.open(parameter);
    }
}
