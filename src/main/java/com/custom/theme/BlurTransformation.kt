package com.custom.theme

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Blurs a bitmap with a box blur over its rows, then its columns. The radius grows with the
 * image, so the blur looks alike at any resolution.
 */
class BlurTransformation(context: Context) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val radius = maxOf(1, minOf(width, height) / 40)
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        blur(pixels, width, height, 1, width, radius)
        blur(pixels, height, width, width, 1, radius)
        val result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        source.recycle()
        return result
    }

    override fun key(): String = "blur"

    /**
     * Sets each pixel of each line to the mean of the pixels within radius of it on that line.
     * Pixels of a line are step apart, and lines start lineStep apart.
     */
    private fun blur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int, radius: Int) {
        val line = IntArray(length)
        val sum = IntArray(4)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            sum.fill(0)
            var count = 0
            // Adds (sign 1) or removes (sign -1) one pixel's four channels to the window.
            fun add(color: Int, sign: Int) {
                for (c in 0..3) sum[c] += sign * (color shr (24 - 8 * c) and 255)
                count += sign
            }
            for (i in 0 until minOf(radius, length)) add(line[i], 1)
            for (i in 0 until length) {
                if (i + radius < length) add(line[i + radius], 1)
                if (i > radius) add(line[i - radius - 1], -1)
                var color = 0
                for (c in 0..3) color = color or (sum[c] / count shl (24 - 8 * c))
                pixels[start + i * step] = color
            }
        }
    }
}
