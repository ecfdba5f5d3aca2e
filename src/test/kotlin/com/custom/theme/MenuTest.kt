/*
 * Checks the overflow menu: the more button shows it, and back or close hides it without finishing
 * the activity. Each item starts its intent: uninstall and store page for this app's package, the
 * policy page, and a share chooser whose text holds the app's store link.
 */
package com.custom.theme

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MenuTest : HostTest() {

    @Test
    fun moreOpensTheMenuAndBackOrCloseClosesIt() {
        val activity = loaded()
        val menu = activity.findViewById<View>(R.id.menu)
        activity.findViewById<View>(R.id.more).performClick()
        assertEquals(View.VISIBLE, menu.visibility)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // Awaited rather than checked at once, since the menu becomes INVISIBLE only after looper
        // time passes.
        idleUntil { menu.visibility == View.INVISIBLE }
        activity.findViewById<View>(R.id.more).performClick()
        activity.findViewById<View>(R.id.close).performClick()
        idleUntil { menu.visibility == View.INVISIBLE }
    }

    @Test
    fun menuItemsStartTheirIntents() {
        val activity = loaded()
        // Clicks the view and returns the next intent the activity started.
        val started = { id: Int -> activity.findViewById<View>(id).performClick(); shadowOf(activity).nextStartedActivity }
        val delete = started(R.id.menu_delete)
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:com.custom.theme", delete.dataString)
        assertEquals("market://details?id=com.custom.theme", started(R.id.menu_rate).dataString)
        assertEquals("https://privacy-policy.example/32-2/", started(R.id.menu_policy).dataString)
        val share = started(R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=com.custom.theme"))
    }
}
