/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 按分隔符拆分字符串，去掉各项首尾空白，略过空项
     */
    public static List<String> splitString2List(String str, String separator) {
        List<String> result = new ArrayList<String>();
        if (isEmpty(str)) {
            return result;
        }
        for (String item : str.split(Pattern.quote(separator))) {
            if (item.trim().length() > 0) {
                result.add(item.trim());
            }
        }
        return result;
    }

    public static String arrayToString(String[] array, String separator) {
        return array == null ? "" : String.join(separator, array);
    }

    /**
     * 32位无分隔符的GUID
     */
    public static String getGuid32() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 文件扩展名（不含点），没有时为空串
     */
    public static String getExtension(String fileName) {
        if (isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }
}
