/*
 * Stand-in for the Alipay SDK and its app (billing: neither can be had here). pay() answers the
 * way the SDK does, as a result string of key={value} pairs joined by ';' (resultStatus, result,
 * memo): unpaid, user cancelled (6001). Only a test's own call to answerNextPaid() makes the next
 * answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean nextPaid = false;

    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored here, whereas the SDK uses it to show a loading indicator.
     */
    public String pay(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        if (paid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={user cancelled}";
    }
}
