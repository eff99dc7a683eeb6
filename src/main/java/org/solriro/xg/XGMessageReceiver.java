/*
 * Receives XG push events. Each shown notification is rebroadcast to the app with its custom
 * content. Text messages that carry custom JSON are parsed, stored under the current PushManager
 * uuid and passed to every registered MessageCallback. The remaining results are only logged. A
 * parsed message is delivered to the listeners even when saving it fails, but a message whose JSON
 * fails to parse is neither stored nor delivered.
 */
package org.solriro.xg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.solriro.bean.XGCustomMessageData;
import org.solriro.bean.XGNotificationData;
import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotificationData xgdata = new XGNotificationData();
		xgdata.setMsg_id(notifiShowedRlt.getMsgId());
		xgdata.setTitle(notifiShowedRlt.getTitle());
		xgdata.setContent(notifiShowedRlt.getContent());
		xgdata.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		xgdata.setActivity(notifiShowedRlt.getActivity());
		xgdata.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));

        // The raw custom content string is passed unparsed under the customContent extra of this
        // broadcast.
        Intent intent = new Intent("com.istudy.zuting.XG_NOTIFICATION");
        intent.putExtra("customContent", notifiShowedRlt.getCustomContent());
        context.sendBroadcast(intent);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// errorCode 0 is logged as success; any other value is logged together with the code.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 is logged as opened and 2 as cleared; any other type leaves the text
		// empty.
		if (message.getActionType() == 0L) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			text = "通知被清除 :" + message;
		}
		String customContent = message.getCustomContent();
		// Only non-empty custom content is parsed. A missing or null "key" skips the log, and
		// malformed JSON is printed and otherwise ignored.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d("TPushReceiver", "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("TPushReceiver", text);
	}
	
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d("TPushReceiver", text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		String json = message.getCustomContent();
		// isEmpty treats null and "" alike, so a message without custom content is only logged.
		if (!StringUtils.isEmpty(json)) {
			ObjectMapper mapper = new ObjectMapper();
			XGCustomMessageData customMessage = null;
			try {
				// Jackson maps the JSON onto XGCustomMessageData; on IOException customMessage
				// stays null and the message goes no further.
				customMessage = mapper.readValue(json, XGCustomMessageData.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (customMessage != null) {
				// Tags the message with the uuid current when it arrives, which is null if setUuid
				// has not been called.
				customMessage.setUuid(PushManager.getInstance().getUuid());
				try {
					// createOrUpdate inserts a new row, or updates the row when its id already
					// exists, so a repeated id replaces that row.
					XGMessageDao.getInstance().getDao().createOrUpdate(customMessage);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Iterates the copy from getListeners, so a callback may remove itself; each
				// callback gets the raw JSON, not the parsed object.
				for (MessageCallback callback : PushManager.getInstance().getListeners()) {
					callback.onMessage(json);
				}
			}
		}
		Log.d("TPushReceiver", text);
	}
}
