// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;

/**
 * Reads metadata/NAME.json from the class path once. A field is "kind [entity or type field][|display name[|alias]]";
 * an entry is an object of fields, with "_name" its display name and "_rows" its blank rows on a new bill.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = CACHE.get(name);
        if (type == null) {
            // The platform loads entity metadata from its own metadata store; this stub reads only
            // JSON resources on the class path, so an entity with no metadata/NAME.json file
            // throws here.
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + name);
                }
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                JSONObject json = JSON.parseObject(text, Feature.OrderedField);
                type = new MainEntityType();
                fill(type, name, json.getString("title"), json.getJSONObject("fields"));
                type.plugins = or(json.getObject("plugins", new TypeReference<List<String>>() {}), type.plugins);
                type.controls = or(json.getObject("controls", new TypeReference<Map<String, String>>() {}), type.controls);
                type.operations = or(json.getObject("operations", new TypeReference<List<Map<String, Object>>>() {}), type.operations);
                type.app = json.getString("app");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            CACHE.put(name, type);
        }
        return type;
    }

    private static <T> T or(T value, T fallback) {
        return value == null ? fallback : value;
    }

    public static List<Map<String, Object>> getDataEntityOperate(String name) {
        return getDataEntityType(name).operations;
    }

    private static void fill(DynamicObjectType type, String name, String title, JSONObject fields) {
        type.name = name;
        type.displayName = new LocaleString(title == null ? name : title);
        DynamicProperty id = new DynamicProperty();
        id.name = "id";
        id.kind = "id";
        id.displayName = new LocaleString("ID");
        type.getProperties().add(id);
        for (Map.Entry<String, Object> field : fields == null ? new JSONObject().entrySet() : fields.entrySet()) {
            if (field.getKey().startsWith("_")) {
                continue;
            }
            DynamicProperty prop;
            String[] spec;
            if (field.getValue() instanceof JSONObject) {
                JSONObject entry = (JSONObject) field.getValue();
                EntryProp entryProp = new EntryProp();
                entryProp._collectionItemPropertyType = new DynamicObjectType();
                fill(entryProp._collectionItemPropertyType, field.getKey(), entry.getString("_name"), entry);
                entryProp.rows = entry.getIntValue("_rows");
                prop = entryProp;
                spec = new String[] {"entry", entry.getString("_name")};
            } else {
                spec = field.getValue().toString().split("\\|");
                String[] kind = spec[0].split(" ");
                if ("date".equals(kind[0])) {
                    prop = new DateTimeProp();
                } else if ("amount".equals(kind[0])) {
                    prop = new AmountProp();
                } else if ("basedata".equals(kind[0]) || "itemclass".equals(kind[0])) {
                    BasedataProp basedata = new BasedataProp();
                    if ("basedata".equals(kind[0])) {
                        basedata.baseEntityId = kind[1];
                    } else {
                        basedata.typeField = kind[1];
                    }
                    prop = basedata;
                } else {
                    prop = new DynamicProperty();
                }
            }
            prop.name = field.getKey();
            prop.kind = spec[0].split(" ")[0];
            prop.displayName = new LocaleString(spec.length > 1 && spec[1] != null ? spec[1] : field.getKey());
            prop.alias = spec.length > 2 ? spec[2] : null;
            type.getProperties().add(prop);
        }
    }
}
