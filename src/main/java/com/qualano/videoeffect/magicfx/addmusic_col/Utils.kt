/*
 * Reports true only when the connectivity service has an active network that is connected, and
 * false when there is no active network.
 */
package com.qualano.videoeffect.magicfx.addmusic_col

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    @JvmStatic
    fun isConnectingToInternet(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo != null && connectivityManager
            .activeNetworkInfo!!.isConnected
    }

}
