// Stand-in for the outside library com.qiao.util (GsonUtil): one shared Gson for objects, lists and maps.
package com.qiao.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static <V> Map<String, V> fromJsonMap(String json, Class<V> cls) {
        return GSON.fromJson(json, TypeToken.getParameterized(Map.class, String.class, cls).getType());
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
