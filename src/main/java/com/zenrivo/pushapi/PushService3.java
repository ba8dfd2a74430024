package com.zenrivo.pushapi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Push Service that runs in the background.
 * 
 * Register the service at the AndroidManifest.xml
 * <service android:name="com.zenrivo.pushapi.PushService3"/> 
 *
 */
public class PushService3 extends IntentService implements DataListener{
	
	private final static String PUSH_URL = "http://push.example/getNotification_v3.php";
	static int icon;
	private static String deviceId;
	private static String uniqueId;
	private static String appId;
	
	static String TAG = "TristitPushService3";
	static String PREF_DEVICE_ID = "DEVICE_ID";
	static String PREF_UNIQUE_ID = "UNIQUE_ID";
	static String PREF_APP_ID = "APP_ID";
	
	private static int CONTROL_TIME = 30;	//Minutes
	
	public PushService3(){
		super(PushService3.class.getSimpleName());
	}
	
	/**
	 * Static function to start the service
	 * @param ctx context of the caller activity
	 */
	public static void startService(Context ctx){
		Intent intent = new Intent(ctx, PushService3.class);
		ctx.startService(intent);
	}
	
	/**
	 * Load all necessary data.
	 * @param ctx Context
	 */
	private static void init(Context ctx){
		
		//load from shared preferences
    	SharedPreferences pref = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    	
    	//load icon
    	if(pref.contains("ZenrivoPushIcon")){	
    		icon = pref.getInt("ZenrivoPushIcon", 0);
		}
    	
    	//load the class that openapp notifications open
    	try {
    		PushActivity.appClass = Class.forName(pref.getString("ZenrivoPushClass", ""));
    	} catch (ClassNotFoundException e) {
    		//not registered yet
    	}
    	
    	//load Device data
    	if(pref.contains(PREF_DEVICE_ID)){	
			deviceId = pref.getString(PREF_DEVICE_ID, "");
		}else deviceId = "null";
		
		if(pref.contains(PREF_UNIQUE_ID)){
			uniqueId = pref.getString(PREF_UNIQUE_ID, "");
		}else uniqueId = "null";
		
		if(pref.contains(PREF_APP_ID)){
			appId = pref.getString(PREF_APP_ID, "");
		}else appId = "null";
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		init(getApplicationContext());
		checkNotification();
		scheduleNextUpdate();
	}
	
	/**
	 * Check the last notification requested for the device at the PUSH_URL.
	 */
	private void checkNotification(){
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("deviceId", uniqueId);
		data.put("uniqueId", deviceId);
		data.put("appId",appId);
		
		RegisterThread thread = new RegisterThread(PUSH_URL, data, this);
		thread.run();
	}
	
	/**
	 * Schedule next notification check.
	 */
	private void scheduleNextUpdate(){
		Intent intent = new Intent(this, this.getClass());
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The update frequency is fixed, not user configurable.
		 
		long currentTimeMillis = System.currentTimeMillis();
		long nextUpdateTimeMillis = currentTimeMillis + CONTROL_TIME * DateUtils.MINUTE_IN_MILLIS;

		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, nextUpdateTimeMillis, pendingIntent);
	
	}
	
	/**
	 * Parse the notification sent by the server and sends the notification 
	 * to the Notification Manager of android only if the notification is ready to be showed.
	 * @param notification ZenrivoNotification format parsed to a string.
	 */
	private void parseNotification(String notification){
		ZenrivoNotification tN = new ZenrivoNotification(notification);
		
		if(tN.getType() != null){
			String type = tN.getType();
			
			if(type.equalsIgnoreCase("install")){
				showInstallNotification(tN);
			}else if(type.equalsIgnoreCase("openapp")){
				openApp(tN);
			}else {
				//Default notification is to open an URL
				showURLNotification(tN);
			}
		}
				
	}
	
	/**
	 * Open App is the 'Notification Type'. The propouse is to attract the user to open de App.
	 * @param tN ZenrivoNotification parsed JSON
	 */
	private void openApp(ZenrivoNotification tN){
		if(tN.getText()!=null && tN.getTitle()!=null){
			
			Notification n = new Notification();
	    	n.flags |= Notification.FLAG_AUTO_CANCEL;
	    	n.flags |= Notification.FLAG_SHOW_LIGHTS;
	    	n.defaults = Notification.DEFAULT_ALL;
			n.icon = icon;
	    	n.when = System.currentTimeMillis(); 
	    	
	    	Intent intent = new Intent(getApplicationContext(), PushActivity.appClass);
	    	
	    	PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
	    	n.setLatestEventInfo(this, tN.getTitle(), tN.getText(), pi);
	    	
	    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1, n); 
			
		}
	}
	
	/**
	 * Notification type 'Install' will send a notification that starts the Installation service.
	 * @param tN ZenrivoNotification parsed JSON
	 */
	private void showInstallNotification(ZenrivoNotification tN){
		
		if(tN.getText()!=null && tN.getTitle()!=null && tN.getUrl()!=null){
			
			Notification n = new Notification();
	    	n.flags |= Notification.FLAG_AUTO_CANCEL;
	    	n.flags |= Notification.FLAG_SHOW_LIGHTS;
	    	n.defaults = Notification.DEFAULT_ALL;
			n.icon = icon;
	    	n.when = System.currentTimeMillis(); 
	    	
	    	Intent intent = new Intent(getApplicationContext(), Installation.class);
	    	intent.putExtra("url", tN.getUrl());
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	
	    	PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    	n.setLatestEventInfo(this, tN.getTitle(), tN.getText(), pi);
	    	
	    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1, n); 
		}
	}
	
	/**
	 * Notification type 'URLopen' will create a notification to open an URL.
	 * @param tN ZenrivoNotification parsed JSON.
	 */
	private void showURLNotification(ZenrivoNotification tN){
			
	
		if(tN.getText()!=null && tN.getTitle()!=null && tN.getUrl()!=null){
			
			Notification n = new Notification();
	    	n.flags |= Notification.FLAG_AUTO_CANCEL;
	    	n.flags |= Notification.FLAG_SHOW_LIGHTS;
	    	n.defaults = Notification.DEFAULT_ALL;
			n.icon = icon;
	    	n.when = System.currentTimeMillis(); 
	    	
	    	PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, 
	    		    Uri.parse(tN.getUrl())), 0);
	    	n.setLatestEventInfo(this, tN.getTitle(), tN.getText(), pi);
	    	
	    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1, n); 
		}
	}
	
	@Override
	public void handleData(String data, int code) {
		if(code == HttpURLConnection.HTTP_OK){
			//no error
			if(!data.equalsIgnoreCase("error")){
				parseNotification(data);
			}
		}else Log.d("Push Service Error", "Code: "+code+" - "+data);
		
	}
	

}
