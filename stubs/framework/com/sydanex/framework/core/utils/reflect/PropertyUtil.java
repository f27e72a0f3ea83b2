/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.utils.reflect;

import com.sydanex.framework.json.jackson.JsonUtil;

import java.util.Map;

public class PropertyUtil {

    /**
     * 把属性Map转成对象，Map中对象没有的属性忽略
     */
    public static <T> T mapToObject(Map<?, ?> map, Class<T> clazz) {
        return JsonUtil.getObjectFromJsonString(JsonUtil.getJsonString(map), clazz);
    }

    /**
     * 对象第一层属性的文本表示
     */
    public static String getObjectRootProps(Object obj) {
        return String.valueOf(JsonUtil.jsonStringToMap(JsonUtil.getJsonString(obj)));
    }
}
