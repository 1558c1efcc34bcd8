/*
 * Single callback receiving a Boolean outcome once a point save completes.
 */
package com.dortalio.asynctask;

public interface SavePointAsyntaskImp {
	/**
	 * 保存客户回调函数
	 */
	void afterAsyntask(Boolean result);
}
