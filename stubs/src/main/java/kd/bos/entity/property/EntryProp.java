// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entry; rows is how many blank rows a new bill starts with. */
public class EntryProp extends DynamicProperty {
    public DynamicObjectType _collectionItemPropertyType;
    public int rows;
}
