// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.context;

/** The signed-in user; the host sets it. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
