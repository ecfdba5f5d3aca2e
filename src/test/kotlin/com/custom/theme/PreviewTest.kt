/*
 * Checks the full-screen preview: tapping the second strip image shows the over layer on that page
 * and hides the main layout. A tap on a page or back undoes both without finishing the activity.
 */
package com.custom.theme

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PreviewTest : HostTest() {

    @Test
    fun previewOpensFullScreenAndPageOrBackClosesIt() {
        val activity = loaded()
        val previews = activity.findViewById<RecyclerView>(R.id.previews)
        val over = activity.findViewById<View>(R.id.over)
        val main = activity.findViewById<View>(R.id.main_layout)
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        previews.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, over.visibility)
        assertEquals(View.INVISIBLE, main.visibility)
        assertEquals(1, pager.currentItem)
        // Pager pages are added only once the looper runs, so the test waits before tapping one.
        idleUntil { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        assertEquals(View.GONE, over.visibility)
        assertEquals(View.VISIBLE, main.visibility)
        previews.getChildAt(0).performClick()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, over.visibility)
        assertEquals(View.VISIBLE, main.visibility)
    }
}
