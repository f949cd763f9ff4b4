/*
 * Refreshes the in-memory class lists held by ClassData from the server. When the cache already
 * has classes it first asks the server for an update flag; with an empty cache it treats the flag
 * as 1. On flag 1 it fetches joined classes and, for role 1, owned classes, storing each list
 * whose code is 0. Returns 0 when nothing is stored, 1 after the joined list, 2 after the owned
 * list; no network, an empty flag or an empty response throws CommonException.
 */
package com.evtenia.wutong.http;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.classes.ClassList;
import com.evtenia.wutong.util.ClassData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClassLoad {

    public static int load(String login, String pass,String role) throws CommonException,
            IllegalStateException, Exception {
        if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
            throw new CommonException("网络没有设置，请设置网络");
        }
        int res = 0;
        String result = "";
        HttpUtils mHttpUtils = new HttpUtils();
        // Base request parameters from RequestManager plus credentials, rebuilt before each later
        // request.
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
        nameValue.addAll(RequestManager.nameValuePairs);
        nameValue.add(new BasicNameValuePair("login", login));
        nameValue.add(new BasicNameValuePair("passwd", pass));
        //判断班级是否有新的更新，是否需要重新从网络上加载班级的数据
        String updateFlag =null;
        // Any cached class, joined or owned, means asking the server whether the lists changed.
        if(ClassData.instance().getJoinClass().size()>0 || ClassData.instance().getOwnerClass().size()>0){
        	updateFlag = mHttpUtils.requestByPost(RequestUrls.JOIN_LIST_FLAG, nameValue);
        }else {
        	//如果当前班级缓存内，没有任何班级的数据，则说明应该加载数据
        	updateFlag = "1";
		}
        
        // A flag other than 1 returns 0 with the cache untouched; only a null or empty flag
        // throws.
        if ( updateFlag != null && !updateFlag.equals("")) {
        	if("1".equals(updateFlag)){
        		nameValue.clear();
        		nameValue.addAll(RequestManager.nameValuePairs);
        		nameValue.add(new BasicNameValuePair("login", login));
        		nameValue.add(new BasicNameValuePair("passwd", pass));
        		result = mHttpUtils.requestByPost(RequestUrls.JOINED_LIST, nameValue);
        		if (result == null || result.equals("")) {
    				throw new CommonException("服务器获取数据异常");
    			}
        		ClassList jl = ModelParser.getObjectfromJson(result,
        				ClassList.class);
        		// A reply with a code other than 0 or no class list leaves the cache and res
        		// unchanged without throwing.
        		if (jl != null && ("0".equals(jl.getCode()) || jl.getCode()==0)) {
        			if (jl.getClasses() != null) {
        				ClassData.instance().setJoinClass(jl.getClasses());
        				res = 1;
        			}
        		}
        		if ("1".equals(role) && "1".equals(updateFlag)) {
        			nameValue.clear();
        			nameValue.addAll(RequestManager.nameValuePairs);
        			nameValue.add(new BasicNameValuePair("login", login));
        			nameValue.add(new BasicNameValuePair("passwd", pass));
        			result = mHttpUtils.requestByPost(RequestUrls.OWNED_LIST, nameValue);
        			if (result == null || result.equals("")) {
        				throw new CommonException("服务器获取数据异常");
        			}
        			ClassList ol = ModelParser.getObjectfromJson(result,
        					ClassList.class);
        			if (ol != null && ("0".equals(ol.getCode()) || ol.getCode()==0)) {
        				if (ol.getClasses() != null) {
        					ClassData.instance().setOwnerClass(ol.getClasses());
        					// res becomes 2 even when the joined list was not stored, so 2 does
        					// not imply the joined list was stored.
        					res = 2;
        				}
        			}
        		}
        	}
        } else {
            throw new CommonException("服务器获取数据异常");
        }
        return res;
    }
}
