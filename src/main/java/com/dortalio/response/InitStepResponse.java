/*
 * Carries a list of ChannelStep objects as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.ChannelStep;

import java.util.List;

public class InitStepResponse extends BaseResponse {

    private List<ChannelStep> result;

    public List<ChannelStep> getResult() {
        return result;
    }

    public void setResult(List<ChannelStep> result) {
        this.result = result;
    }
}
