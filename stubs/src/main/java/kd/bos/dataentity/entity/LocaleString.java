// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/** Text per locale; this host speaks zh_CN. */
public class LocaleString extends HashMap<String, String> {
    private static final String LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(LOCALE, value);
    }

    public static LocaleString fromMap(Map<String, Object> map) {
        LocaleString s = new LocaleString();
        map.forEach((k, v) -> s.put(k, v == null ? null : v.toString()));
        return s;
    }

    public String getLocaleValue() {
        return containsKey(LOCALE) || isEmpty() ? get(LOCALE) : values().iterator().next();
    }
}
