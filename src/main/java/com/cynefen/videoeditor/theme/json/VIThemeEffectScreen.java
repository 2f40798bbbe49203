/*
 * Data holder pairing a screen aspect ratio and id with its animations.
 */
package com.cynefen.videoeditor.theme.json;

import java.util.List;

public class VIThemeEffectScreen {
	public float aspect = 1.0f;         //screen/animation 高的宽倍比
	public int id = -1;                 // animation id
	public List<VIThemeEffectAnimation> animations;
}
