/*
 * Turns JSON text into an instance of the given class using one shared Gson, rejecting text that
 * does not begin with an opening brace followed by a quote.
 */
package com.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class ModelParser {
	
	private static GsonBuilder builder = new GsonBuilder();
	private static Gson gson = builder.create();
	
	public static <T> T getObjectfromJson(String jsonStr,Class<T> classType) throws JsonSyntaxException, Exception{
		if(!jsonStr.startsWith("{\"")){
			throw new Exception("数据解析异常");
		}
		 T obj =gson.fromJson(jsonStr, classType);
		 return obj;
	}

}
