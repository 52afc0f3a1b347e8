// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    /** The script by field keys, then the same condition read out with the fields' display names. */
    public String[] buildFilterScript() {
        List<String> script = new ArrayList<>();
        List<String> text = new ArrayList<>();
        for (Map<String, Object> row : condition.filterRow) {
            String field = (String) row.get("fieldName");
            String tail = " " + row.get("compareType") + " ";
            script.add(field + tail + "'" + row.get("value") + "'");
            String[] path = field.split("\\.");
            String name = type.getProperty(path[0]).getDisplayName().getLocaleValue();
            if (path.length > 1) {
                name += "." + ((EntryProp) type.getProperty(path[0]))._collectionItemPropertyType.getProperty(path[1]).getDisplayName().getLocaleValue();
            }
            text.add(name + tail + row.get("value"));
        }
        return new String[] {String.join(" AND ", script), String.join(" 并且 ", text)};
    }
}
