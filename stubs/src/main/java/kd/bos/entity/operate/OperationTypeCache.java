// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.operate;

import java.util.Arrays;
import java.util.List;

/** Operation types that act on the form alone; every other type acts on the entity's data. */
public class OperationTypeCache {
    private static final List<String> FORM_OPERATIONS = Arrays.asList("new", "refresh", "donothing", "exit");

    public static boolean isEntityOperation(String type) {
        return type != null && !FORM_OPERATIONS.contains(type);
    }
}
