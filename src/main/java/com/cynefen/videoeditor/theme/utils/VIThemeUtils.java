/*
 * Turns JSON text into an object of a caller-given class with Gson. The text comes either from the
 * app assets or from a file path. Both readers join lines with the line breaks dropped. The two
 * parse methods catch every Throwable and return null instead of throwing.
 */
package com.cynefen.videoeditor.theme.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VIThemeUtils {

	/**
	 * Returns null for an empty path or a null context, for empty file text, and after any read or
	 * parse error. isAssert picks the asset reader over the plain file reader.
	 */
	public static <T> T praseJsonFilePath(Context context, String configPath, boolean isAssert, Class<T> classOfT){
		if(TextUtils.isEmpty(configPath) || context == null) {
			return null;
		}
		
		try {
			Gson gson = new Gson();
			
			String jsonString = null;
			
			if (isAssert) {
				jsonString = getJson(configPath, context);
			} else {
				jsonString = getJsonFromSd(configPath, context);
			}

			if(!TextUtils.isEmpty(jsonString)) {
				T themeJson = gson.fromJson(jsonString, classOfT);
				return themeJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static <T> T praseJsonByData(String jsonString, Class<T> classOfT){
		if(TextUtils.isEmpty(jsonString)) {
			return null;
		}

		try {
			T t = null;
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, classOfT);
			return t;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Joins the file's lines with the breaks dropped. On an IOException it returns whatever was
	 * read before the error, which can be empty.
	 */
	private static String getJsonFromSd(String configPath, Context context) {
		StringBuilder sb = new StringBuilder();
		InputStream iStream = null;
		try {
			
			iStream = new FileInputStream(new File(configPath));
			
			BufferedReader br = new BufferedReader(
					new InputStreamReader(iStream));
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Joins lines the same way as getJsonFromSd, but opens the file through the context's
	 * AssetManager, so fileName is relative to the assets folder.
	 */
	public static String getJson(String fileName, Context context) {
		StringBuilder sb = new StringBuilder();
		AssetManager am = context.getAssets();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(am.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
