/*
 * Process-wide registry of pending WeChat payments keyed by trade id, plus the shared IWXAPI.
 * WechatPay registers itself on construction and removes itself once a result arrives or sending
 * fails.
 */
package org.solriro.pay;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.solriro.student.ZuTingApp;

public final class PaymentRouter {

	private Map<String, WechatPay> payments = new HashMap<String, WechatPay>();
	
	private IWXAPI wxApi;
	
	public PaymentRouter(){
		wxApi = WXAPIFactory.createWXAPI(ZuTingApp.getInstance().getApplicationContext(), "");
		wxApi.registerApp("");
	}
	
	public final static PaymentRouter getInstance(){
		return InstanceHolder.instance;
	}
	
	public final String addPayment(WechatPay wechatPay){
		String tradeId = wechatPay.getTradeId();
		payments.put(tradeId, wechatPay);
		return tradeId;
	}
	
	public final WechatPay getPayment(String tradeId){
		return payments.get(tradeId);
	}
	
	public final void removePayment(String tradeId){
		// Removes through the iterator, because removing from the map during the loop would throw
		// ConcurrentModificationException; an unknown id changes nothing.
		for (Iterator<Map.Entry<String, WechatPay>> iterator = payments.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, WechatPay> entry = iterator.next();
			String key = entry.getKey();
			if(key.equals(tradeId)){
				iterator.remove();
			}
		}
	}
	
	public final IWXAPI getWxApi() {
		return wxApi;
	}

	/**
	 * Holder idiom: the singleton is built on the first getInstance call, once, by class
	 * initialization.
	 */
	static final class InstanceHolder{  
        static PaymentRouter instance = new PaymentRouter();  
    } 

}
