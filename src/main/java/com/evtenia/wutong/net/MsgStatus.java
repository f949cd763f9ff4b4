/*
 * Extracts the integer code field from a server JSON reply; malformed JSON or a missing code also
 * gives 0, so a returned 0 can mean either.
 */
package com.evtenia.wutong.net;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgStatus{

	/**
	 * 从json中获取状态码，解析失败时返回0
	 */
	public static int getMsgCode(String jsonStr){
		try{
			JSONObject jo = new JSONObject(jsonStr);
			return jo.getInt("code");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return 0;
	}
	
}
