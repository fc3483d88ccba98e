/*
 * Supplies the adapter with renderers for categories. A single CategoryListRenderer prototype is
 * created in init, with the click listener given at construction. getPrototypeClass returns that
 * class for every category, so each row uses this one prototype type.
 */
package bralelia.animalringtones.ui.renderers.categories

import android.content.Context

import com.pedrogomez.renderers.Renderer
import com.pedrogomez.renderers.RendererBuilder

import java.util.LinkedList

import bralelia.animalringtones.models.Category

class CategoryRendererBuilder(context: Context, onCategoryClicked: CategoryRenderer.OnCategoryClicked) : RendererBuilder<Category>() {

    init {
        setPrototypes(getPrototypes(context, onCategoryClicked))
    }

    override fun getPrototypeClass(content: Category): Class<*> {
        // The content is not inspected, so all categories get the same row type.
        return CategoryListRenderer::class.java
    }

    private fun getPrototypes(context: Context, onCategoryClicked: CategoryRenderer.OnCategoryClicked): List<Renderer<Category>> {
        val prototypes = LinkedList<Renderer<Category>>()
        val categoryRenderer = CategoryListRenderer(context)
        // The click listener passed to the builder is attached to this prototype.
        categoryRenderer.setListener(onCategoryClicked)
        prototypes.add(categoryRenderer)
        return prototypes
    }

}
