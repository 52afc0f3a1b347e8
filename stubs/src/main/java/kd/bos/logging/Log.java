// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.logging;

public interface Log {
    void error(String message, Throwable t);
}
