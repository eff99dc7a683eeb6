/*
 * Drives one WeChat payment and turns its result into a PayCallback call. The constructor
 * registers the object in PaymentRouter under its trade id. pay sends a PayReq through the shared
 * IWXAPI, or shows a toast and deregisters when WeChat is missing, too old or refuses the request.
 * The handler from getWxEventHandler calls back for result codes 0, -1 and -2 and then
 * deregisters.
 */
package org.solriro.pay;

import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.solriro.student.ZuTingApp;
import org.json.JSONObject;

public final class WechatPay {

	/**
	 * Construction time in milliseconds as a decimal string; it is the router key and is copied
	 * into the request's extData.
	 */
	private String tradeId = System.currentTimeMillis()+"";
	
	private IWXAPIEventHandler wxEventHandler;
	
	public WechatPay(final PayCallback callback){
		wxEventHandler = new IWXAPIEventHandler() {
			@Override
			public final void onReq(BaseReq req) {
			}
			@Override
			public final void onResp(BaseResp resp) {
				// 5: 支付结果回调
				if(resp.getType()==5) {
					// Responses of another type, or with a code other than 0, -1 and -2, neither
					// call the callback nor remove the entry.
					switch(resp.errCode) {
						case 0:// 支付成功
							callback.onSuccess("");
							PaymentRouter.getInstance().removePayment(tradeId);
							break;
						case -1:// 错误
							callback.onCancel("");
							PaymentRouter.getInstance().removePayment(tradeId);
							break;
						case -2:// 用户取消
							callback.onCancel("用户取消支付");
							PaymentRouter.getInstance().removePayment(tradeId);
							break;
						default:
							break;
					}
				}
			}
		};
		PaymentRouter.getInstance().addPayment(this);
	}
	
	public final void pay(JSONObject order) {
		if (!PaymentRouter.getInstance().getWxApi().isWXAppInstalled()) {
			Toast.makeText(ZuTingApp.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			PaymentRouter.getInstance().removePayment(tradeId);
			return;
		}
		PayReq req = new PayReq();
		req.appId = "";
		// optString returns a default instead of throwing, so missing order fields do not abort
		// the request.
		req.partnerId = order.optString("partnerid");
		req.prepayId = order.optString("prepayid");
		req.packageValue = order.optString("package");
		req.nonceStr = order.optString("noncestr");
		req.timeStamp = order.optString("timestamp");
		req.sign = order.optString("sign");
		req.extData = tradeId;
		// 微信客户端支持支付所需的最低 API 版本
		if(PaymentRouter.getInstance().getWxApi().getWXAppSupportAPI() < 570425345) {
			Toast.makeText(ZuTingApp.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			PaymentRouter.getInstance().removePayment(tradeId);
			return;
		}
		// After a successful send the entry stays registered until onResp handles the result.
		boolean success = PaymentRouter.getInstance().getWxApi().sendReq(req);
		if(!success) {
			Toast.makeText(ZuTingApp.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT).show();
			PaymentRouter.getInstance().removePayment(tradeId);
		}
	}


	public final IWXAPIEventHandler getWxEventHandler() {
		return wxEventHandler;
	}

	public final String getTradeId() {
		return tradeId;
	}
	
}
