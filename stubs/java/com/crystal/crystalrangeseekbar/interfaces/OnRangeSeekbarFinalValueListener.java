// Stands in for com.crystal:crystalrangeseekbar's OnRangeSeekbarFinalValueListener (the library is not served).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
