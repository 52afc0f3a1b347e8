// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field; kind is the metadata's field type (text, combo, int, long, decimal, amount, bool, date, basedata, itemclass, entry, id). */
public class DynamicProperty implements IDataEntityProperty, Cloneable {
    public String name;
    public String kind;
    public LocaleString displayName;
    public String alias;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public DynamicProperty clone() throws CloneNotSupportedException {
        return (DynamicProperty) super.clone();
    }
}
