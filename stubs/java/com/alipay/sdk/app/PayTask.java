// Stand-in for the Alipay SDK (a billing service, not rebuilt): it answers unpaid. Only a test's own call may set it
// to answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String answeredStatus = "4000";

	public PayTask(Activity activity) {
	}

	/** For tests only: the result status that pay() answers with ("9000" is paid). */
	public static void setAnsweredStatusForTest(String status) {
		answeredStatus = status;
	}

	/**
	 * Shows no pay screen, unlike Alipay's.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + answeredStatus + "};result={};memo={" + ("9000".equals(answeredStatus) ? "" : "支付未完成") + "}";
	}
}
