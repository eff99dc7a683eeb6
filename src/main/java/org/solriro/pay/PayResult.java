/*
 * Splits the raw text on ';', takes key and value around the first '=' and strips one pair of
 * outer braces. Only resultStatus and result are kept, and both stay null when absent or when the
 * text is empty.
 */
package org.solriro.pay;

import android.text.TextUtils;

/**
 * 解析支付宝的支付结果：以;连接的 key={value} 项（resultStatus、result、memo）。
 */
public final class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// A ';' inside a value splits it. For example, "result={a;b}" leaves result as "{a", with
		// its brace not stripped.
		for (String item : rawResult.split(";")) {
			int eq = item.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = item.substring(0, eq).trim();
			String value = item.substring(eq + 1).trim();
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public final String getResultStatus() {
		return resultStatus;
	}

	public final String getResult() {
		return result;
	}

}
