/*
 * Holds a single Image, not a list, as the result of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Image;

public class FindAllImagesResponse extends BaseResponse {


    private Image result;

    public Image getResult() {
        return result;
    }

    public void setResult(Image result) {
        this.result = result;
    }
}
