/*
 * Runs the loadImage and loadImageURL ImageView extensions with real Glide. Each case loads into a
 * fresh view, polls until a drawable appears, and compares that drawable's resource id with
 * clock_sand, the expected fallback when a name or URL cannot be loaded.
 */
package com.melbenor.allgamepg

import android.widget.ImageView
import com.melbenor.allgamepg.utilsAll.loadImage
import com.melbenor.allgamepg.utilsAll.loadImageURL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageViewTest : AppTest() {
    /** The resource id of the drawable that [load] leaves shown, once Glide has answered. */
    private fun shown(load: ImageView.() -> Unit): Int {
        val view = ImageView(RuntimeEnvironment.getApplication())
        // Glide waits for the view to have a size before it loads, so the view is given bounds.
        view.layout(0, 0, 16, 16)
        view.load()
        // Glide decodes off the main thread and posts the result back, so the loop sleeps and
        // idles up to 500 times, about five seconds.
        repeat(500) {
            if (view.drawable != null) return shadowOf(view.drawable).createdFromResId
            Thread.sleep(10)
            idle()
        }
        throw AssertionError("Glide showed nothing")
    }

    @Test
    fun loadImageShowsTheNamedDrawableElseClockSand() {
        assertNotEquals(R.drawable.clock_sand, shown { loadImage("ic_en") })
        assertEquals(R.drawable.clock_sand, shown { loadImage("no_such_image") })
    }

    @Test
    fun loadImageURLShowsTheImageElseClockSand() {
        val url = "android.resource://${RuntimeEnvironment.getApplication().packageName}/${R.drawable.ic_en}"
        assertNotEquals(R.drawable.clock_sand, shown { loadImageURL(url) })
        assertEquals(R.drawable.clock_sand, shown { loadImageURL("file:///no/such/image.png") })
    }
}
