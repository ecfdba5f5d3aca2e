package com.custom.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start, not part of the test run: MainActivity under Robolectric with the catalogue
 * from stubs/, its screen saved to target/screen.png once the themes and images have loaded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class Launch : HostTest() {

    @Test
    fun launch() {
        val activity = loaded()
        var idles = 0
        idleUntil { ++idles == 200 }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
