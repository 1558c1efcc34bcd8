package com.dortalio.asynctask;

import com.dortalio.response.LoginResponse;

/**
 * Callbacks run before a login task starts and with its LoginResponse afterwards.
 */
public interface Asyntask {
	void preAsyntask();

	void afterAsyntask(LoginResponse response);
}
