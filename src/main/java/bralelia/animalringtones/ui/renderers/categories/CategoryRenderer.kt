/*
 * Binds a Category to one row for the renderers-based adapter. inflate creates the row, setUpView
 * looks up its three children and hookListeners forwards clicks and long clicks. render fills in
 * the title and image. The child fields are lateinit, so setUpView must run before hookListeners
 * or render touches them.
 */
package bralelia.animalringtones.ui.renderers.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.reticode.framework.ui.adapters.PositionableRenderer
import com.squareup.picasso.Picasso

import bralelia.animalringtones.R
import bralelia.animalringtones.models.Category
import bralelia.animalringtones.utils.ResourceUtils

open class CategoryRenderer(context: Context) : PositionableRenderer<Category>() {

    /**
     * Stays null until setListener is called, and clicks are ignored while it is null.
     */
    private var listener: OnCategoryClicked? = null

    lateinit var categoryImage: ImageView
    lateinit var categoryLayout: ViewGroup
    lateinit var categoryName: TextView

    override fun setUpView(rootView: View) {
        categoryImage = rootView.findViewById(R.id.categoryImage) as ImageView
        categoryLayout = rootView.findViewById(R.id.categoryLayout) as ViewGroup
        categoryName = rootView.findViewById(R.id.categoryName) as TextView
    }

    override fun hookListeners(rootView: View) {
        categoryLayout.setOnClickListener {
            // Passes the renderer's current content and position, so the listener gets whichever
            // category the row shows at click time.
            listener?.onCategoryClicked(content, position)
        }

        categoryLayout.setOnLongClickListener {
            listener?.onCategoryLongClicked(content, position)
            // Returning true marks the long click as consumed.
            return@setOnLongClickListener true
        }
    }

    override fun inflate(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.category_renderer_row, parent, false)
    }

    override fun render() {
        // The category title is looked up by ResourceUtils.getResId against R.string, and the
        // resulting id is used as the string resource.
        categoryName.setText(ResourceUtils.getResId(content.title, R.string::class.java))
        // Picasso loads the category's image into the row's ImageView.
        Picasso.with(context).load(content.image).into(categoryImage)
    }

    fun setListener(listener: OnCategoryClicked) {
        this.listener = listener
    }

    interface OnCategoryClicked {
        fun onCategoryClicked(category: Category, position: Int)
        fun onCategoryLongClicked(category: Category, position: Int)
    }
}
