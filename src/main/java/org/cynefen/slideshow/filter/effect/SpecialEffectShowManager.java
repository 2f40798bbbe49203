/*
 * Holds the ordered list of effects chosen for a show and wraps it with null-tolerant add, remove,
 * lookup and count operations.
 */
package org.cynefen.slideshow.filter.effect;

import java.util.ArrayList;
import java.util.List;

public class SpecialEffectShowManager {
	List<SpecialEffectRes> specialEffectList = new ArrayList<SpecialEffectRes>();

	/**
	 * Stores the caller's list itself, so later changes through either side are seen by both. Null
	 * is allowed and turns the other methods into no-ops that return null, false or 0.
	 */
	public void setSpecialEffectList(List<SpecialEffectRes> specialEffectList) {
		this.specialEffectList = specialEffectList;
	}

	public void clear() {
		if (specialEffectList != null) {
			specialEffectList.clear();
		}
	}

	public void add(SpecialEffectRes baseRes) {
		if (baseRes != null) {
			if (specialEffectList != null) {
				specialEffectList.add(baseRes);
			}
		}
	}

	public void remove(SpecialEffectRes baseRes) {
		if (baseRes != null) {
			if (specialEffectList != null) {
				// Removes only the first element equal to baseRes by equals, leaving any later
				// duplicates in place.
				specialEffectList.remove(baseRes);
			}
		}
	}
	
	public void removeAll() {
		if (specialEffectList != null) {
			specialEffectList.clear();
		}
	}

	/**
	 * Out-of-range indices return null instead of throwing, e.g. index 3 on a three-item list.
	 */
	public SpecialEffectRes remove(int index) {
		if (specialEffectList != null) {
			if (index >= 0 && index < specialEffectList.size()) {
				return specialEffectList.remove(index);
			}
		}
		return null;
	}

	
	public List<SpecialEffectRes> getSpecialEffectList() {
		return specialEffectList;
	}

	public SpecialEffectRes get(int index) {
		if (specialEffectList != null) {
			if (index >= 0 && index < specialEffectList.size()) {
				return specialEffectList.get(index);
			}
		}
		return null;
	}

	public boolean isContainRes(SpecialEffectRes baseRes) {
		if (specialEffectList != null) {
			boolean isContain = specialEffectList.contains(baseRes);
			if (isContain) {
				return true;
			}
		}
		return false;
	}

	public int getCount() {
		if (specialEffectList != null) {
			return specialEffectList.size();
		}
		return 0;
	}
}
