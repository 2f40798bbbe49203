/*
 * Callback contract reporting an error code and data, or readiness.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Default.interfaces;

public interface IDListener {
    void onError(int errorCode, String errorData);

    void onPrepare();
}
