package bralelia.animalringtones.models

import com.pedrogomez.renderers.ListAdapteeCollection

/**
 * Wraps a Sound list as a ListAdapteeCollection for renderer adapters.
 */
class SoundCollection(list: List<Sound>) : ListAdapteeCollection<Sound>(list)
