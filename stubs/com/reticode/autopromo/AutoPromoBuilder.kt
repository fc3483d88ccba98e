// Stand-in for the maker's cross-promotion dialog, an ad service that is not rebuilt here: it
// shows nothing, so the main screen opens as it would when no promotion is due.
package com.reticode.autopromo

import android.app.Activity
import android.util.Log
import androidx.fragment.app.FragmentManager

object AutoPromoBuilder {

    @JvmStatic
    fun showPromoDialog(activity: Activity, fragmentManager: FragmentManager, count: Int) {
        Log.i("AutoPromo", "no promotion for ${activity.javaClass.simpleName} (count $count)")
    }
}
