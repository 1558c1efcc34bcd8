/*
 * Wraps one Point entity as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.entity.Point;

public class FindPointResponse extends BaseResponse {
    private Point result;

    public Point getResult() {
        return result;
    }

    public void setResult(Point result) {
        this.result = result;
    }
}
