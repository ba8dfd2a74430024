package com.zenrivo.pushapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * POSTs data as a form to an URL and hands the reply to the DataListener, if any.
 */
public class RegisterThread extends Thread {
	
	private String url;
	private HashMap<String, String> data;
	private DataListener listener;
	
	public RegisterThread(String url, HashMap<String, String> data){
		this(url, data, null);
	}
	
	public RegisterThread(String url, HashMap<String, String> data, DataListener listener){
		this.url = url;
		this.data = data;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		int code = -1;
		String reply;
		try {
			StringBuilder form = new StringBuilder();
			for(Map.Entry<String, String> entry : data.entrySet()){
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
			
			code = connection.getResponseCode();
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			reply = "";
			if(in != null){
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				reply = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
			}
		} catch (IOException e) {
			reply = e.toString();
		}
		if(listener != null){
			listener.handleData(reply, code);
		}
	}
}
