/*
 * The concrete renderer type that the builder maps every category to.
 */
package bralelia.animalringtones.ui.renderers.categories

import android.content.Context

class CategoryListRenderer(context: Context) : CategoryRenderer(context)
