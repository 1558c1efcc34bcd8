/*
 * Wraps a single OrderApproveFlow object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.OrderApproveFlow;

public class FindOrderApproveFlowResponse extends BaseResponse{
    private OrderApproveFlow result;

    public OrderApproveFlow getResult() {
        return result;
    }

    public void setResult(OrderApproveFlow result) {
        this.result = result;
    }
}
