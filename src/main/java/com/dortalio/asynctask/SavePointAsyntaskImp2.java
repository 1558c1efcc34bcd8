/*
 * Single callback receiving the String that PointService.create returned for a save.
 */
package com.dortalio.asynctask;

public interface SavePointAsyntaskImp2 {
	/**
	 * 保存客户回调函数
	 */
	void afterAsyntask(String result);
}
