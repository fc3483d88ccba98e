/*
 * Supplies the renderer factory for Sound rows with a single prototype, a SoundListRenderer that
 * already carries the click callback.
 */
package bralelia.animalringtones.ui.renderers.sounds

import android.content.Context
import com.pedrogomez.renderers.Renderer
import com.pedrogomez.renderers.RendererBuilder
import java.util.LinkedList
import bralelia.animalringtones.models.Sound

class SoundRendererBuilder(context: Context, onSoundClicked: SoundRenderer.OnSoundClicked) : RendererBuilder<Sound>() {
    init {
        setPrototypes(this.getPrototypes(context, onSoundClicked))
    }

    /**
     * Every Sound maps to the same class, so all rows use that one prototype.
     */
    override fun getPrototypeClass(content: Sound): Class<*> {
        return SoundListRenderer::class.java
    }

    private fun getPrototypes(context: Context, onSoundClicked: SoundRenderer.OnSoundClicked): List<Renderer<Sound>> {
        val prototypes = LinkedList<Renderer<Sound>>()
        val soundRenderer = SoundListRenderer(context)
        soundRenderer.setListener(onSoundClicked)
        prototypes.add(soundRenderer)
        return prototypes
    }
}
