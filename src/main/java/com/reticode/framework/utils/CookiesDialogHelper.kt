/*
 * Builds a dialog that cannot be cancelled, whose body stacks one web view per policy URL
 * vertically. The only way out is the accept button, which calls onPrivacyPolicyAccepted. Nothing
 * here records the acceptance, so callers decide whether to show it again.
 */
package com.reticode.framework.utils

import android.app.Activity
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.reticode.framework.R

/**
 * The privacy (GDPR) consent dialog: shows the two policy pages and calls back when accepted.
 */
object CookiesDialogHelper {

    interface GDPRDialogCallback {
        fun onPrivacyPolicyAccepted()
    }

    @JvmStatic
    fun showGDPRDialog(activity: Activity, url1: String, url2: String, callback: GDPRDialogCallback) {
        val pages = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        for (url in arrayOf(url1, url2)) {
            pages.addView(WebView(activity).apply { loadUrl(url) })
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_policy)
            .setView(pages)
            .setCancelable(false)
            .setPositiveButton(R.string.accept) { _, _ -> callback.onPrivacyPolicyAccepted() }
            .show()
    }
}
