/*
 * Carries a list of ProductForSo entities as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.entity.ProductForSo;

import java.util.List;

public class FindSoListResponse extends BaseResponse{
    private List<ProductForSo> result;

    public List<ProductForSo> getResult() {
        return result;
    }

    public void setResult(List<ProductForSo> result) {
        this.result = result;
    }
}
