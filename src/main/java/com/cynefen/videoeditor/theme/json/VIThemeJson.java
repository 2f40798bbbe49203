package com.cynefen.videoeditor.theme.json;

import java.util.List;

/**
 * Root of a theme config, parsed through VIThemeUtils. Keys missing from the JSON keep these
 * defaults, such as a null effectList and musicEndMs -1.
 */
public class VIThemeJson {
	public String backgroundColor = null;
	public int blurSize = 16;
	public List<VIThemeEffectItem> effectList = null;
	public int imageBgType = 0;         //0 使用色带 1 使用模板背景， 2， 使用动画背景
	public int musicEndMs = -1;
	public int musicStartMs = 0;
	public String musicNameCN;
	public String musicNameEN;
	public String musicNameTW;
	public String musicFileName;
	public int musicPathType = 0;           //music path type: 0 file name path, 1 full path, 2 assets path
	public int musicSaveType = 0;           //means load model 0--audio buffer, 1--music path play
	public int supportVersion = 0;

	public int themeResEffectListUseType = 0;   //转场和特效列表使用类型 0使用当前列表 1使用父列表
	public int themeResScaleListUseType = 0;    //转场和特效列表使用类型 0使用当前列表 1使用父列表
	public int themeTransListUseType = 0;
	public String themeIconName;
	public String themeName;
}
