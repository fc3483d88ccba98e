/*
 * Binds one Sound to a list row. setUpView looks up the row's views once, hookListeners attaches
 * the handlers, and render fills the name and image from the current content. The lateinit views
 * must be assigned by setUpView before render or hookListeners use them. Each of the three
 * gestures forwards the bound sound and its position to one optional OnSoundClicked callback,
 * which does nothing until setListener is called.
 */
package bralelia.animalringtones.ui.renderers.sounds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.reticode.framework.ui.adapters.PositionableRenderer
import com.squareup.picasso.Picasso
import bralelia.animalringtones.R
import bralelia.animalringtones.models.Sound
import bralelia.animalringtones.utils.ResourceUtils

open class SoundRenderer(context: Context) : PositionableRenderer<Sound>() {
    override fun render() {
        // The sound's name is used as the name of a string resource field; getResId resolves it by
        // reflection and gives -1 when no such field exists.
        soundName.setText(ResourceUtils.getResId(content.name, R.string::class.java))
        Picasso.with(context).load(content.imageUrl).into(soundImage)
    }

    lateinit var soundImage: ImageView
    lateinit var soundLayout: ViewGroup
    lateinit var soundName: TextView
    lateinit var playBt: ImageButton
    private var listener: OnSoundClicked? = null

    interface OnSoundClicked {
        fun onSoundClicked(sound: Sound, position: Int)
        fun onSoundLongClicked(sound: Sound, position: Int)
        fun onSoundPlayBtClicked(sound: Sound, position: Int)
    }

    override fun inflate(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.sound_renderer_row, parent, false)
    }

    override fun setUpView(rootView: View) {
        soundImage = rootView.findViewById<ImageView>(R.id.soundImage)
        soundLayout = rootView.findViewById<ViewGroup>(R.id.soundLayout)
        soundName = rootView.findViewById<TextView>(R.id.soundName)
        playBt = rootView.findViewById<ImageButton>(animal.ringtones.sounds.bralelia.R.id.playBt)
    }

    /**
     * content and position are read when the click happens, not when the handler is attached, so a
     * reused row reports the sound it currently shows.
     */
    override fun hookListeners(rootView: View) {
        soundLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null)
                    listener!!.onSoundClicked(content, position)
            }
        })
        soundLayout.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (listener != null)
                    listener!!.onSoundLongClicked(content, position)
                // Returning true consumes the long press, so the plain click handler on the same
                // layout does not also fire.
                return true
            }
        })
        playBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null)
                    listener!!.onSoundPlayBtClicked(content, position)
            }
        })
    }

    fun setListener(listener: OnSoundClicked) {
        this.listener = listener
    }
}
