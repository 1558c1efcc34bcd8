/*
 * Holds one location fix as reported by two providers side by side: the Gaode (gd) and Baidu (bd)
 * fields each carry coordinates, address parts, a success flag and an accuracy radius, and two
 * shared flags sit beside them. Nothing here computes or checks values. Callers fill every field
 * through setters or, for the package-private and public fields, by direct access, and read them
 * back the same way. Being Serializable, a whole instance can be written out and restored with all
 * of these fields.
 */
package com.dortalio.dto;

import java.io.Serializable;

public class CurrentLocation  implements Serializable {
	/**
	 * A fixed serial version lets a stored instance be read back after the class is rebuilt;
	 * changing it makes earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6795713123972593532L;
    /**
     * 高德定位Latitude
     */
    double gdLat;
    /**
     * 高德定位Longitude
     */
    double gdLon;

    /**
     * 高德定位后得到的位置描述
     */
    String gdAddress; 


    /**
     * Province, city and country for the Gaode result are set independently of gdAddress, so a
     * caller can have one without the others.
     */
    String gdProvince;   

    String gdCity;   
   
    String gdCountry;
    
    /**
     * 高德定位类型
     */
    String locationType;
    /**
     * 百度定位Latitude
     */
    double bdLat;
    /**
     * 百度定位Longitude
     */
    double bdLon;
    
    /**
     * 百度定位后得到的位置描述
     */
    String bdAddress;    
   
    /**
     * Baidu's counterparts to the gd address parts; none of them is derived from bdAddress.
     */
    String bdProvince;
   
    String bdCity;    
    
    String bdCountry;

    /**
     * LBS类型
     */
    String lbsType;
    /**
     * 百度定位Latitude
     */
    String bdLatStr;

    /**
     * 百度定位Longitude
     */
    String bdLonStr;
    /**
     * 高德定位Latitude
     */
    String gdLatStr;
    /**
     * 高德定位Longitude
     */
    String gdLonStr;

    /**
     * 百度定位是否成功
     */
    boolean bdIsSuccess;
    /**
     * 高德定位是否成功
     */
    boolean gdIsSuccess;

    /**
     * 百度定位半径
     */
    float bdRadius;
    /**
     * 高德定位半径
     */
    float gdRadius;
    /**
     * 是否已经超时
     */
    public boolean isTimeOut;

    /**
     * 是否已经定位成功
     */
    public boolean isOver;


    /**
     * The String coordinate fields are stored apart from the double ones. Setting bdLat does not
     * update bdLatStr, or the reverse, so a caller that needs both forms must set both.
     */
    public String getBdLatStr() {
        return bdLatStr;
    }

    public void setBdLatStr(String bdLatStr) {
        this.bdLatStr = bdLatStr;
    }

    public String getBdLonStr() {
        return bdLonStr;
    }

    public float getBdRadius() {
        return bdRadius;
    }

    public void setBdRadius(float bdRadius) {
        this.bdRadius = bdRadius;
    }

    public float getGdRadius() {
        return gdRadius;
    }

    /**
     * This getter shares its name with the public field it returns; isOver has no accessor at all
     * and is read or written directly.
     */
    public boolean isTimeOut() {
        return isTimeOut;
    }

    public void setTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }

    public void setGdRadius(float gdRadius) {
        this.gdRadius = gdRadius;
    }

    /**
     * Both success flags start false, so an instance whose provider never reported reads as
     * unsuccessful, with zero coordinates and a zero radius.
     */
    public boolean isBdIsSuccess() {
        return bdIsSuccess;
    }

    public void setBdIsSuccess(boolean bdIsSuccess) {
        this.bdIsSuccess = bdIsSuccess;
    }

    public boolean isGdIsSuccess() {
        return gdIsSuccess;
    }

    public void setGdIsSuccess(boolean gdIsSuccess) {
        this.gdIsSuccess = gdIsSuccess;
    }

    public void setBdLonStr(String bdLonStr) {
        this.bdLonStr = bdLonStr;
    }

    public String getGdLatStr() {
        return gdLatStr;
    }

    public void setGdLatStr(String gdLatStr) {
        this.gdLatStr = gdLatStr;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getGdLonStr() {
        return gdLonStr;
    }

    public void setGdLonStr(String gdLonStr) {
        this.gdLonStr = gdLonStr;
    }

    public double getBdLat() {
		return bdLat;
	}
	public void setBdLat(double bdLat) {
		this.bdLat = bdLat;
	}
	public double getBdLon() {
		return bdLon;
	}
	public void setBdLon(double bdLon) {
		this.bdLon = bdLon;
	}
	public double getGdLat() {
		return gdLat;
	}
	public void setGdLat(double gdLat) {
		this.gdLat = gdLat;
	}
	public double getGdLon() {
		return gdLon;
	}
	public void setGdLon(double gdLon) {
		this.gdLon = gdLon;
	}
	

    public String getBdAddress() {
		return bdAddress;
	}  
	public void setBdAddress(String bdAddress) {
		this.bdAddress = bdAddress;
	}	
	public String getGdAddress() {
		return gdAddress;
	}
	public void setGdAddress(String gdAddress) {
		this.gdAddress = gdAddress;
	}	
	

	public String getBdProvince() {
		return bdProvince;
	}
	public void setBdProvince(String bdProvince) {
		this.bdProvince = bdProvince;
	}
	public String getBdCity() {
		return bdCity;
	}
	public void setBdCity(String bdCity) {
		this.bdCity = bdCity;
	}

	public String getBdCountry() {
		return bdCountry;
	}
	public void setBdCountry(String bdCountry) {
		this.bdCountry = bdCountry;
	}


	public String getGdProvince() {
		return gdProvince;
	}
	public void setGdProvince(String gdProvince) {
		this.gdProvince = gdProvince;
	}
	public String getGdCity() {
		return gdCity;
	}
	public void setGdCity(String gdCity) {
		this.gdCity = gdCity;
	}

	public String getGdCountry() {
		return gdCountry;
	}
	public void setGdCountry(String gdCountry) {
		this.gdCountry = gdCountry;
	}
	

	public String getLbsType() {
		return lbsType;
	}
	public void setLbsType(String lbsType) {
		this.lbsType = lbsType;
	}


}
