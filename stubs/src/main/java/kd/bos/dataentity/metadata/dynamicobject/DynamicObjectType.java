// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements Cloneable {
    public String name;
    public LocaleString displayName;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equals(name)) {
                return (DynamicProperty) p;
            }
        }
        return null;
    }

    /** A deep copy: changing a field of the copy, or of one of its entries, leaves this type as it is. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty p : properties) {
            DynamicProperty prop = ((DynamicProperty) p).clone();
            if (prop instanceof EntryProp) {
                ((EntryProp) prop)._collectionItemPropertyType = (DynamicObjectType) ((EntryProp) prop)._collectionItemPropertyType.clone();
            }
            copy.properties.add(prop);
        }
        return copy;
    }
}
