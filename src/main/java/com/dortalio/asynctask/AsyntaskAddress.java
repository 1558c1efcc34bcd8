package com.dortalio.asynctask;

/**
 * Single callback that receives an address string once a task finishes.
 */
public interface AsyntaskAddress {
	void afterAsyntask(String address);
}
