package com.reticode.framework.ui.adapters

import com.pedrogomez.renderers.AdapteeCollection
import com.pedrogomez.renderers.RVRendererAdapter
import com.pedrogomez.renderers.Renderer
import com.pedrogomez.renderers.RendererBuilder

/**
 * Hands each PositionableRenderer the position of the row it is bound to.
 */
class PositionableRVRendererAdapter<T>(rendererBuilder: RendererBuilder<T>, collection: AdapteeCollection<T>) :
    RVRendererAdapter<T>(rendererBuilder, collection) {

    /**
     * Runs each time a row is bound. Renderers of other types are left untouched.
     */
    override fun updateRendererExtraValues(content: T, renderer: Renderer<T>, position: Int) {
        (renderer as? PositionableRenderer<T>)?.position = position
    }
}
