/*
 * Runs an Alipay payment on a worker thread and reports the outcome through a PayCallback: the
 * thread blocks in PayTask.pay, then posts the raw result to a handler that picks one callback
 * method.
 */
package org.solriro.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import org.solriro.util.ActivityStack;

public final class AlipayPay {

	private PayCallback callback = null;
	
	public AlipayPay(PayCallback callback){
		this.callback = callback;
	}
	
	public final void pay(final String orderInfo){
		Runnable payRunnable = new Runnable() {
			@Override
			public final void run() {
				Activity topActivity = ActivityStack.getInstance().topActivity();
				PayTask alipay = new PayTask(topActivity);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
	 * this object, and the callbacks run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// "9000" maps to onSuccess and "8000" to onFailure; any other status, even null,
				// goes to onCancel.
				if (TextUtils.equals(resultStatus, "9000")) {
					callback.onSuccess(payResult.getResult());
				} else if (TextUtils.equals(resultStatus, "8000")) {
					callback.onFailure(payResult.getResult());
				} else {
					callback.onCancel(payResult.getResult());
				}
				break;
			default:
				break;
			}
		};
	};

}
