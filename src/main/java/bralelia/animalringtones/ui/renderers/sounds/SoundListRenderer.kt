/*
 * Concrete row renderer that inherits all binding and click dispatch from SoundRenderer.
 */
package bralelia.animalringtones.ui.renderers.sounds

import android.content.Context

class SoundListRenderer (context: Context) : SoundRenderer(context)
