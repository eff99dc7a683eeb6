/*
 * Reads device facts from Android system services on every call, with nothing cached. Every read
 * goes through the application context taken from ZuTingApp's static instance, so
 * `ZuTingApp.onCreate` must have run first. The single instance is created on first `getInstance`
 * through the nested Holder class, which class initialization builds once.
 */
package org.solriro.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.solriro.student.ZuTingApp;

/**
 * 设备信息，每次调用时从系统读取。
 */
public final class DeviceInfoProvider {

	static final class Holder {
		static final DeviceInfoProvider instance = new DeviceInfoProvider();
	}

	public static DeviceInfoProvider getInstance() {
		return Holder.instance;
	}

	/**
	 * Looked up per call, so no context is kept here. Before ZuTingApp has set its instance, this
	 * throws NullPointerException.
	 */
	private Context context() {
		return ZuTingApp.getInstance().getApplicationContext();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private WifiInfo wifi() {
		return ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	public String getDevId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getCpu() {
		// The first supported ABI, the most preferred one, is reported; the hardware name is used
		// only if the list is empty.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.HARDWARE;
	}

	public String getIp() {
		int ip = wifi().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public String getIsp() {
		return telephony().getNetworkOperatorName();
	}

	public String getMac() {
		return wifi().getMacAddress();
	}

	public String getMobile() {
		return telephony().getLine1Number();
	}

	public String getNetwork() {
		NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network and a network that is not connected both report NONE. Types beyond
		// Wi-Fi, mobile and Ethernet report OTHER.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case ConnectivityManager.TYPE_MOBILE:
				return "MOBILE";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ETHERNET";
			default:
				return "OTHER";
		}
	}

	public long getMem() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Total RAM of the device in bytes, not the free amount.
		return info.totalMem;
	}

	public String getOs() {
		return "Android";
	}

	public String getVer() {
		return Build.VERSION.RELEASE;
	}

	public String getRes() {
		DisplayMetrics metrics = context().getResources().getDisplayMetrics();
		// Width by height in pixels for the current orientation, for example 1080x1920 in
		// portrait.
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public String getAppVer() {
		try {
			// A missing `versionName` yields null. An unknown package yields an empty string.
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

}
