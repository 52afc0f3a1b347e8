/*
 * Turns import or API input into a map: a JSON object is parsed into a map, a plain map is tagged
 * with its match key, and a JSON array or ArrayList is wrapped under "sourceData"; any other
 * input, null included, gives null.
 */
package kd.scmc.ccm.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 引入及 API 数据格式处理
 */
public class BillImportHelper {
	
    public static Map<Object, Object> format4ImportAndApi(Object sourceData) {
    	 if (sourceData instanceof JSONObject) {
             return SerializationUtils.fromJsonString(sourceData.toString(), Map.class);
         } else if (sourceData instanceof Map) {
        	 Map<String,String> propMap = (Map<String, String>)sourceData;
        	 // The first of id, number and name whose value is non-null goes into importprop, in
        	 // place on the caller's map, so {id:1, number:"A"} gets "id"; with none, the map
        	 // comes back unchanged.
        	 if(propMap.get("id") != null) {
        		 propMap.put("importprop", "id"); 
        	 }else if(propMap.get("number") != null) {
        		 propMap.put("importprop", "number");
        	 }else if(propMap.get("name") != null) {
        		 propMap.put("importprop", "name");
        	 }
             return (Map)sourceData;
         } else if (sourceData instanceof JSONArray) {
             List<Object> list = new ArrayList(((JSONArray)sourceData).size());
             Map<Object, Object> propMap = new HashMap<>(((JSONArray)sourceData).size());
             JSONArray sourceArray = (JSONArray)sourceData;
             // The elements are copied into a new list, so the result does not hold the JSONArray
             // itself.
             for(int i = 0; i < sourceArray.size(); i++) {
                 Object obj = sourceArray.toArray()[i];
                 list.add(obj);
             }
             propMap.put("sourceData", list);
             return propMap;
         } else if (sourceData instanceof ArrayList) {
             Map<Object, Object> propMap = new HashMap<>(((ArrayList)sourceData).size());
             propMap.put("sourceData", sourceData);
             return propMap;
         }
         return null;
    }
}
