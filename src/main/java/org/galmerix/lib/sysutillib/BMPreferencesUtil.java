/*
 * Reads and writes string values in named SharedPreferences files opened in private mode. Each
 * method reopens the file from the given Context, so no state is held between calls. Writes go
 * through one editor per call and are committed synchronously.
 */
package org.galmerix.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BMPreferencesUtil {
	
	public static void save(Context context, String filename, String key, String value){
		SharedPreferences s = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = s.edit();
		edit.putString(key, value);
		// commit() blocks until the value is stored; its boolean result is ignored here.
		edit.commit();
	}
	
	public static Map<String, ?> getAll(Context context, String filename){
		SharedPreferences s = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return s.getAll();
	}
	
	public static void remove(Context context, String filename, String key){
		SharedPreferences s = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = s.edit();
		edit.remove(key);
		edit.commit();
	}
	
	public static void save(Context context, String filename,  HashMap<String, String> map){
		SharedPreferences s = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = s.edit();
		// All entries go into one editor and are written by the single commit below, so the whole
		// map is stored in one write.
		Iterator<?> iter = map.entrySet().iterator();
		while(iter.hasNext()){
			@SuppressWarnings("rawtypes")
			HashMap.Entry entry = (HashMap.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			edit.putString(key, value);
		}
		edit.commit();
	}
	
	public static String get(Context context, String filename, String key){
		try {
			SharedPreferences s = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			// Returns null when the key is absent; a key stored with a non-string type makes
			// getString throw ClassCastException, which the catch turns into null.
			return s.getString(key, null);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}	
	}

}
