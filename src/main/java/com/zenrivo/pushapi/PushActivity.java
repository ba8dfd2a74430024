package com.zenrivo.pushapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

public class PushActivity {

	private static final String URL = "http://push.example/register_v3.php";
	
	public static Class appClass; 
	
	/**
	 * Function to check the service status and to start the push service if its not running. 
	 * This function must be called at the useful activity.
	 * 
	 * @param context
	 */
	public static void startIfNotStarted(Context context){
		
		long start = System.currentTimeMillis();
		
		boolean isRunning = false;

	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.zenrivo.pushapi.PushService3".equals(service.service.getClassName())) {
	            isRunning = true;
	        }
	    }
	    
	    if(!isRunning){
	    	PushService3.startService(context);
	    }
	    long end = System.currentTimeMillis();
	    
	    Log.d("START IF NOT STARTED", (end-start)+" take");
	}
	
	/**
	 * User must be register to receive push notifications. 
	 * Here the device is registered at the push service in order to
	 * receive the most updated push notifications.
	 * 
	 * @param context The context of the Activity.
	 * @param iconID Notification icon ID.
	 * @param appID The app id.
	 */
	public static void register(final Context context, final int iconID, final String appID){
		
		appClass = context.getClass();
		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				PushService3.icon = iconID;
				
				SharedPreferences pref = context.getSharedPreferences(PushService3.TAG, Context.MODE_PRIVATE);
				
				if(!pref.contains("ZenrivoPushIcon")){
					pref.edit().putInt("ZenrivoPushIcon", PushService3.icon).commit();
				}
				pref.edit().putString("ZenrivoPushClass", context.getClass().getName()).commit();
	            
	            if(pref.contains(PushService3.PREF_DEVICE_ID) && pref.contains(PushService3.PREF_UNIQUE_ID) && pref.contains(PushService3.PREF_APP_ID)){
	            	//Already registered
	            	pref.getString(PushService3.PREF_DEVICE_ID, "");
		
				}else{
					
					//New register
					
					//retrieve imei
					TelephonyManager teleManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
					String imei = teleManager.getDeviceId(); //GET MAC just in case because imei can not be received by the phone due to problems.
					WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					String macAddr = wifiInf.getMacAddress();
					if(imei==null){
						imei = macAddr+"";
					}else imei = imei+"";
					
					//Generate deviceID
					SharedPreferences.Editor editor = pref.edit();
					
					String mDeviceID = System.currentTimeMillis()+""+(int)(Math.random()*50);
					
					editor.putString(PushService3.PREF_DEVICE_ID, mDeviceID);
					editor.putString(PushService3.PREF_UNIQUE_ID, imei);
					editor.putString(PushService3.PREF_APP_ID, appID);
					editor.commit();
					
					String operator = teleManager.getNetworkOperatorName()+"";
					String country = teleManager.getNetworkCountryIso()+"";
					String gsm = teleManager.getLine1Number()+""; //might be "-";
					
					String email = "-";
					
					if(appID==null){
						throw new NullPointerException("You should set an app ID");
					}
					
					HashMap<String, String> postData = new HashMap<String, String>();
					postData.put("deviceId", mDeviceID);
					postData.put("gsm", gsm);
					postData.put("email", email);
					postData.put("operator", operator);
					postData.put("country", country);
					postData.put("appId", appID);
					postData.put("imei", imei);
					
					Log.d("PUSH CLIENT ",imei);
					
					RegisterThread th = new RegisterThread(URL, postData);
					th.setPriority(Thread.MIN_PRIORITY);
					th.start();
					
				}
			
				startIfNotStarted(context);
			}
		});
		
		th.start();
		
		
	}
}
