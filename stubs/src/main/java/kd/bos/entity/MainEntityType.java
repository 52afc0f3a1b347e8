// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity or form read from metadata/NAME.json: its fields, plug-in classes, extra controls, operations and, for an app's parameter form, the app. */
public class MainEntityType extends DynamicObjectType {
    public String app;
    public List<String> plugins = new ArrayList<>();
    public Map<String, String> controls = new HashMap<>();
    public List<Map<String, Object>> operations = new ArrayList<>();
}
