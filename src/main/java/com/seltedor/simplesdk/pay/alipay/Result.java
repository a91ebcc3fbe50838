/*
 * Splits the pay result text on ';' and takes each key={value} item into the matching field. A
 * field stays null when its item is missing or the input is empty.
 */
package com.seltedor.simplesdk.pay.alipay;

import android.text.TextUtils;

/**
 * 解析 PayTask.pay 返回的字符串：resultStatus={9000};memo={...};result={...}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private static String getValue(String item, String key) {
		String prefix = key + "={";
		// For example, "memo={ok}" has the prefix "memo={" of length 6, so the value is "ok".
		// Using lastIndexOf keeps any braces inside the value.
		return item.substring(prefix.length(), item.lastIndexOf("}"));
	}
}
