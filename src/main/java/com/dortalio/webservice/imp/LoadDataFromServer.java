/*
 * Callback contract: a no-argument before() and an after() that receives a T.
 */
package com.dortalio.webservice.imp;

public interface LoadDataFromServer<T> {
	
	public void before();

	public void after(T t);
}
