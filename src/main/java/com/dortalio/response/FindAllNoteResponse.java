/*
 * Carries an ArrayList of Note objects as the result payload of a BaseResponse, exposed through
 * plain accessors.
 */
package com.dortalio.response;

import com.dortalio.pojo.Note;

import java.util.ArrayList;

public class FindAllNoteResponse extends BaseResponse {

    private ArrayList<Note> result;

    public ArrayList<Note> getResult() {
        return result;
    }

    public void setResult(ArrayList<Note> result) {
        this.result = result;
    }
}
