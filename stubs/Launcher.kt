// The host's part for starting the app by hand: serves a folder through the MediaStore stand-in,
// grants the media permission, launches MainActivity under Robolectric, taps the texts given (the
// user's touches), and writes a PNG screenshot of the screen. Not part of the test run:
//   mvn -B test -Dtest=Launcher -Dmedia=FOLDER [-Dtap="Skip tutorial"] [-Dscreenshot=FILE.png]
package com.example.photoswooper.stubs

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.photoswooper.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** What the device does when the user allows access to photos and videos. */
fun grantMediaPermissions() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class Launcher {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /** Lets the app run for [millis]: frames, the main looper, and its background work. */
    private fun run(millis: Long) = repeat((millis / 50).toInt()) {
        composeRule.mainClock.advanceTimeByFrame()
        Thread.sleep(34)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launch() {
        val folder = File(System.getProperty("media") ?: error("Name the folder with -Dmedia=FOLDER"))
        MediaStoreStub.serve(folder)
        grantMediaPermissions()
        composeRule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            run(3000)
            System.getProperty("tap")?.split(',')?.filter { it.isNotBlank() }?.forEach { text ->
                composeRule.onNodeWithText(text.trim()).performClick()
                run(3000)
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File(System.getProperty("screenshot") ?: "target/screenshots/app.png").absoluteFile
                out.parentFile?.mkdirs()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $out")
            }
        }
    }
}
