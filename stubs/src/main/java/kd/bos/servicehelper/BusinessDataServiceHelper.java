// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

/** Whole stored records, whatever fields are selected. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Host.find(entity, Arrays.asList(filters)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        List<DynamicObject> rows = Host.find(entity, Arrays.asList(filters));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
