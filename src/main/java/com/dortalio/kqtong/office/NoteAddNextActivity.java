/*
 * Empty activity on BaseActivity3 whose LoadDataFromServer before and after callbacks do nothing.
 */
package com.dortalio.kqtong.office;

import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.imp.LoadDataFromServer;

public class NoteAddNextActivity extends BaseActivity3 implements LoadDataFromServer {

	@Override
	public void before() {
		
	}

	@Override
	public void after(Object t) {
		
	}
	
}
