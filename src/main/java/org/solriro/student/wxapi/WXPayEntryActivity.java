/*
 * Receives WeChat payment messages delivered to this activity and passes each intent to the shared
 * WeChat API from PaymentRouter. That API then calls onReq or onResp on this activity. Pay
 * requests and pay responses go to the payment object that PaymentRouter returns for their
 * extData. The activity finishes itself after every onReq or onResp, whether the message was a
 * payment one or not.
 */
package org.solriro.student.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.solriro.pay.PaymentRouter;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentRouter.getInstance().getWxApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the reused activity handles the
		// latest message instead of the one it was created with.
		setIntent(intent);
		PaymentRouter.getInstance().getWxApi().handleIntent(getIntent(), this);
	}

    @Override
    public void onReq(BaseReq req) {
		if (req instanceof PayReq) {
			PayReq payReq = (PayReq) req;
			// extData selects which payment gets the event; requests of other types are not
			// forwarded.
			PaymentRouter.getInstance().getPayment(payReq.extData).getWxEventHandler().onReq(req);
		}
		finish();
    }

    @Override
    public void onResp(BaseResp resp) {
		if (resp instanceof PayResp) {
			PayResp payResp = (PayResp) resp;
			// Same routing as onReq: the response's extData picks the payment whose handler sees
			// the result.
			PaymentRouter.getInstance().getPayment(payResp.extData).getWxEventHandler().onResp(resp);
		}
		finish();
    }
}
