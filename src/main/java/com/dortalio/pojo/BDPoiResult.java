/*
 * Holds one parsed location lookup result, which Gson fills from the matching JSON keys: a
 * formatted address, a BDAddressComponent and a list of BDPoi.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BDPoiResult {

    /**
     * The JSON key "formatted_address" differs from the field name, so renaming the field is
     * harmless, but editing the annotation string stops the field being filled.
     */
    @SerializedName("formatted_address")
    String address;

    @SerializedName("addressComponent")
    BDAddressComponent addressComponent;

    @SerializedName("pois")
    List<BDPoi> pois;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BDAddressComponent getAddressComponent() {
        return addressComponent;
    }

    public void setAddressComponent(BDAddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    public List<BDPoi> getPois() {
        return pois;
    }

    public void setPois(List<BDPoi> pois) {
        this.pois = pois;
    }
}
