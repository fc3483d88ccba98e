package com.reticode.framework.ui.adapters

import com.pedrogomez.renderers.Renderer

/**
 * A renderer that knows the adapter position of the row it renders.
 */
abstract class PositionableRenderer<T> : Renderer<T>() {
    /**
     * -1 until the adapter binds this renderer to a row.
     */
    var position: Int = -1
}
