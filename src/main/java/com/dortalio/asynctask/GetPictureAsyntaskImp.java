/*
 * Callbacks for a task that yields Image objects: one before, one after.
 */
package com.dortalio.asynctask;

import com.dortalio.pojo.Image;

import java.util.ArrayList;

public interface GetPictureAsyntaskImp {

	void preAsyntask();

	void afterAsyntask(ArrayList<Image> pointList);
}
