/*
 * Keeps one Gson with default settings, built when the class loads, and routes every JSON
 * conversion through it. Gson instances can be shared between threads.
 */
package com.evtenia.wutong.zjj.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils
{
    private static Gson instance;

    static
    {
        instance = new Gson();
    }

    private GsonUtils()
    {
    }

    public static Gson getInstance()
    {
        return instance;
    }

    public static String toJson(Object src)
    {
        return instance.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException
    {
        return instance.fromJson(json, classOfT);
    }

    /**
     * Takes a Type so that generic targets, such as a list of some class, keep their element type,
     * which a Class loses to erasure.
     */
    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException
    {
        return instance.fromJson(json, typeOfT);
    }
}
