/*
 * Exercises the Apply button. With the target launcher installed, it starts that launcher's class
 * and stores the apply time. A failed launch offers the target's store page, and when offline with
 * no target, a dialog reloads the catalogue.
 */
package com.custom.theme

import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ApplyTest : HostTest() {

    @Test
    fun applyStartsTheInstalledTarget() {
        val app = RuntimeEnvironment.getApplication()
        // Installing the package named in CATALOGUE lets the launch succeed; the next test leaves
        // it uninstalled.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.launcher" })
        serve(CATALOGUE)
        val activity = loaded()
        val button = activity.findViewById<Button>(R.id.btn_apply)
        assertEquals("Apply", button.text)
        button.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.launcher.Apply", intent.component!!.className)
        assertEquals("com.custom.theme", intent.getStringExtra("package"))
        // RatingTest seeds this same key to bring up the rating prompt.
        assertTrue(app.getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE).getLong("THEME_APPLY_MILLIS", 0) > 0)
    }

    @Test
    fun failedLaunchOffersTheStorePage() {
        serve(CATALOGUE)
        val activity = loaded()
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // launch fails and the error dialog appears.
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<Button>(R.id.btn_apply).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.message_error_no_app_found), shadowOf(dialog).message)
        // Turned off again so the store intent from the dialog is recorded instead of failing.
        shadowOf(activity.application).checkActivities(false)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.example.launcher", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun offlineWithNoTargetReloadsTheCatalogue() {
        // No server runs yet, so this load fails; the catalogue is served only before the dialog's
        // retry.
        val activity = loaded()
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        activity.findViewById<Button>(R.id.btn_apply).performClick()
        serve(CATALOGUE)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        idleUntil { rows(activity).getOrNull(1) == ThemeAdapter.VIEW_THEME }
    }
}
