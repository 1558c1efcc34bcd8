/*
 * Converts loosely formatted strings to numbers and picks a display address from a
 * CurrentLocation. The numeric helpers return zero for null, the text "null", the empty string or
 * any parse failure, and never throw. The location helpers either compare coordinates from the Bd
 * and Gd getters or read only the Bd fields. They return an address or a fixed Chinese status
 * message, and compareBDGD may also overwrite Bd fields of the object passed in.
 */
package com.dortalio.util;

import com.dortalio.dto.CurrentLocation;

public class Parsent {
    public static int intStrToInteger(String intStr) {
        int result = 0;
        try {
            // The literal text "null" is checked too, so it yields 0 rather than reaching parseInt
            // and throwing.
            if (intStr == null || intStr.equals("null") || intStr.equals(""))
                result = 0;
            else {
                result = Integer.parseInt(intStr);
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static int toE6(String degrees) {
        int result = 0;
        try {
            if (degrees == null || degrees.equals("null") || degrees.equals(""))
                result = 0;
            else {
                // Scales degrees to millionths and truncates toward zero, e.g. "30.1234567" gives
                // 30123456; products beyond the int range saturate at Integer.MAX_VALUE or
                // MIN_VALUE.
                result = (int) (Double.parseDouble(degrees) * 1e6);
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static float toFloat(String floatStr) {
        float result = 0;
        try {
            if (floatStr == null || floatStr.equals("null") || floatStr.equals(""))
                result = 0;
            else {
                result = Float.parseFloat(floatStr);
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static double toDouble(String doubleStr) {
        double result = 0.0;
        try {
            // Any string containing "4.9E" is also mapped to 0 before parsing is attempted.
            if (doubleStr == null || doubleStr.equals("null") || doubleStr.equals("")||doubleStr.contains("4.9E"))
                result = 0;
            else {
                result = Double.parseDouble(doubleStr);
            }
        } catch (Exception e) {
        }
        return result;
    }

    //如果高德百度相差太大 返回true
    public static boolean compareBDGDIsTooBig(String BDLat,String BDLon,double GDLat,double GDLon){
        // Starts as true, so a missing Bd latitude or a swallowed parse failure of either Bd
        // string still reports the gap as too big.
        boolean isTooBig=true;
        if(BDLat!=null&&!BDLat.equals("")&&!BDLat.contains("4.9E")){
            try {
                double BDLatDouble=Double.parseDouble(BDLat);
                double BDLonDouble=Double.parseDouble(BDLon);
                double latZhi= Math.abs(BDLatDouble-GDLat);
                double lonZhi= Math.abs(BDLonDouble-GDLon);
                // Either axis differing by more than 0.03 degrees counts, e.g. lat 30.00 vs 30.02
                // and lon 120.00 vs 120.04 gives 0.04 > 0.03, so true.
                if(latZhi> 0.03||lonZhi>0.03){
                    isTooBig=true;
                }else{
                    isTooBig=false;
                }
            } catch (Exception e) {
            }
        }else{
            isTooBig=true;
        }
        return isTooBig;
    }

    /**经度纬度相差不大时 用高德地址
     * return String
     */
    public static String compareBDGD(CurrentLocation cl){
        String result;
        // Branches are tested in order: null, timeout, GPS type, both providers succeeded, only Gd
        // succeeded, otherwise failure.
        if(cl==null){
            result="定位失败,请重试";
        }else if(cl.isTimeOut()){
            result="定位超时,请重试";
        }else if(cl.getLocationType()!=null&&cl.getLocationType().equals("GPS")){
            // For GPS fixes the Bd address wins, falling back to the Gd address and then to the
            // failure message.
            result=cl.getBdAddress();
            if(result==null){
                result=cl.getGdAddress();
                if(result==null){
                    result="定位失败,请重试";
                }
            }
        }else if(cl.isBdIsSuccess()&&cl.isGdIsSuccess()){//百度和高德都有经纬度
            double latZhi=Math.abs(cl.getBdLat()-cl.getGdLat());
            double lonZhi=Math.abs(cl.getBdLon()-cl.getGdLon());
            // Tolerance here is 0.05 degrees, looser than the 0.03 of compareBDGDIsTooBig; beyond
            // it the precision-too-low message is returned instead of an address.
            if(latZhi>0.05||lonZhi>0.05){
                result="定位精度过低,请重试";
            }else{
                result=cl.getGdAddress();
            }
        }else if(!cl.isBdIsSuccess()&&cl.isGdIsSuccess()){//百度组装经纬度 高德取地址
            // Side effect: copies the Gd coordinates and region names into the caller's Bd fields,
            // so later Bd getter reads see Gd values.
            cl.setBdLat(cl.getGdLat());
            cl.setBdLon(cl.getGdLon());
            cl.setBdCity(cl.getGdCity());
            cl.setBdCountry(cl.getGdCountry());
            cl.setBdProvince(cl.getGdProvince());
            result=cl.getGdAddress();
        }else{
            result="定位失败,请重试";
        }
        return result;
    }

    public static String compareTencentAddress(CurrentLocation currentLocation) {
        String result="定位失败,请重试";
        // Requires a non-null, non-timed-out location whose Bd lookup succeeded; otherwise the
        // failure message set above is returned.
        if (currentLocation != null && !currentLocation.isTimeOut()&&currentLocation.isBdIsSuccess()) {
            if (currentLocation.getLocationType() != null && "GPS".equals(currentLocation.getLocationType())) {
                // A GPS fix with Bd latitude of 15 or less keeps the failure message; above that,
                // a non-blank Bd address is used, else a message embedding longitude and latitude.
                if(currentLocation.getBdLat()>15){
                    if(currentLocation.getBdAddress() != null && currentLocation.getBdAddress().trim().length() > 0){
                        result = currentLocation.getBdAddress();
                    }else {
                        result = "定位成功：经度（" + currentLocation.getBdLon() + "），纬度（" + currentLocation.getBdLat() + "）";
                    }
                }

            } else {
                // Non-GPS types skip the latitude check and use the Bd address when it is
                // non-blank after trimming.
                if (currentLocation.getBdAddress() != null && currentLocation.getBdAddress().trim().length() > 0)
                    result = currentLocation.getBdAddress();
                else
                    result = "定位成功：经度（" + currentLocation.getBdLon() + "），纬度（" + currentLocation.getBdLat() + "）";
            }
        }
        return result;
    }

    public static String compareAmapAddress(CurrentLocation cl) {
        String result="定位失败,请重试";
        // Applies the same rules as compareTencentAddress, reading only the Bd fields too.
        if (cl != null && !cl.isTimeOut()&&cl.isBdIsSuccess()) {
                if (cl.getLocationType() != null && "GPS".equals(cl.getLocationType())) {
                    if(cl.getBdLat()>15){
                        if(cl.getBdAddress() != null && cl.getBdAddress().trim().length() > 0){
                            result = cl.getBdAddress();
                        }else {
                            result = "定位成功：经度（" + cl.getBdLon() + "），纬度（" + cl.getBdLat() + "）";
                        }
                    }

                } else {
                    if (cl.getBdAddress() != null && cl.getBdAddress().trim().length() > 0)
                        result = cl.getBdAddress();
                    else
                        result = "定位成功：经度（" + cl.getBdLon() + "），纬度（" + cl.getBdLat() + "）";
                }
        }
        return result;
    }
}
