// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a field or dotted path: =, <>, <, <=, >, >=, in, not in, joined by and. A reference compares by its id. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Whether the record meets this condition and every one joined to it. */
    public boolean test(DynamicObject row) {
        Object v = key(row.get(property));
        boolean ok;
        switch (cp) {
            case "=":
                ok = same(v, value);
                break;
            case "<>":
                ok = !same(v, value);
                break;
            case "in":
            case "not in":
                boolean found = false;
                for (Object item : (Collection<?>) value) {
                    found |= same(v, item);
                }
                ok = found == "in".equals(cp);
                break;
            // Any other operator lands here and is read only by its <, > and = characters, so a
            // "like" filter never matches in this stub, while the platform's QFilter matches it as
            // a text pattern.
            default:
                int c = v == null || value == null ? 0 : compare(v, key(value));
                ok = v != null && value != null && (cp.contains("<") && c < 0 || cp.contains(">") && c > 0 || cp.contains("=") && c == 0);
        }
        for (QFilter f : ands) {
            ok &= f.test(row);
        }
        return ok;
    }

    private static Object key(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static boolean same(Object a, Object b) {
        a = key(a);
        b = key(b);
        return a != null && b != null && !(a instanceof Date) && (a instanceof Number || b instanceof Number) ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return ((Comparable) a).compareTo(b);
    }
}
