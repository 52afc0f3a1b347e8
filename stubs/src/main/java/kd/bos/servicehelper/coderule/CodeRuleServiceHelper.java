// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

/** Numbers from one counter: ENTITY-000001, ENTITY-000002, ... */
public class CodeRuleServiceHelper {
    public static String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        return Host.nextNumber(entity);
    }
}
