/*
 * Forwards messages to Android's Log at each priority only while one static switch is on; every
 * wrapper reads the switch at call time, so toggling it applies at once.
 */
package org.galmerix.lib.sysutillib;

import android.util.Log;

public class BMLogUtils {
	
	/**
	 * Starts false, so nothing is logged until setLOGENABLE(true) is called.
	 */
	public static boolean LOGENABLE;
	
	public static void setLOGENABLE(boolean b){
		LOGENABLE=b;
	}
	
	public static void v(String tag, String msg){
		if(LOGENABLE){
			Log.v(tag, msg);
		}
	}
	
	public static void i(String tag, String msg){
		if(LOGENABLE){
			Log.i(tag, msg);
		}
	}
	
	public static void d(String tag, String msg){
		if(LOGENABLE){
			Log.d(tag, msg);
		}
	}
	
	public static void w(String tag, String msg){
		if(LOGENABLE){
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(LOGENABLE){
			Log.e(tag, msg);
		}
	}

}
