/*
 * A RecyclerView that lays its items out as a grid whose column count follows its own measured
 * width. Every constructor calls init, which reads the platform columnWidth attribute when
 * attributes are given and installs a one-span GridLayoutManager. onMeasure then turns the
 * measured width into a span count. Until a positive column width is set, the grid stays at one
 * column.
 */
package bralelia.animalringtones.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

class AutofitRecyclerView : RecyclerView {

    /**
     * -1 means no width was given, and onMeasure then leaves the span count alone.
     */
    private var columnWidth: Int = -1
    /**
     * Delegates.notNull throws if this is read before init assigns it, and init runs in every
     * constructor.
     */
    private var manager: GridLayoutManager by Delegates.notNull()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * The styled-attribute array holds only columnWidth, so index 0 is that attribute, with -1 as
     * the default when it is absent.
     */
    fun init(context: Context, attrs: AttributeSet? = null) {
        if (attrs != null) {
            val attrsArray = intArrayOf(android.R.attr.columnWidth)
            val array = context.obtainStyledAttributes(attrs, attrsArray)
            columnWidth = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }

        // Starts with one span, and the first measure pass replaces it.
        manager = GridLayoutManager(context, 1)
        layoutManager = manager
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Fit as many columns of columnWidth as the measured width allows, at least one
        if (columnWidth > 0) {
            // A width of 1080 px with 300 px columns gives 1080 / 300 = 3 spans. A width of 200 px
            // gives 0, which max raises to 1.
            val spanCount = Math.max(1, measuredWidth / columnWidth)
            manager.spanCount = spanCount
        }
    }

    fun getColumnWidth() = columnWidth

    /**
     * The new width is used at the next measure pass. This setter does not request a layout
     * itself.
     */
    fun setColumnWidth(columnWidth: Int) {
        this.columnWidth = columnWidth
    }
}

/**
 * Creates an [AutofitRecyclerView] and adds it to this view manager.
 */
inline fun ViewManager.autoFitRecycler(theme: Int = 0) = autoFitRecycler(theme) {}
/**
 * A view used to show a list of items in a vertically scrolling fitted grid.
 */
inline fun ViewManager.autoFitRecycler(theme: Int = 0, init: (@AnkoViewDslMarker AutofitRecyclerView).() -> Unit): AutofitRecyclerView {
    // Built with the one-argument constructor, so no attributes are read and columnWidth stays -1
    // unless setColumnWidth is called.
    return ankoView({ AutofitRecyclerView(it) }, theme, init)
}
