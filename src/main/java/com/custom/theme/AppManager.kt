/*
 * Runs one activity's theme catalog screen. create() inflates the layout, pads it for system bars,
 * wires the menu, the preview pager and the two-column grid, and decides from stored timestamps
 * whether a rating popup is due. It then calls ThemeManager.load. onLoaded and onError update the
 * adapter only while destroy() has not run. The companion's PACKAGE and CLASS name the app that
 * apply() launches, and a null or blank PACKAGE turns apply() into a network-dependent dialog.
 * Back presses close the circular-reveal menu first, then the full-screen preview overlay.
 */
package com.custom.theme

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import com.startapp.sdk.adsbase.StartAppAd
import java.util.Random
import kotlin.math.hypot

/**
 * Every lateinit view field is assigned in create(), so create() must run before any other
 * instance method touches them.
 */
class AppManager(val activity: Activity) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ThemeAdapter
    private lateinit var frameOverlay: FrameLayout
    private lateinit var pager: ViewPager
    private lateinit var menuLayout: FrameLayout
    private lateinit var close: ImageButton
    /**
     * Computed once in create() and cleared by showReviewAlert, so at most one popup appears per
     * create().
     */
    private var shouldShowRate = false
    private lateinit var mainLayout: View

    /**
     * Set by destroy(). After that, onLoaded and onError leave the adapter alone, and
     * showReviewAlert does not show its dialog.
     */
    private var destroyed = false
    /**
     * Holds 500 until onLoaded replaces it with the loaded count.
     */
    internal var dlcount = 500

    fun create(savedInstanceState: Bundle?) {
        activity.setContentView(R.layout.layout)


        // On API 30 and above the window draws behind the system bars, and the insets listener
        // below puts the space back as padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            activity.window.insetsController?.show(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )
        }

        recyclerView = activity.findViewById(R.id.recycler_view)
        frameOverlay = activity.findViewById(R.id.over)
        pager = activity.findViewById(R.id.pager)
        mainLayout = activity.findViewById(R.id.main_layout)
        val container = activity.findViewById<View>(R.id.menu_container)

        // The same system window insets pad both the main layout and the menu container, so both
        // keep their content clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { v, insets ->
            val inset = insets.systemWindowInsets
            v?.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            container.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(mainLayout)
        menuLayout = activity.findViewById(R.id.menu)
        close = activity.findViewById(R.id.close)

        loadMenu()
        pager.adapter = PageAdapter(this)
        adapter = ThemeAdapter(this)
        close.setOnClickListener { openMenuLayout(it, false) }

        val blur: ImageView = activity.findViewById(R.id.blur)
        val blurMenu: ImageView = activity.findViewById(R.id.blur_menu)

        // The same bundled asset is loaded twice through BlurTransformation, once for the
        // background and once for the menu backdrop. The menu copy is drawn at 90% opacity.
        Picasso.get()
            .load("file:///android_asset/res/cover.webp")
            .transform(BlurTransformation(activity))
            .into(blur)

        blurMenu.alpha = 0.9f
        Picasso.get()
            .load("file:///android_asset/res/cover.webp")
            .transform(BlurTransformation(activity))
            .into(blurMenu)

        // Two columns per row; the lookup asks the adapter for each position's type when the grid
        // lays out.
        val glm = GridLayoutManager(activity, 2)
        glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter.getItemViewType(position)
                // A theme takes one of the two columns; every other type spans the full row.
                return if (viewType == ThemeAdapter.VIEW_THEME) 1 else 2
            }
        }
        recyclerView.layoutManager = glm
        recyclerView.adapter = adapter


        // All four values default to 0, so on a first run themeApplyMillis (0) is not greater than
        // lastPopupMillis (0), and no popup is considered.
        val mSharedPref =
            activity.getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE)
        val themeApplyMillis = mSharedPref.getLong("THEME_APPLY_MILLIS", 0)
        val lastRatedMillis = mSharedPref.getLong("RATE_MILLIS", 0)
        val lastPopupMillis = mSharedPref.getLong("POPUP_TIME", 0)
        val rateCount = mSharedPref.getInt("RATE_COUNT", 0)

        // Only consider a rating popup when a theme was applied after the last popup
        if (themeApplyMillis > lastPopupMillis) {
            // With rateCount 5 the interval is 5 × 5 hours = 25 hours (90,000,000 ms). With
            // rateCount 3 or less it is 15 minutes.
            val interval = if (rateCount > 3) {
                rateCount * 5 * 60L * 60 * 1000
            } else {
                15 * 60 * 1000L
            }

            // Both gates must pass: the interval has elapsed since the last rating, and more than
            // 5 minutes have passed since the last popup.
            shouldShowRate =
                System.currentTimeMillis() - lastRatedMillis > interval && System.currentTimeMillis() - lastPopupMillis > 5 * 60 * 1000L
        }

        // Called last because onLoaded reads both adapter and shouldShowRate, and both are set
        // above.
        ThemeManager.load(this)
    }

    /**
     * The reveal radius is the menu's diagonal. For a 1080×1920 menu, hypot gives about 2202.9,
     * enough to cover it from any start point.
     */
    fun openMenuLayout(fab: View, show: Boolean) {
        var width = menuLayout.width.toDouble()
        var height = menuLayout.height.toDouble()
        // An unmeasured menu reports 0, so the display size stands in for its size.
        if (width == 0.0 || height == 0.0) {
            val displayMetrics = activity.resources.displayMetrics
            width = displayMetrics.widthPixels.toDouble()
            height = displayMetrics.heightPixels.toDouble()
        }

        val hypot = hypot(width, height).toFloat()

        // The animation centre is the middle of the clicked view, in that view's parent
        // coordinates.
        val x = (fab.x + fab.width / 2).toInt()
        val y = (fab.y + fab.height / 2).toInt()

        if (show) {
            val anim = ViewAnimationUtils.createCircularReveal(menuLayout, x, y, 0f, hypot)
            // The menu is made visible before the expanding reveal starts so the reveal has
            // something to draw.
            menuLayout.visibility = View.VISIBLE
            anim.duration = 400
            anim.start()
        } else {
            val anim = ViewAnimationUtils.createCircularReveal(menuLayout, x, y, hypot, 0f)
            // When closing, the menu stays visible until the shrinking circle finishes, then
            // becomes INVISIBLE, which backPressed checks.
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    menuLayout.visibility = View.INVISIBLE
                }
            })
            anim.duration = 400
            anim.start()
        }
    }

    private fun loadMenu() {
        activity.findViewById<View>(R.id.menu_delete).setOnClickListener {
            try {
                // Asks the system to uninstall this app's own package. If no activity handles the
                // intent, the exception is swallowed and the tap does nothing.
                activity.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)))
            } catch (e: Exception) {}
        }

        activity.findViewById<View>(R.id.menu_rate).setOnClickListener { playStore(activity.packageName) }

        activity.findViewById<View>(R.id.menu_policy).setOnClickListener {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/32-2/")))
            } catch (e: Exception) {}
        }

        activity.findViewById<View>(R.id.menu_share).setOnClickListener {
            try {
                // The share text is a string resource formatted with the web store link for this
                // package.
                val text = activity.getString(R.string.share_message_text, "https://play.google.com/store/apps/details?id=" + activity.packageName)
                val share = Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share...")
                activity.startActivity(share)
            } catch (e: Exception) {}
        }
    }

    fun onLoaded(list: MutableList<Theme>, dl_count: Int) {
        if (!destroyed) {
            dlcount = dl_count
            adapter.set(list)
            // showReviewAlert clears shouldShowRate, so later onLoaded calls in the same session
            // do not repeat the popup.
            if (shouldShowRate) showReviewAlert()
        }
    }

    fun onError() {
        if (!destroyed) {
            // Only the loading flag changes; the list the adapter already holds stays as it is.
            adapter.loading = false
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Used as the retry action in the offline dialog of apply().
     */
    private fun reload() {
        ThemeManager.load(this)
    }

    internal fun playStore(appPackageName: String) {
        try {
            // The market scheme is tried first. If it throws, the web URL is started instead, and
            // an exception there is not caught.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    internal fun isInstalled(): Boolean {
        return !PACKAGE.isNullOrBlank() && isInstalled(activity, PACKAGE!!)
    }

    internal fun apply() {
        // A null or blank PACKAGE skips the launch entirely and shows one of the two network
        // dialogs below.
        if (!PACKAGE.isNullOrBlank()) {
            val pkg = PACKAGE!!
            // On API 30 and above the launch is attempted even when isInstalled reports false. A
            // failed launch ends in the same dialog as the else branch.
            if (isInstalled(activity, pkg) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setClassName(pkg, CLASS!!)
                        .putExtra("package", activity.packageName)
                    activity.startActivity(intent)
                    // THEME_APPLY_MILLIS is written only after startActivity returns without
                    // throwing. A successful launch therefore makes the next create() eligible for
                    // a rating popup.
                    activity.getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE).edit()
                        .putLong("THEME_APPLY_MILLIS", System.currentTimeMillis())
                        .apply()
                } catch (e: Exception) {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.title_error_no_app_found)
                        .setMessage(R.string.message_error_no_app_found)
                        .setPositiveButton(R.string.positive_btn_error_no_app_found) { _, _ -> playStore(pkg) }
                        .setNegativeButton(R.string.negative_btn_error_no_app_found, null)
                        .create().show()
                }
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.title_error_no_app_found)
                    .setMessage(R.string.message_error_no_app_found)
                    .setPositiveButton(R.string.positive_btn_error_no_app_found) { _, _ -> playStore(pkg) }
                    .setNegativeButton(R.string.negative_btn_error_no_app_found, null)
                    .create().show()
            }
        } else {
            // When connected, a plain OK message is shown. When offline, the positive button calls
            // reload() to retry ThemeManager.load.
            if (isNetworkConnected(activity.applicationContext)) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.title_error_no_internet_text)
                    .setMessage(R.string.message_error_no_internet_text_2)
                    .setPositiveButton(android.R.string.ok, null).create().show()
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.title_error_no_internet_text)
                    .setMessage(R.string.message_error_no_internet_text)
                    .setPositiveButton(R.string.positive_btn_error_no_internet_text) { _, _ -> reload() }
                    .setNegativeButton(R.string.negative_btn_error_no_internet_text, null)
                    .create().show()
            }
        }
    }

    /**
     * Returns true when the press was consumed. The open menu takes priority over the preview
     * overlay.
     */
    fun backPressed(): Boolean {
        if (menuLayout.visibility == View.VISIBLE) {
            close.performClick()
            // Random().nextInt(4) returns 0–3, so on API 23 and above the ad call runs on roughly
            // one menu-closing back press in four.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Random().nextInt(4) == 2) StartAppAd.onBackPressed(activity)
            return true
        } else if (frameOverlay.visibility == View.VISIBLE) {
            frameOverlay.visibility = View.GONE
            mainLayout.visibility = View.VISIBLE
            return true
        } else {
            return false
        }
    }

    fun destroy() {
        destroyed = true
    }

    fun fullPreview(position: Int) {
        // Does nothing while the overlay is already showing, so the pager position does not jump
        // during a preview.
        if (frameOverlay.visibility != View.VISIBLE) {
            frameOverlay.visibility = View.VISIBLE
            mainLayout.visibility = View.INVISIBLE
            pager.currentItem = position
        }
    }

    fun onClose() {
        if (frameOverlay.visibility == View.VISIBLE) {
            frameOverlay.visibility = View.GONE
            mainLayout.visibility = View.VISIBLE
        }
    }

    private fun showReviewAlert() {
        // The flag is cleared and POPUP_TIME is stored before the dialog is built. A later
        // create() then sees a recent popup and must wait 5 minutes and a newer theme apply.
        shouldShowRate = false
        activity.getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE)
            .edit()
            .putLong("POPUP_TIME", System.currentTimeMillis())
            .apply()

        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.title_rating_dialog_text)
            .setMessage(R.string.message_rating_dialog_text)
            .setPositiveButton(R.string.positive_btn_rating_dialog_text) { _, _ -> rateFromPopup() }
            .setNegativeButton(R.string.negative_btn_rating_dialog_text, null)
            .create()
        if (!destroyed) activity.runOnUiThread { alertDialog.show() }
    }

    /**
     * Each rating increments RATE_COUNT. The fourth rating makes the count 4, which lengthens the
     * next interval in create() to 20 hours.
     */
    private fun rateFromPopup() {
        val mSharedPref =
            activity.getSharedPreferences("Application_Preferences", Context.MODE_PRIVATE)
        mSharedPref.edit().putLong("RATE_MILLIS", System.currentTimeMillis())
            .putInt("RATE_COUNT", mSharedPref.getInt("RATE_COUNT", 0) + 1)
            .apply()
        playStore(activity.packageName)
    }

    companion object {
        /**
         * Both start empty, so apply() takes the network-dialog branch until PACKAGE is assigned a
         * non-blank value.
         */
        internal var PACKAGE: String? = ""
        internal var CLASS: String? = ""

        /**
         * Reports the installed app's enabled flag. Any exception, including a missing package,
         * gives false.
         */
        fun isInstalled(context: Context, packageName: String): Boolean {
            try {
                val appInfo =
                    context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                return appInfo.enabled
            } catch (e: Exception) {
                return false
            }
        }

        fun isNetworkConnected(context: Context): Boolean {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // On API 23 and above, the active network counts as connected only if it uses a
                // cellular, Wi-Fi or Ethernet transport. Null capabilities, such as when there is
                // no active network, fall through to false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = cm.activeNetwork
                    val capabilities = cm.getNetworkCapabilities(network)
                    if (capabilities != null) {
                        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    }
                } else if (cm.activeNetworkInfo != null) {
                    // Older versions rely on the active NetworkInfo's connected state.
                    val networkInfo = cm.activeNetworkInfo
                    return networkInfo.isConnected
                }
            } catch (e: Exception) {}

            return false
        }
    }
}
