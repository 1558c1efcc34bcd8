/*
 * Carries a set of feature switches and limits as Gson fields on top of what BaseRequest holds,
 * each bound to a capitalised JSON key through @SerializedName.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.request.BaseRequest;

/**
 * Settings payload. Each flag, size and timer is kept as the string received, with no conversion
 * to boolean or number here. The fields are package-private, so other classes in com.dortalio.pojo
 * can reach them directly.
 */
public class Paramter extends BaseRequest {
    @SerializedName("CorpBiz")
    String corpBiz;
    /**
     * The four Is* values are strings, so a caller testing them must compare text rather than read
     * a boolean, and must treat null as the key being absent.
     */
    @SerializedName("IsSignInPhoto")
    String isSignInPhoto;
    @SerializedName("IsSignMark")
    String isSignMark;
    @SerializedName("IsSignOutPhoto")
    String isSignOutPhoto;
    @SerializedName("IsWaterMark")
    String isWaterMark;
    /**
     * PhotoSize and SignTimer need parsing before any arithmetic; a missing key leaves them null,
     * and a caller's parse must handle that.
     */
    @SerializedName("PhotoSize")
    String photoSize;
    @SerializedName("SignTimer")
    String signTimer;

    public String getCorpBiz() {
        return corpBiz;
    }

    public void setCorpBiz(String corpBiz) {
        this.corpBiz = corpBiz;
    }

    public String getIsSignInPhoto() {
        return isSignInPhoto;
    }

    public void setIsSignInPhoto(String isSignInPhoto) {
        this.isSignInPhoto = isSignInPhoto;
    }

    public String getIsSignMark() {
        return isSignMark;
    }

    public void setIsSignMark(String isSignMark) {
        this.isSignMark = isSignMark;
    }

    public String getIsSignOutPhoto() {
        return isSignOutPhoto;
    }

    public void setIsSignOutPhoto(String isSignOutPhoto) {
        this.isSignOutPhoto = isSignOutPhoto;
    }

    public String getIsWaterMark() {
        return isWaterMark;
    }

    public void setIsWaterMark(String isWaterMark) {
        this.isWaterMark = isWaterMark;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    public String getSignTimer() {
        return signTimer;
    }

    public void setSignTimer(String signTimer) {
        this.signTimer = signTimer;
    }
}
