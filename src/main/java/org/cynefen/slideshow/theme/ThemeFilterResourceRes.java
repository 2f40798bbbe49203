/*
 * Plain data record for one extra resource given to a theme filter or image action: type and file
 * name, text styling, reserved slots, bitmap index and sizes.
 */
package org.cynefen.slideshow.theme;

public class ThemeFilterResourceRes {
	public int type = 0;
	public String fileName = null;
	
	public int textAlign= 0;
	public int textColor = 0xffffffff;
	public int textFontIndex = 14;
	public int textShader = 0;
	public String textStr = null;
	public int reserve1 = 0;
	public int reserve2 = 0;
	public int reserve3 = 0;
	public int reserve4 = 0;
	public float reserve5 = 0;
	public float reserve6 = 0;
	public float reserve7 = 0;
	public float reserve8 = 0;
	
	public int bitmapIndex = 0;
	public float w = -1;
	public float h = -1;
	public float dw = -1;
	public float dh = -1;
}
