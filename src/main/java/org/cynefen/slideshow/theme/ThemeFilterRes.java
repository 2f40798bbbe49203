/*
 * Plain data record for one theme filter: a millisecond time window, filter class name or
 * instance, overlay mode, extra resources and control actions.
 */
package org.cynefen.slideshow.theme;

import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class ThemeFilterRes {
	public int startMs = 0;
	public int endMs = -1;
	public String filterClassName = null;
	public List<ThemeFilterResourceRes> resLists = null;//此字段为每次需要传入的资源，这些资源需要单独处理，不包含在主资源包内
	public GPUImageFilter gpuFilter = null;
	public int startOverlyMode = 0;
	public List<ThemeImageAction> imageActionList = null;//此字段为滤镜控制动作配置
}
