package com.dortalio.response;

import com.dortalio.pojo.Stock;

import java.util.List;

public class StockListResponse extends BaseResponse {

	private List<Stock> result;

	public List<Stock> getResult() {
		return result;
	}
}
