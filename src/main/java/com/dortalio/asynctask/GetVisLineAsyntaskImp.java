/*
 * Callbacks for the visit line loader: one before it runs, one with the list.
 */
package com.dortalio.asynctask;

import com.dortalio.entity.VisitLine;

import java.util.ArrayList;

/**
 * 异步取行程
 * */
public interface GetVisLineAsyntaskImp {

	void preAsyntask();

	void afterAsyntask(ArrayList<VisitLine> visitLineList);
}
