@file:JvmName("AutofitRecyclerViewKt")

package bralelia.animalringtones.ui.customviews

import android.view.ViewManager

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

/**
 * Creates an [AutofitRecyclerView] and adds it to this view manager.
 */
inline fun ViewManager.autoFitRecycler(theme: Int = 0) = autoFitRecycler(theme) {}
/**
 * A view used to show a list of items in a vertically scrolling fitted grid.
 */
inline fun ViewManager.autoFitRecycler(theme: Int = 0, init: (@AnkoViewDslMarker AutofitRecyclerView).() -> Unit): AutofitRecyclerView {
    // The inflated view gets only a context, so columnWidth stays -1 until setColumnWidth is
    // called.
    return ankoView({ AutofitRecyclerView(it) }, theme, init)
}
