package com.custom.theme

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.URL

object ThemeManager {

    /**
     * Fetches the catalogue from the server named by R.string.catalogue_url off the main thread,
     * then on the main thread sets the target launcher and hands the themes to onLoaded, or calls
     * onError when the fetch or the reading fails.
     */
    fun load(appManager: AppManager) {
        val url = appManager.activity.getString(R.string.catalogue_url)
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val json = JSONObject(URL(url).readText())
                val items = json.getJSONArray("themes")
                val themes = MutableList(items.length()) {
                    val item = items.getJSONObject(it)
                    Theme(item.getString("title"), item.getString("pack"), item.getString("cover"))
                }
                val pkg = json.getString("package")
                val cls = json.getString("class")
                val downloads = json.getInt("downloads")
                main.post {
                    AppManager.PACKAGE = pkg
                    AppManager.CLASS = cls
                    appManager.onLoaded(themes, downloads)
                }
            } catch (e: Exception) {
                main.post { appManager.onError() }
            }
        }.start()
    }
}
