// Replacement for Anko's ankoView (Anko is not served): creates a view with the parent's context,
// themed when theme is not 0, applies init and adds it to the parent.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    // A receiver that is not a ViewGroup throws here, while Anko also accepts an AnkoContext.
    val parent = this as ViewGroup
    val context = if (theme == 0) parent.context else ContextThemeWrapper(parent.context, theme)
    val view = factory(context)
    view.init()
    parent.addView(view)
    return view
}
