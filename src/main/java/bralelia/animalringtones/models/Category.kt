/*
 * Parcelable model of one category and the sounds it owns. writeToParcel writes the id, three
 * strings, the sound count and then each sound, and CREATOR reads them back in exactly that order.
 * The writer and reader must therefore change together.
 */
package bralelia.animalringtones.models

import android.os.Parcel
import android.os.Parcelable

class Category(
    var id: Int, var title: String = "",
    var image: String = "", var categoryUrl: String = "",
    var sounds: MutableList<Sound> = mutableListOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(categoryUrl)
        // The count goes first so the reader knows how many Sound records follow. An empty list
        // writes 0 and reads back as an empty list.
        parcel.writeInt(sounds.size)
        for (sound in sounds) {
            sound.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(`in`: Parcel): Category {
                val id = `in`.readInt()
                val title = `in`.readString()
                val image = `in`.readString()
                val categoryUrl = `in`.readString()
                val sounds = mutableListOf<Sound>()
                var size = `in`.readInt()
                // Runs size times. For example, a size of 3 reads three Sound records, and each
                // one consumes an int and three strings.
                while (size != 0) {
                    sounds.add(Sound.CREATOR.createFromParcel(`in`))
                    size--
                }

                return Category(id, title, image, categoryUrl, sounds)
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }

}
