/*
 * Plain data record for one image animation step, pairing start and end values for scale,
 * position, rotation and two reserved floats, plus a percent range and a show time.
 */
package org.cynefen.slideshow.theme;

import java.util.List;

public class ThemeImageAction {
	public int showTimeMs = -1;
	public float startScale = 1;
	public float startReserve1 = 0;
	public float startReserve2 = 0;
	public float endScale = 1;
	public float endReserve1 = 0;
	public float endReserve2 = 0;
	public float startX = 0;
	public float startY = 0;
	public float endX = 0;
	public float endY = 0;
	public float startPercent = 0;
	public float endPercent = 1;
	public float startRotation = 0;
	public float endRotation = 0;
	public List<ThemeFilterResourceRes> resLists = null;//此字段为每次需要传入的资源，这些资源需要单独处理，不包含在主资源包内
	public ThemeImageAction(){
	}

	//初始化缩放和位置
	public ThemeImageAction(float startScale,float endScale,float startX,float startY,float endX,float endY){
		// Only scale and position are set here; rotation, reserved values, showTimeMs -1 and the 0
		// to 1 percent range keep their field defaults.
		this.startScale = startScale;
		this.endScale = endScale;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
}
