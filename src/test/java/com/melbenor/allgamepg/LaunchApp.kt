package com.melbenor.allgamepg

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The start: runs the app from its launcher under Robolectric and saves a picture of the screen.
 * It does only the host's part: Picasso's provider and the music track's media info, which
 * Robolectric does not install by itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun start() {
        installHost()
        val activity = launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/launcher-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $file")
    }

    companion object {
        /** Starts the launcher screen and lets the database answer. */
        fun launch(intent: Intent): ActivityController<MainStartActivity> {
            intent.setClassName(RuntimeEnvironment.getApplication(), MainStartActivity::class.java.name)
            val controller = Robolectric.buildActivity(MainStartActivity::class.java, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
            return controller
        }

        fun installHost() {
            val app = RuntimeEnvironment.getApplication()
            Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
            val track = Uri.parse("android.resource://${app.packageName}/${R.raw.bg_music}")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
    }
}
