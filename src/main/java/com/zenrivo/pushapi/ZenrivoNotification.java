package com.zenrivo.pushapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification as the push server sends it: {"type", "title", "text", "url"} in JSON.
 */
public class ZenrivoNotification {
	
	private JSONObject json;
	
	public ZenrivoNotification(String notification){
		try {
			json = new JSONObject(notification);
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}
	
	public String getType(){
		return get("type");
	}
	
	public String getTitle(){
		return get("title");
	}
	
	public String getText(){
		return get("text");
	}
	
	public String getUrl(){
		return get("url");
	}
	
	private String get(String name){
		return json.isNull(name) ? null : json.optString(name);
	}
}
