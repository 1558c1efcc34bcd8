package com.dortalio.kqtong.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dortalio.dao.ErrorDao;
import com.dortalio.entity.ErrorNote;

import java.util.UUID;

/**
 * 把未捕获的异常存为错误记录(由UpOffLinePositionService上报)，然后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次初始化时不把自己当作默认处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		ErrorNote note = new ErrorNote();
		note.setId(UUID.randomUUID().toString());
		note.setInfo(Log.getStackTraceString(ex));
		note.setMobileModel(Build.MODEL);
		new ErrorDao(context).saveError(note);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
