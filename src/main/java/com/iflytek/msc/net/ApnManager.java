/*
 * Works out which mobile access point type the device uses. The constructor reads the SIM operator
 * code once through TelephonyHelper and maps its network-code digits to a carrier held in
 * operatorType. getApnType then queries the system's preferred APN row, copies its columns into an
 * ApnInfo, and matches the APN name against that carrier's proxy prefixes; for one carrier it also
 * checks the user name. A missing row, an unrecognised carrier or any failure yields ApnType.wifi.
 */
package com.iflytek.msc.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 管理Android的移动网络接入点信息 <BR>
 * 可以帮助获取移动网络接入点类型
 */
public final class ApnManager {

	/**
	 * 系统代理设置中，
	 * 
	 * 以下是APN类型
	 */
	public enum ApnType {
		/** 未知:非移动网络 **/
		wifi,

		/**
		 * 中国移动代理上网
		 */
		cmwap,
		/**
		 * 中国电信代理上网
		 */
		ctwap,
		/**
		 * 中国联通代理上网
		 */
		uniwap,
		/**
		 * 中国移动直接上网
		 */
		cmnet,

		/**
		 * 中国联通直接上网
		 */
		uninet,
		/**
		 * 中国电信直接上网
		 */
		ctnet
	}

	/**
	 * Apn信息
	 */
	public final class ApnInfo {
		public ApnInfo() {

		}

		/**
		 * Fields start as null or -1 and keep those values when getApnType finds no matching
		 * column.
		 */
		private String name = null;
		private String apn = null;
		private int id = -1;
		private String proxy = null;
		private String port = null;
		private String user = null;
		private String password = null;
		private String mmsc = null;

		public final String getApn() {
			return apn;
		}

		public final void setId(int id) {
			this.id = id;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final String getUser() {
			return user;
		}

		public final void setApn(String apn) {
			this.apn = apn;
		}

		public final void setProxy(String proxy) {
			this.proxy = proxy;
		}

		public final void setPort(String port) {
			this.port = port;
		}

		public final void setUser(String user) {
			this.user = user;
		}

		public final void setPassword(String password) {
			this.password = password;
		}

	}

	/**
	 * Content URI of the preferred APN entry; getApnType reads only the first row it returns.
	 */
	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	private Context context;
	private TelephonyHelper.OperatorType operatorType;

	/**
	 * 创建一个APN信息管理类
	 * 
	 * @param context
	 *            上下文
	 */
	public ApnManager(Context context) throws Exception {
		this.context = context;
		String simOperator = new TelephonyHelper(this.context).getSimOperator();
		// SIM运营商编码的第4、5位为移动网络码
		String networkCode = null;
		// Characters 4 and 5 are taken only when the code has at least five characters, e.g.
		// "46001" gives "01" and China_Unicom. A null or shorter code leaves the carrier Unknown,
		// and the first three digits are never compared.
		if (simOperator != null && simOperator.length() >= 5) {
			networkCode = simOperator.substring(3, 5);
		}
		TelephonyHelper.OperatorType type;
		if (networkCode != null) {
			if (networkCode.equals("00") || networkCode.equals("02")) {
				type = TelephonyHelper.OperatorType.China_Mobile;
			} else if (networkCode.equals("01")) {
				type = TelephonyHelper.OperatorType.China_Unicom;
			} else if (networkCode.equals("03") || networkCode.equals("05")) {
				type = TelephonyHelper.OperatorType.China_Telecom;
			} else {
				type = TelephonyHelper.OperatorType.Unknown;
			}
		} else {
			type = TelephonyHelper.OperatorType.Unknown;
		}
		this.operatorType = type;
	}

	/**
	 * 获取移动网络接入点类型
	 * 
	 * @return 移动网络接入点类型
	 */
	public final ApnType getApnType() throws Exception {
		try {
			ApnInfo apnInfo = null;
			Cursor cursor = context.getContentResolver().query(
					PREFERRED_APN_URI, null, null, null, null);

			// A null or empty cursor leaves apnInfo null, so the method falls through to wifi; the
			// cursor is closed on both branches.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int columnIdIndex = cursor.getColumnIndex("_id");
				int columnNameIndex = cursor.getColumnIndex("name");
				int columnApnIndex = cursor.getColumnIndex("apn");
				int columnProxyIndex = cursor.getColumnIndex("proxy");
				int columnPortIndex = cursor.getColumnIndex("port");
				int columnUserIndex = cursor.getColumnIndex("user");
				int columnPasswordIndex = cursor.getColumnIndex("password");

				apnInfo = new ApnInfo();
				// Columns are copied only when present, since getColumnIndex returns -1 otherwise.
				// An absent apn column leaves apn null, so startsWith below throws and the catch
				// turns that into wifi.
				if (columnIdIndex != -1)
					apnInfo.setId(cursor.getShort(columnIdIndex));
				if (columnNameIndex != -1)
					apnInfo.setName(cursor.getString(columnNameIndex));
				if (columnApnIndex != -1)
					apnInfo.setApn(cursor.getString(columnApnIndex));
				if (columnProxyIndex != -1)
					apnInfo.setProxy(cursor.getString(columnProxyIndex));
				if (columnPortIndex != -1)
					apnInfo.setPort(cursor.getString(columnPortIndex));
				if (columnUserIndex != -1)
					apnInfo.setUser(cursor.getString(columnUserIndex));
				if (columnPasswordIndex != -1)
					apnInfo.setPassword(cursor.getString(columnPasswordIndex));
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}

			if (apnInfo != null) {
				String apn = apnInfo.getApn();
				String user = apnInfo.getUser();

				// Unknown goes to default and ends at wifi. For China_Mobile, "cmwap..." gives
				// cmwap and any other name gives cmnet. Unicom treats "uniwap", "3gwap" and
				// "cmwap" prefixes as proxy. Telecom also checks a non-null user column.
				switch (operatorType) {
				case China_Mobile:
					return (apn.startsWith("cmwap") ? ApnType.cmwap
							: ApnType.cmnet);
				case China_Unicom:
					return (apn.startsWith("uniwap")
							|| apn.startsWith("3gwap") || apn
							.startsWith("cmwap") ? ApnType.uniwap
							: ApnType.uninet);
				case China_Telecom:
					return ((apn.startsWith("ctwap") || (user != null && user
							.startsWith("ctwap"))) ? ApnType.ctwap
							: ApnType.ctnet);
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any failure counts as no mobile access point.
		}
		return ApnType.wifi;
	}

}
