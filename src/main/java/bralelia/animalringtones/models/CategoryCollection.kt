package bralelia.animalringtones.models

import com.pedrogomez.renderers.ListAdapteeCollection

/**
 * Wraps a Category list as a ListAdapteeCollection for renderer adapters.
 */
class CategoryCollection(list: List<Category>) : ListAdapteeCollection<Category>(list)
