/*
 * Checks the rating prompt that follows a stored apply time. It appears and stores its popup time,
 * and its positive button counts a rating and opens this app's store page. A recent earlier rating
 * blocks the prompt.
 */
package com.custom.theme

import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class RatingTest : HostTest() {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE)

    @Test
    fun promptAfterAnApplyRatesInTheStore() {
        // Stored before loading so the prompt can come up once the catalogue is shown.
        prefs.edit().putLong("THEME_APPLY_MILLIS", System.currentTimeMillis()).apply()
        serve(CATALOGUE)
        val activity = loaded()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(prefs.getLong("POPUP_TIME", 0) > 0)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, prefs.getInt("RATE_COUNT", 0))
        assertEquals("market://details?id=com.custom.theme", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun noPromptWhileTheLongerWaitRuns() {
        val now = System.currentTimeMillis()
        // Four earlier ratings, the last 19 hours ago; the test expects the wait after that many
        // ratings to be longer.
        prefs.edit().putLong("THEME_APPLY_MILLIS", now).putInt("RATE_COUNT", 4).putLong("RATE_MILLIS", now - 19 * 3600_000L).apply()
        serve(CATALOGUE)
        loaded()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
