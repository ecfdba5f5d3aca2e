/*
 * Checks the screen before the catalogue arrives, and the blur on its own. While the held fetch
 * waits, only header and loading rows show and back finishes the activity. The blur keeps size,
 * recycles its source and softens a hard edge.
 */
package com.custom.theme

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : HostTest() {

    @Test
    fun startShowsHeaderAndLoadingAndBackLeaves() {
        serve(CATALOGUE, held = true)
        val activity = start().get()
        assertEquals(listOf(ThemeAdapter.VIEW_UPPER, ThemeAdapter.VIEW_LOADING), rows(activity))
        assertEquals("Apply (Ad)", activity.findViewById<Button>(R.id.btn_apply).text)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blurSoftensAnEdgeAndKeepsTheSize() {
        val source = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
        // Left half black, right half white; radius is max(1, 40 / 40) = 1, so columns 39 and 40
        // mix both sides (red 85 and 170) while column 0 stays black.
        for (x in 0 until 80) for (y in 0 until 40) source.setPixel(x, y, if (x < 40) Color.BLACK else Color.WHITE)
        val blurred = BlurTransformation(RuntimeEnvironment.getApplication()).transform(source)
        assertEquals(80, blurred.width)
        assertEquals(40, blurred.height)
        assertTrue(source.isRecycled)
        val left = Color.red(blurred.getPixel(39, 20))
        val right = Color.red(blurred.getPixel(40, 20))
        assertTrue(left in 1..254 && right in 1..254)
        assertEquals(Color.BLACK, blurred.getPixel(0, 20))
    }
}
