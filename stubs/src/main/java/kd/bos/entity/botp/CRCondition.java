// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;

/** What the condition and formula dialogs return, as JSON. */
public class CRCondition {
    public FilterCondition filterCondition;
    public String expression;
    public LocaleString description = new LocaleString();
    public LocaleString localeExprTran = new LocaleString();

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public String getExpression() {
        return expression;
    }

    public LocaleString getDescription() {
        return description;
    }

    public LocaleString getLocaleExprTran() {
        return localeExprTran;
    }
}
