/*
 * Wraps a BaseResponse whose result payload is a single OrderConfirm, exposed through a getter and
 * setter.
 */
package com.dortalio.response;

import com.dortalio.entity.OrderConfirm;

public class OrderConfirmResponse extends BaseResponse {
	private OrderConfirm	result;

	public OrderConfirm getResult() {
		return result;
	}

	public void setResult(OrderConfirm result) {
		this.result = result;
	}

}
