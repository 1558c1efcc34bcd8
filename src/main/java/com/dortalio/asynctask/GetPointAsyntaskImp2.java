package com.dortalio.asynctask;

import com.dortalio.entity.Point;

/**
 * Callbacks for the single-Point lookup task, run before it and with its result.
 */
public interface GetPointAsyntaskImp2 {
	/**
	 * 回调函数
	 */
	void preAsyntask();

	void afterAsyntask(Point point);
}
