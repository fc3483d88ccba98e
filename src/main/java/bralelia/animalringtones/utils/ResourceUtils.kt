/*
 * Finds a resource id by name through reflection on a generated resource class, returning -1 when
 * the field is missing or unreadable.
 */
package bralelia.animalringtones.utils

class ResourceUtils {
    companion object {
        fun getResId(resName: String, c: Class<*>): Int {

            try {
                val idField = c.getDeclaredField(resName)
                // Resource id fields are static, so the object passed to getInt is ignored.
                return idField.getInt(idField)
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }

        }
    }
}
