// Stand-in for the legacy Fabric crash-reporting SDK, which no registry serves: it only records
// the kits it is started with so that the application's start runs.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

class Fabric private constructor(val kits: List<Any>) {

    companion object {
        @JvmStatic
        fun with(context: Context, vararg kits: Any): Fabric {
            Log.i("Fabric", "started with ${kits.map { it.javaClass.simpleName }}")
            return Fabric(kits.toList())
        }
    }
}
