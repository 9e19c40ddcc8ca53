/*
 * Collects device and network state for a native game layer and keeps it in static fields. The
 * constructor stores the activity, caches the Android ID and runs an emulator check. Once
 * registerBatteryReceiver has run, two broadcast receivers keep batteryLevel, netLevel and netType
 * current as system broadcasts arrive, and the getters only read those cached values, so each
 * returns 0 until its broadcast has been handled. When a callback id is set, each network
 * broadcast also posts netType to that callback on the GL thread. The constructor must run before
 * any static method that uses mActivity, such as isRunOnEmulator or restartApp.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;
import com.unity3d.player.ReflectionHelper;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtil {
	/**
	 * Static and shared by all methods; only the constructor sets it, so a second instance
	 * replaces the first activity.
	 */
	private static UnityPlayerNativeActivity mActivity = null;
	/**
	 * Callback id from setNetCallback; a value of 0 or less means network changes are not
	 * forwarded.
	 */
	private static int _netCallback = 0;
	/**
	 * Filled by getImeiOrMeid and returned as is by getDeviceId; stays empty until the constructor
	 * has run.
	 */
	private static String _imei= "";
	private static int batteryLevel;
	/**
	 * Wi-Fi signal bucket from calculateSignalLevel with 3 levels, so it ranges from 0 to 2.
	 */
	private static int netLevel;
	/**
	 * 0 means not connected, 1 Wi-Fi, and 2, 3 or 4 are mobile classes chosen from the subtype in
	 * networkReceiver.
	 */
	private static int netType;
	/**
	 * Set once by the constructor; when true, getBrandModel reports "Emulator" instead of the
	 * build values.
	 */
	private static boolean _isEulator=false;

	
	/**
	 * mActivity is assigned first because getImeiOrMeid and isRunOnEmulator both read it.
	 * getBrandModel is logged before _isEulator is set, so that log always shows brand and model.
	 */
	public SystemUtil(UnityPlayerNativeActivity activity)
	{
		mActivity = activity;
		getImeiOrMeid();
        Log.d("test", "SystemUtil: "+getBrandModel());
		_isEulator=isRunOnEmulator();
        Log.d("是否在模拟器上运行","run: 222"+_isEulator);
	}

	public void destroy(){
	}
	/**
	 * matches() needs the whole string to be digits, and "*" also allows zero of them: "123" and
	 * "" give true, "12a" and null give false.
	 */
	public boolean isNumeric(String str){
        boolean result = false;
        if (str != null) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if(isNum.matches() ){
                result = true;
            }
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    public String getImeiOrMeid() {
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                String androidId = Settings.System.getString(
                        mActivity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                _imei=androidId;
                Log.d("Taylor: androidId ", androidId);
                return androidId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("jwqy imei", "getImeiOrMeid: "+_imei);
        if (_imei == null) {
            _imei = "";
        }

        return _imei;
    }


	private static BroadcastReceiver batteryReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast without a "level" extra sets the level to 0.
			batteryLevel=intent.getIntExtra("level", 0);
			System.out.print("Current battery level:"+batteryLevel);



		}

	};
	/**
	 * Handles all three registered actions in one pass. Each branch only overwrites netType or
	 * netLevel, so a value survives until a later broadcast replaces it.
	 */
	private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifistate =intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,	0);
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				// The RSSI is read before the state is checked, but it is only used when the state
				// is WIFI_STATE_ENABLED.
				int nRssi = wifiManager.getConnectionInfo().getRssi();
				switch (wifistate) {
					case WifiManager.WIFI_STATE_ENABLING:
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						netType = 1;
						netLevel = WifiManager.calculateSignalLevel(nRssi, 3);
						break;
				}
			}
			// This branch can only set netType to 1; a disconnect reported here leaves the
			// previous value in place.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected) {
						netType = 1;
					}
				}
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				Log.d("systemutil", "CONNECTIVITY_ACTION");
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				int nRssi = info.getRssi();
				// netLevel comes from the Wi-Fi RSSI even when the active network is mobile.
				netLevel = WifiManager.calculateSignalLevel(nRssi, 3);
				if (activeNetInfo != null) {// connected to the internet
					if (activeNetInfo.isConnected()) {
						if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							netType = 1;

						} else if (activeNetInfo.getType() ==ConnectivityManager.TYPE_MOBILE) {
							int nStype = activeNetInfo.getSubtype();
							TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							// Roaming lowers some classes: LTE not roaming gives 4 but LTE roaming
							// falls to the final else and gives 2. UMTS and HSDPA give 3 even when
							// roaming, while EVDO_0 roaming gives 2.
							if (nStype ==TelephonyManager.NETWORK_TYPE_LTE && !(telephonyManager.isNetworkRoaming())) {
								netType = 4;
							} else if (nStype ==TelephonyManager.NETWORK_TYPE_UMTS
									|| nStype ==TelephonyManager.NETWORK_TYPE_HSDPA
									|| (nStype ==TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
								netType = 3;
							} else if (nStype ==TelephonyManager.NETWORK_TYPE_GPRS
									|| nStype ==TelephonyManager.NETWORK_TYPE_EDGE
									|| (nStype ==TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
								netType = 2;
							} else {
								netType = 2;
							}
						}
					} else {
						netType = 0;
					}
				} else {
					netType = 0;
				}
			}

			// The Runnable reads netType when it runs on the GL thread, so a newer broadcast
			// handled before then changes the value that is sent.
			if (_netCallback > 0) {
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run()
					{
						ReflectionHelper.nativeCallLuaFunctionWithString(_netCallback, Integer.toString(netType));

					}
				});
			}
		}
	};
	public static void setNetCallback(int luaCallback) {
		_netCallback = luaCallback;
	}
	/**
	 * Registers both receivers, the battery one and the network one that listens for three
	 * actions. Call unregisterBatteryReceiver with the same context to remove them.
	 */
	public static void registerBatteryReceiver(Context context){

		IntentFilter batteryFilter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED );
		context.registerReceiver(batteryReceiver, batteryFilter,null, null);
		final IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(networkReceiver, wifiIntentFilter, null, null);
	}



	public static void unregisterBatteryReceiver(Context context){
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so only call this after registerBatteryReceiver.
		context.unregisterReceiver(batteryReceiver);
		context.unregisterReceiver(networkReceiver);
	}

	public static String getSystemInfo(){
		// Formats the values as "netLevel|batteryLevel", for example netLevel 2 and battery 85
		// give "2|85".
		return new StringBuilder().append(netLevel).append("|").append(batteryLevel).toString();
	}
	// -1：无网络  0：WAP  1：WIFI
	public static int getConnectedType(Context context) {
		// Returns the raw ConnectivityManager type, so types other than 0 and 1 can also come
		// back. The test is isAvailable, not isConnected; a null context or no active network
		// gives -1.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	public static int getBatteryNum(){
		return batteryLevel;
	}
	public static int getNetLevel(){
		return netLevel;
	}
	public static int getNetType(){
		return netType;
	}
	public static String getDeviceId(){
		Log.d("mytest", "getDeviceId: "+_imei);
		return _imei;
	}
	public static  String getSupportList(){

		// A pipe-separated list of method names in this class.
		return "getDeviceId|getBatteryNum|getNetLevel|getSystemInfo|getConnectedType" ;
	}
	public static  String getBrandModel(){
		Log.d("sdktest", "getBrandModel: ");
		if(_isEulator)
		{
			return "Emulator";
		}else
		{
			String brand = Build.BRAND;
			String model = Build.MODEL;
			// Joined with no separator, so brand "Foo" and model "X1" give "FooX1".
			return brand+model;
		}

	}
	public static  boolean isRunOnEmulator(){
			// Needs mActivity to be set, so call it only after the constructor. The callback only
			// logs the detail text that the library reports.
			return EasyProtectorLib.checkIsRunningInEmulator(mActivity, new EmulatorCheckCallback() {
				@Override
				public void findEmulator(String emulatorInfo) {
					Log.d("模拟器",emulatorInfo);
				}
			});
	}
	public static  String getPackageTime(){
	    return "1546672058";
	}

	public static void  restartApp()
    {
        // Relaunches the launcher activity in a fresh task, then ends this process.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        // Adding CLEAR_TASK to NEW_TASK removes the current task's activities, so the launcher
        // activity starts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        // Ending the process right after startActivity also drops every static field here, so the
        // relaunched app starts with fresh state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
