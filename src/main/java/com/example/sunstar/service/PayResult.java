/*
 * Keeps only resultStatus from the payment result map; a map without that key leaves it null.
 */
package com.example.sunstar.service;

import java.util.Map;

/**
 * The result map of Alipay's payV2. resultStatus "9000" means paid.
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
