/*
 * Builds a fixed catalogue of twelve special-effect entries and serves them by position or by
 * display name through the BMWBManager interface. The constructor fills the list once in a set
 * order, so positions stay stable until dispose empties it. Each entry pairs a name with an asset
 * icon path, a filter class name and two integers passed through unchanged.
 */
package org.cynefen.slideshow.filter.effect;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.BMWBRes;
import org.galmerix.lib.resource.manager.BMWBManager;

public class SpecialEffectManager implements BMWBManager {
	private List<SpecialEffectRes> resList = new ArrayList<SpecialEffectRes>();

	public SpecialEffectManager() {
		resList.add(initAssetItem("Ghost", "particle/ghots.png", "GPUImageZoomFilter", 0, 0));
		resList.add(initAssetItem("Horror", "particle/horror1.png", "GPUImageZoomFilter", 1, 0));
		resList.add(initAssetItem("Color", "particle/vintage.png", "GPUImageGrayToColorFilter", 0, 0));
		resList.add(initAssetItem("Split", "particle/split.png", "GPUImageMirror2Filter", 1, 0));
		resList.add(initAssetItem("SHades", "particle/shades.png", "GPUImageMirror2Filter", 2, 0));
		resList.add(initAssetItem("3 Mirror", "particle/3mirror.png", "GPUImageMirrorFilter", 3, 0));
		resList.add(initAssetItem("4 Mirror", "particle/4mirror.png", "GPUImageMirror2Filter", 4, 0));
		resList.add(initAssetItem("9 Mirror", "particle/9mirror.png", "GPUImageMirror2Filter", 5, 0));
		resList.add(initAssetItem("Carousel", "particle/carousel.gif", "GPUImageGrayToColorFilter", 1, 0));
		resList.add(initAssetItem("X-ray", "particle/x-ray.gif", "GPUImageReverseFilter", 0, 0));
		resList.add(initAssetItem("Flashback", "particle/flashback.gif", "GPUImageReverseFilter", 1, 0));
		resList.add(initAssetItem("Mirror", "particle/mirror1.png", "GPUImageMirrorFilter", 1, 0));
	}

	/**
	 * Every item built here is marked as an asset icon, so getIconBitmap reads its icon from the
	 * assets path and not from a resource ID.
	 */
	public SpecialEffectRes initAssetItem(String name, String iconName, String filterName, int reserve1, int reserve2) {
		SpecialEffectRes item = new SpecialEffectRes();
		item.setName(name);
		item.setIconFileName(iconName);
		item.setIconType(BMWBRes.LocationType.ASSERT);
		item.setFilterClassName(filterName);
		item.setReserve1(reserve1);
		item.setReserve2(reserve2);
		return item;
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public SpecialEffectRes getRes(int index) {
		// Indexes straight into the list with no range check, so an index outside 0 to
		// getCount()-1 throws.
		return resList.get(index);
	}

	@Override
	public SpecialEffectRes getRes(String fileName) {
		for (int i = 0; i < resList.size(); i++) {
			SpecialEffectRes res = resList.get(i);
			if (res.getName().compareTo(fileName) == 0) {
				return res;
			}
		}
		return null;
	}

	public void dispose() {
		if (resList != null) {
			resList.clear();
		}
	}

	@Override
	public boolean isRes(String res) {
		return false;
	}
}
