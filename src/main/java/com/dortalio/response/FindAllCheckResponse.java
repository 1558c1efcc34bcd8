/*
 * Holds a list of SaveCheckDocRequest records under result, reusing the request shape for reading.
 * It extends no base class.
 */
package com.dortalio.response;

import com.dortalio.request.SaveCheckDocRequest;

import java.util.List;

public class FindAllCheckResponse{
    private List<SaveCheckDocRequest> result;

    public List<SaveCheckDocRequest> getResult() {
        return result;
    }

    public void setResult(List<SaveCheckDocRequest> result) {
        this.result = result;
    }


}
