// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

/** Flat rows of the selected fields; a reference comes as its id. */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectType type = new DynamicObjectType();
        type.name = entity;
        List<String> fields = Arrays.asList(selectFields.split("\\s*,\\s*"));
        for (String field : fields) {
            DynamicProperty p = new DynamicProperty();
            p.name = field;
            p.displayName = new LocaleString(field);
            type.getProperties().add(p);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject obj : Host.find(entity, filters == null ? Collections.emptyList() : Arrays.asList(filters))) {
            DynamicObject row = new DynamicObject(type);
            for (String field : fields) {
                Object v = obj.get(field);
                row.set(field, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }
}
