// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;

import kd.bos.host.Host;

/** App parameters: a map per app. */
public class SystemParamServiceHelper {
    public static Object loadAppParameter(String appId, String key) {
        return Host.PARAMETERS.getOrDefault(appId, new HashMap<>()).get(key);
    }

    public static void saveAppParameter(String appId, String key, Object value) {
        Host.PARAMETERS.computeIfAbsent(appId, k -> new HashMap<>()).put(key, value);
    }
}
