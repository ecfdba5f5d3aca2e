/*
 * Base for the Robolectric tests. Before each test it resets Picasso and AppManager's target.
 * serve starts a local HTTP server on the port and path of R.string.catalogue_url, and the helpers
 * start MainActivity, drive the main looper and read the list's rows. A test calls serve before
 * loaded when it wants a catalogue; without it the fetch finds no server.
 */
package com.custom.theme

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * The sample catalogue: target launcher package and class, a download count of 1200, and two
 * themes whose cover URLs point at port 1 on localhost.
 */
const val CATALOGUE = """{"package": "com.example.launcher", "class": "com.example.launcher.Apply", "downloads": 1200,
  "themes": [{"title": "Rose", "pack": "com.example.rose", "cover": "http://localhost:1/rose.png"},
             {"title": "Ocean", "pack": "com.example.ocean", "cover": "http://localhost:1/ocean.png"}]}"""

/**
 * Does the host's part for each test: Picasso's provider and a fresh Picasso, the catalogue served
 * on the setting's port, and MainActivity started as Android starts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    private var server: HttpServer? = null
    /**
     * A held answer waits on this latch. stop counts it down so no server thread stays blocked,
     * and JUnit builds a new instance, and so a new latch, for each test.
     */
    val release = CountDownLatch(1)

    @Before
    fun host() {
        // Clears Picasso's private static singleton by reflection, so the provider created next
        // sets up a fresh instance for this test.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // ThemeManager's posted result sets these statics, so they are emptied to keep one test's
        // target from leaking into the next.
        AppManager.PACKAGE = ""
        AppManager.CLASS = ""
    }

    @After
    fun stop() {
        release.countDown()
        server?.stop(0)
    }

    /** Serves body as the catalogue; a held answer waits for release. */
    fun serve(body: String, held: Boolean = false) {
        val url = URL(RuntimeEnvironment.getApplication().getString(R.string.catalogue_url))
        server = HttpServer.create(InetSocketAddress(url.port), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext(url.path) { exchange ->
                if (held) release.await()
                // A length of 0 sends a chunked body of any length, ended when the stream is
                // closed.
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible.
     */
    fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds of 10 ms looper time plus 10 ms real sleep let background fetch threads
        // progress, giving roughly six seconds before failing.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun list(activity: MainActivity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /** The view types of the rows on screen. */
    fun rows(activity: MainActivity): List<Int> = list(activity).let { rv ->
        (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)).itemViewType }
    }

    /** Starts MainActivity and waits for the catalogue to be shown. */
    fun loaded(): MainActivity = start().get().also { a -> idleUntil { rows(a).getOrNull(1).let { it != null && it != ThemeAdapter.VIEW_LOADING } } }
}
