/*
 * Picasso transformation that crops a bitmap to its centered square and draws that square as a
 * circle. A shader is offset to the square's corner, then an anti-aliased oval fills a new
 * size-by-size bitmap.
 */
package bralelia.animalringtones.utils.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        // For a 200x120 source, size is 120, x is 40 and y is 0, so columns 40 through 159 land in
        // the output.
        val size = Math.min(source.width, source.height)

        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        // Shift the shader so the centered square of the source is drawn
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        matrix.setTranslate((-x).toFloat(), (-y).toFloat())
        shader.setLocalMatrix(matrix)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = shader

        val bitmap = Bitmap.createBitmap(size, size, source.config)

        val canvas = Canvas(bitmap)
        val d = size.toFloat()
        canvas.drawOval(RectF(0f, 0f, d, d), paint)

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle()
        return bitmap
    }

    /**
     * Picasso includes this key in its cache key, keeping circular results apart from unmodified
     * images.
     */
    override fun key(): String {
        return KEY
    }

    companion object {
        private const val KEY = "circleImageTransformation"
    }

}
