// Stand-in for the maker's json library (not served by any registry): JSON text to and from objects through fastjson.
package com.lantalio.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return JSON.parseObject(text, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
