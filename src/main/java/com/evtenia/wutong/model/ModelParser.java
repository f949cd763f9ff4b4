/*
 * Converts between JSON text and model objects through one Gson instance built with default
 * settings and shared by all calls.
 */
package com.evtenia.wutong.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.evtenia.wutong.exception.CommonException;

public class ModelParser {

	private static GsonBuilder builder = new GsonBuilder();
	private static Gson gson = builder.create();

	/***
	 * 使用gson将json数据转换为具体的对应的Java对象
	 * 
	 * @param jsonStr
	 *            json数据,是某个类序列化后的结果
	 * @return 将json还原为具体的Java对象T
	 * @throws JsonSyntaxException
	 * @throws CommonException
	 */
	public static <T> T getObjectfromJson(String jsonStr, Class<T> classType)
			throws JsonSyntaxException, CommonException {
		
		// Text must start with an opening brace followed by a quote, so "[1]", "{}" or text with
		// leading whitespace throws CommonException before Gson runs.
		if (!jsonStr.startsWith("{\"")){// 返回的不是json数据
			throw new CommonException("数据解析异常");
		}
			
		T obj = gson.fromJson(jsonStr, classType);
		return obj;
	}
	
	public static String getStringfromObject(Object obj){
		return gson.toJson(obj);
	}
}
