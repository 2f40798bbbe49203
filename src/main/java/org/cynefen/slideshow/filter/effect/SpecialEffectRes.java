/*
 * Describes one special effect: a named icon, a GPU filter class name, a show window, spare
 * integer and float values, and a slot for a live filter instance attached later. It can pass
 * between Android components as a Parcelable and be duplicated with copyRes. It can also decode
 * its own icon as a Bitmap from either an app resource or an asset path.
 */
package org.cynefen.slideshow.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.resource.BMWBRes;

public class SpecialEffectRes extends BMWBRes implements Parcelable {
	private String filterClassName = null;
	private GPUImageFilter filter = null;

	/**
	 * The default show window runs from 0.0 to 1.0; the setters accept any floats without checking
	 * that start is below end.
	 */
	private float startShowPosition = 0.0f;
	private float endShowPosition = 1.0f;
	private int reserve1 = 0;
	private int reserve2 = 0;
	private float reserve3 = 0.0f;
	
	public int themeEffectId=-1;

	public Object themeItem = null;

	public SpecialEffectRes() {
		
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side without
	 * the other shifts every later value. Name, icon data, filter, themeItem and the ad flag are
	 * not in the parcel, so they come back at their defaults.
	 */
	public SpecialEffectRes(Parcel in) {
		filterClassName = in.readString();
		startShowPosition = in.readFloat();
		endShowPosition = in.readFloat();
		reserve1 = in.readInt();
		reserve2 = in.readInt();
		reserve3 = in.readFloat();
		themeEffectId = in.readInt();
	}
	
	public static final Parcelable.Creator<SpecialEffectRes> CREATOR = new Parcelable.Creator<SpecialEffectRes>() {
		public SpecialEffectRes createFromParcel(Parcel in) {
			return new SpecialEffectRes(in);
		}

		public SpecialEffectRes[] newArray(int size) {
			return new SpecialEffectRes[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(filterClassName);
		out.writeFloat(startShowPosition);
		out.writeFloat(endShowPosition);
		out.writeInt(reserve1);
		out.writeInt(reserve2);
		out.writeFloat(reserve3);
		out.writeInt(themeEffectId);
	}
	
	public String getFilterClassName() {
		return filterClassName;
	}

	public void setFilterClassName(String filterClassName) {
		this.filterClassName = filterClassName;
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void setShowTimePositionSE(float s, float e) {
		this.startShowPosition = s;
		this.endShowPosition = e;

	}

	public void setStartShowPosition(float startPos) {
		this.startShowPosition = startPos;
	}

	public void setEndShowPosition(float endPos) {
		this.endShowPosition = endPos;
	}

	public float getStartShowPosition() {
		return startShowPosition;
	}

	public float getEndShowPosition() {
		return endShowPosition;
	}

	public int getReserve1() {
		return reserve1;
	}

	public void setReserve1(int reserve1) {
		this.reserve1 = reserve1;
	}

	public int getReserve2() {
		return reserve2;
	}

	public void setReserve2(int reserve2) {
		this.reserve2 = reserve2;
	}

	public float getReserve3() {
		return reserve3;
	}

	public void setReserve3(float reserve3) {
		this.reserve3 = reserve3;
	}
	
	/**
	 * The filter instance is left null so the copy gets its own filter later, while themeItem is
	 * shared by reference with the original; the ad flag is not copied and starts false.
	 */
	public SpecialEffectRes copyRes() {
		SpecialEffectRes resCopy = new SpecialEffectRes();

		resCopy.setName(this.getName());
		resCopy.setIconFileName(this.getIconFileName());
		resCopy.setIconType(this.getIconType());

		resCopy.filterClassName = filterClassName;
		resCopy.filter = null;
		resCopy.startShowPosition = startShowPosition;
		resCopy.endShowPosition = endShowPosition;
		resCopy.reserve1 = this.reserve1;
		resCopy.reserve2 = this.reserve2;
		resCopy.reserve3 = this.reserve3;
		
		resCopy.themeEffectId = this.themeEffectId;
		
		resCopy.themeItem = this.themeItem;

		return resCopy;
	}
	
	/**
	 * Picks the source by icon type: a resource ID for RES and the icon file name for ASSERT. Any
	 * other type, or an asset entry with no file name, yields null.
	 */
	public Bitmap getIconBitmap(Context context) {
		if (this.getIconType() == BMWBRes.LocationType.RES) {
			return BMBitmapUtil.getImageFromResourceFile(context.getResources(), this.getIconID());
		} else if (this.getIconType() == BMWBRes.LocationType.ASSERT) {
			String pathStr = this.getIconFileName();
			if (pathStr != null) {
				return BMBitmapUtil.getImageFromAssetsFile(context.getResources(), pathStr);
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 是否为FB广告条目
	 */
	private boolean isFbAD = false;

	public boolean getIsFbAD() {
		return isFbAD;
	}

	public void setIsFbAD(boolean isFbAD) {
		this.isFbAD = isFbAD;
	}
}
