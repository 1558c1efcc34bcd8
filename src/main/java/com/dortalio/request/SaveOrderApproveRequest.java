/*
 * Sends an approval decision made of a DocId, a FlowIndex, a FlowResult and a Reply text, each a
 * String that Gson writes under its annotated key.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class SaveOrderApproveRequest extends BaseRequest {

    @SerializedName("DocId")
    private String docId;
    /**
     * FlowIndex and FlowResult are strings, so any numeric or coded meaning travels as text and is
     * not checked here.
     */
    @SerializedName("FlowIndex")
    private String flowIndex;
    @SerializedName("FlowResult")
    private String flowResult;
    @SerializedName("Reply")
    private String reply;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getFlowIndex() {
        return flowIndex;
    }

    public void setFlowIndex(String flowIndex) {
        this.flowIndex = flowIndex;
    }

    public String getFlowResult() {
        return flowResult;
    }

    public void setFlowResult(String flowResult) {
        this.flowResult = flowResult;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
