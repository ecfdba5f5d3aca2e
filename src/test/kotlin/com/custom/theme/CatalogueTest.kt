/*
 * Checks what the catalogue fetch puts on screen. It covers theme rows in server order with the
 * download count and target, and an empty row with no footer when the fetch or parse fails or
 * lists no themes. It also covers a result dropped after destroy, and the store links of theme
 * rows.
 */
package com.custom.theme

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.custom.theme.ThemeAdapter.Companion.VIEW_EMPTY
import com.custom.theme.ThemeAdapter.Companion.VIEW_LOADING
import com.custom.theme.ThemeAdapter.Companion.VIEW_THEME
import com.custom.theme.ThemeAdapter.Companion.VIEW_UPPER
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CatalogueTest : HostTest() {

    @Test
    fun catalogueShowsThemesDownloadsAndTarget() {
        serve(CATALOGUE)
        val activity = loaded()
        assertEquals(listOf(VIEW_UPPER, VIEW_THEME, VIEW_THEME), rows(activity))
        assertEquals(listOf("Rose", "Ocean"), (1..2).map { list(activity).getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
        assertEquals("1200+", activity.findViewById<TextView>(R.id.downloads).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lin_footer).visibility)
        assertEquals("com.example.launcher", AppManager.PACKAGE)
        assertEquals("com.example.launcher.Apply", AppManager.CLASS)
    }

    @Test
    fun serverDownBadDataOrNoThemesShowTheEmptyRow() {
        // Three failing inputs in turn: null serves nothing so the fetch fails, a truncated body
        // fails to parse, and the third keeps CATALOGUE's head with an empty themes array.
        for (body in listOf(null, """{"themes": [""", CATALOGUE.substringBefore("\"themes\"") + "\"themes\": []}")) {
            if (body != null) serve(body)
            val activity = loaded()
            assertEquals(listOf(VIEW_UPPER, VIEW_EMPTY), rows(activity))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.lin_footer).visibility)
            // Frees the port so the next round's serve can bind it again.
            stop()
        }
    }

    @Test
    fun resultAfterDestroyIsDropped() {
        // The held answer keeps the fetch waiting until release, so the activity is destroyed
        // while it is in flight.
        serve(CATALOGUE, held = true)
        val controller = start()
        val adapter = list(controller.get()).adapter!!
        controller.pause().stop().destroy()
        release.countDown()
        // PACKAGE is set in the same posted block that calls onLoaded, so once it changes the
        // result has run; the adapter kept from before destroy must still show loading.
        idleUntil { AppManager.PACKAGE == "com.example.launcher" }
        assertEquals(VIEW_LOADING, adapter.getItemViewType(1))
    }

    @Test
    fun themeRowOpensItsStorePage() {
        serve(CATALOGUE)
        val activity = loaded()
        list(activity).getChildAt(1).performClick()
        assertEquals("market://details?id=com.example.rose", shadowOf(activity).nextStartedActivity.dataString)
        // With no app for market: links, the web store takes the tap.
        val web = "https://play.google.com/store/apps/details?id=com.example.ocean"
        // With checkActivities on, the market: intent has no resolver, so only the registered web
        // URL can start.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        list(activity).getChildAt(2).performClick()
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }
}
