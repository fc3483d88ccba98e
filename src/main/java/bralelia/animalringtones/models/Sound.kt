/*
 * Parcelable model of a single sound. It holds the id and name, plus the audio and image URLs that
 * GetSoundsInteractorImpl builds from the category URL after loading.
 */
package bralelia.animalringtones.models

import android.os.Parcel
import android.os.Parcelable

class Sound(
    var id: Int, var name: String = "",
    var soundUrl: String = "",
    var imageUrl: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(soundUrl)
        parcel.writeString(imageUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sound> = object : Parcelable.Creator<Sound> {
            override fun createFromParcel(`in`: Parcel): Sound {
                // Reads the fields in the order writeToParcel wrote them: id, name, soundUrl,
                // imageUrl.
                return Sound(`in`.readInt(), `in`.readString(), `in`.readString(), `in`.readString())
            }

            override fun newArray(size: Int): Array<Sound?> {
                return arrayOfNulls(size)
            }
        }
    }

}
