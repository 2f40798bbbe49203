/*
 * Data holder with public fields for one effect's materials, meshes, screens and textures, plus
 * naming, filter and path settings; it holds no logic, so callers read and write the fields
 * directly.
 */
package com.cynefen.videoeditor.theme.json;

import java.util.List;

public class VIThemeEffectRes {
	
	public List<VIThemeEffectMaterial> materials;
	public List<VIThemeEffectMeshe> meshes;
    public List<VIThemeEffectScreen> screens;
    public List<VIThemeEffectTexture> textures;
	
    //分类粒子系统GL相关
    public List<Object> paramsOfFilter;
	public String filterName = "ThemeFilter";
	public String iconName = null;
	public boolean isAssertRes = true;
	public String name = null;
    public String parentPath = null; // 加载传入

}
