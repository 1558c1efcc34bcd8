package com.dortalio.kqtong.position;

/**
 * 位置修改页面的覆盖物类型。PointMarkMapActivity和ClientInfoPositionMotifyActivity只声明了该类型的字段（始终为null），未使用任何成员
 */
public class OverItemTForPositionActivity {
}
