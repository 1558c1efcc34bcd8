/*
 * Callbacks shared by the Point list tasks: before start, then with the list.
 */
package com.dortalio.asynctask;

import com.dortalio.entity.Point;

import java.util.ArrayList;

public interface GetPointAsyntaskImp {

	void preAsyntask();

	void afterAsyntask(ArrayList<Point> pointList);
}
