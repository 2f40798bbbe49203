// Stands in for com.crystal:crystalrangeseekbar's OnRangeSeekbarChangeListener (the library is not served).
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
