// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaEngine {
    private static final Pattern NAME = Pattern.compile("'[^']*'|\"[^\"]*\"|([A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*)(\\s*\\()?");

    /** The field names an expression reads: names outside quotes that are not called as functions, each once. */
    public static String[] extractVariables(String expression) {
        Set<String> names = new LinkedHashSet<>();
        Matcher m = NAME.matcher(expression);
        while (m.find()) {
            if (m.group(1) != null && m.group(3) == null) {
                names.add(m.group(1));
            }
        }
        return names.toArray(new String[0]);
    }
}
