package com.custom.theme

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    private lateinit var appManager: AppManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appManager = AppManager(this)
        appManager.create(savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes the menu or the full-screen preview first, and leaves the app otherwise.
        if (!appManager.backPressed()) super.onBackPressed()
    }

    override fun onDestroy() {
        appManager.destroy()
        super.onDestroy()
    }
}
