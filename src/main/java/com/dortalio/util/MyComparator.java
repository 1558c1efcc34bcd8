/*
 * Orders camera sizes by pixel area, height times width, so 640x480 sorts before 1280x720; other
 * argument types throw ClassCastException.
 */
package com.dortalio.util;

import android.hardware.Camera;

import java.util.Comparator;

class MyComparator implements Comparator<Object> {
    @Override
    public int compare(Object object1, Object object2) {// 实现接口中的方法
        Camera.Size p1 = (Camera.Size) object1; // 强制转换
        Camera.Size p2 = (Camera.Size) object2;
        return p1.height * p1.width > p2.height * p2.width ? 1
                : (p1.height * p1.width < p2.height * p2.width ? -1 : 0);
    }
}
