/*
 * Data holder pairing one effect animation with a duration, default 1000.
 */
package com.cynefen.videoeditor.theme.json;

public class VIThemeVIResScalePos {
	public VIThemeEffectAnimation animation;
	public int duration = 1000;
}
