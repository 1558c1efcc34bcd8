/*
 * Wraps one Stock object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Stock;

public class InitStockResponse extends BaseResponse{
    private Stock result;

    public Stock getResult() {
        return result;
    }

    public void setResult(Stock result) {
        this.result = result;
    }
}
