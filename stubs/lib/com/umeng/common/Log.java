// Stand-in for the Umeng SDK's com.umeng.common.Log (absent from the served analytics jar): only the debug-log switch the app sets.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;
}
