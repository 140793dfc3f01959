/*
 * Parses and writes JSON through one shared Gson instance.
 */
package com.cn.ralravex.module.host.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> List<T> listFromJson(String json, Class<T> type) {
        // Builds the List<T> type at run time, since Class<T> alone would leave Gson returning
        // maps as the elements.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
