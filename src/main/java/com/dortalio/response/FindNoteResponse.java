/*
 * Returns one note as a BaseResponse result, in the SaveNoteRequest shape used for saving.
 */
package com.dortalio.response;

import com.dortalio.request.SaveNoteRequest;

public class FindNoteResponse extends BaseResponse {
    private SaveNoteRequest result;

    public SaveNoteRequest getResult() {
        return result;
    }

    public void setResult(SaveNoteRequest result) {
        this.result = result;
    }

}
