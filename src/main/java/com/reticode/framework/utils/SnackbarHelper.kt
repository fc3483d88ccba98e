package com.reticode.framework.utils

import android.app.Activity
import android.graphics.Color
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a message at the bottom of the activity: errors on red, confirmations on green.
 */
object SnackbarHelper {

    /**
     * The colours are fixed here, not taken from the theme.
     */
    @JvmStatic
    fun showErrorMessage(activity: Activity, resId: Int) = show(activity, resId, Color.rgb(183, 28, 28))

    @JvmStatic
    fun showConfirmMessage(activity: Activity, resId: Int) = show(activity, resId, Color.rgb(46, 125, 50))

    private fun show(activity: Activity, resId: Int, color: Int) {
        // Anchored to the activity's content root, so the activity must already have set its
        // content.
        val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), resId, Snackbar.LENGTH_LONG)
        // Only the background changes; text colour stays the Snackbar default.
        snackbar.view.setBackgroundColor(color)
        snackbar.show()
    }
}
