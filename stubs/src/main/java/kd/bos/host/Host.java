// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** The host's data: records per entity, app parameters per app, and the code rule counter. */
public class Host {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    public static final Map<String, Map<String, Object>> PARAMETERS = new HashMap<>();
    private static long nextId = 100000;
    private static long nextNumber;

    public static void reset() {
        STORE.clear();
        PARAMETERS.clear();
        nextNumber = 0;
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Stores the record, giving it the next id when it has none. */
    public static DynamicObject save(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", nextId++);
        }
        STORE.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(obj.getPkValue(), obj);
        return obj;
    }

    public static void delete(String entity, Object pk) {
        STORE.getOrDefault(entity, new HashMap<>()).remove(pk);
    }

    /** The stored records of the entity that meet every filter; null filters are left out. */
    public static List<DynamicObject> find(String entity, List<QFilter> filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : STORE.getOrDefault(entity, new HashMap<>()).values()) {
            boolean ok = true;
            for (QFilter f : filters) {
                ok &= f == null || f.test(row);
            }
            if (ok) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static String nextNumber(String entity) {
        return String.format("%s-%06d", entity, ++nextNumber);
    }
}
