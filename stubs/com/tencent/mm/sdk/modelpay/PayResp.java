/*
 * Stand-in for the WeChat SDK's payment response (type 5): errCode 0 paid, -1 error, -2 user
 * cancelled; extData is the request's, echoed.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
