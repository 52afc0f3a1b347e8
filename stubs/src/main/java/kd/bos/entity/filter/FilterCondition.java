// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The condition's rows, each with fieldName ("field" or "entry.field"), compareType (=, >, ...) and value. */
public class FilterCondition {
    public List<Map<String, Object>> filterRow = new ArrayList<>();
}
