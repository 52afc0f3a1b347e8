// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.logging;

/** Logs to standard error. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return (message, t) -> System.err.println(type.getName() + ": " + message + ": " + t);
    }
}
