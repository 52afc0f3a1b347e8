// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.dataentity.resource;

/** This host has one language: the text given is the text shown. */
public class ResManager {
    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
