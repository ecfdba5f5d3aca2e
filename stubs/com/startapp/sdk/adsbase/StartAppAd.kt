// Stand-in for the StartApp ad SDK's StartAppAd, which no registry here serves: it shows no ad.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppAd {

    fun onBackPressed(context: Context) {}
}
