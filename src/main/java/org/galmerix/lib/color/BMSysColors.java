/*
 * Thirty fixed ARGB colours, each fully opaque, read by position; length lets callers loop over
 * them without touching the array.
 */
package org.galmerix.lib.color;

/**
 * The fixed palette offered for solid backgrounds, white and black first.
 */
public class BMSysColors {

	private static final int[] colors = {
			0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFF607D8B, 0xFF795548,
			0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
			0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
			0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
			0xFFFF5722, 0xFFFFCDD2, 0xFFF8BBD0, 0xFFE1BEE7, 0xFFBBDEFB,
			0xFFB2EBF2, 0xFFC8E6C9, 0xFFFFF9C4, 0xFFFFE0B2, 0xFFD7CCC8
	};

	public static final int length = colors.length;

	/**
	 * Valid indexes run from 0 to length - 1; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getColor(int index) {
		return colors[index];
	}
}
