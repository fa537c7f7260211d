/*
 * Tests the launcher screen, started through launch() on the DATA that AppTest writes. Results are
 * read from views, started Intents and services, shared preferences, dialogs, analytics events and
 * logged unlocks. The cases cover first show, early destroy, slider and tile taps, link buttons,
 * music toggling, the achievements button, and unlocks that depend on elapsed time or on an
 * earlier launch.
 */
package com.melbenor.allgamepg

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbenor.allgamepg.service.MusicService
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainStartActivityTest : AppTest() {
    /**
     * Declared as a getter, so every use shadows the current application afresh.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun startShowsBackgroundAsksNotificationsLogsReadyAndPromptsRating() {
        val activity = launch().get()
        assertNotNull(activity.findViewById<ImageView>(R.id.backgroudAsset).drawable)
        // The last permission request holds exactly one permission.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(events().contains("main_activity_ready: "))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.rate_msg_text),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun leavingBeforeTheBackgroundArrivesDoesNotCrash() {
        // Destroyed straight after create, before any idle, so work posted earlier runs against a
        // destroyed activity. The test passes if nothing throws.
        Robolectric.buildActivity(MainStartActivity::class.java).create().destroy()
        idle()
    }

    @Test
    fun tappingTheShownSlideOpensItsAdAndUnlocksNewsChecker() {
        val slider = launch().get().findViewById<SliderView>(R.id.imageSlider)
        // After 5000 ms of looper time the slider is expected to show the second ad, so the tap
        // must open news1 rather than news0.
        idle(5000)
        slider.getChildAt(0).performClick()
        val intent = started().first()
        assertEquals(DetailBoardActivity::class.java.name, intent.component!!.className)
        assertEquals("https://webgames.example/news1", intent.getStringExtra("EXTRA_URL"))
        idle(1500)
        assertTrue("achievement_news_checker" in unlocked())
    }

    @Test
    fun tappingAFamilyTileOpensItsScreen() {
        val grid = launch().get().findViewById<RecyclerView>(R.id.recyclerviewMe)
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = started().first()
        assertEquals(SettingPageActivity::class.java.name, intent.component!!.className)
        assertEquals("demo_game_pp", intent.getStringExtra("gameName"))
        assertEquals("PRAGMATIC", intent.getStringExtra("titleName"))
        assertEquals(200, intent.getIntExtra("heightLayout", 0))
        assertEquals(300, intent.getIntExtra("widthLayout", 0))
    }

    @Test
    fun linkButtonsShowTheirTextsAndOpenTheirPages() {
        val activity = launch().get()
        // Drains Intents queued during launch, so each click leaves exactly the one Intent that
        // single() requires.
        started()
        for ((id, text, url) in listOf(
            Triple(R.id.btn1, "Join", "https://webgames.example/register"),
            Triple(R.id.btn2, "Sign in", "https://webgames.example/login"),
            Triple(R.id.btn3, "Help", "https://webgames.example/contact"))) {
            val button = activity.findViewById<Button>(id)
            assertEquals(text, button.text.toString())
            button.performClick()
            idle()
            assertEquals(url, started().single().getStringExtra("EXTRA_URL"))
        }
        // join_member is checked only after all three buttons have been tapped and 1500 ms have
        // passed.
        idle(1500)
        assertTrue("achievement_join_member" in unlocked())
    }

    @Test
    fun musicPlaysWhileShownAndTheButtonTogglesAndStoresIt() {
        val controller = launch()
        // Robolectric records the start but does not run the service, so the service is built by
        // hand from that Intent.
        val started = app.nextStartedService
        assertEquals(MusicService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MusicService::class.java, started).create().startCommand(0, 1)
        // Reads the private player field by reflection to check that playback is running and
        // looping.
        val player = MusicService::class.java.getDeclaredField("player")
            .apply { isAccessible = true }.get(service.get()) as MediaPlayer
        assertTrue(player.isPlaying && player.isLooping)
        // Cleared so the later assertNull checks see only starts made after the toggle.
        app.clearStartedServices()

        val button = controller.get().findViewById<Button>(R.id.btnMusic)
        // Turning music off stops the service, switches the background to music_off and stores
        // false under musicSetting in SETTING.
        button.performClick()
        assertEquals(MusicService::class.java.name, app.nextStoppedService.component!!.className)
        assertEquals(R.drawable.music_off, shadowOf(button.background).createdFromResId)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING", Context.MODE_PRIVATE)
            .getBoolean("musicSetting", true))

        // While music is off, a pause and resume neither stop nor start the service.
        controller.pause().resume()
        assertNull(app.nextStoppedService)
        assertNull(app.nextStartedService)
        button.performClick()
        assertEquals(R.drawable.music_on, shadowOf(button.background).createdFromResId)
        // After music is turned back on, leaving the screen stops the service again.
        controller.pause()
        assertEquals(MusicService::class.java.name, app.nextStoppedService.component!!.className)
    }

    @Test
    fun signedInPlayerSeesAchievementsAndLuckyNekoAfterSixSeconds() {
        val button = launch().get().findViewById<Button>(R.id.btnShowAchive)
        assertEquals(View.VISIBLE, button.visibility)
        // Lucky neko is due at 6000 ms: absent at 5900, present after 100 ms more.
        idle(5900)
        assertFalse("achievement_lucky_neko" in unlocked())
        idle(100)
        assertTrue("achievement_lucky_neko" in unlocked())
        // Drains earlier Intents, so single() sees only the achievements screen Intent from the
        // click.
        started()
        button.performClick()
        idle()
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started().single().action)
    }

    @Test
    fun welcomeBackIsUnlockedFromTheSecondLaunchOn() {
        // The application persists across both launches within a test, so the second launch can
        // tell it is not the first. Each launch gets 1500 ms for delayed unlocks.
        launch()
        idle(1500)
        assertFalse("achievement_welcome_back" in unlocked())
        launch()
        idle(1500)
        assertTrue("achievement_welcome_back" in unlocked())
    }
}
