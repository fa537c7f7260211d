/*
 * Base class for the Robolectric tests. Before each test, it writes DATA to a new temporary
 * database.json, publishes that path in the firebase.database.file system property, and runs
 * LaunchApp.installHost. The helpers then drive the app. launch opens the launcher screen.
 * openFamily and openGame tap a grid cell and build the next activity from the Intent the tap
 * recorded. idle advances the paused main looper. unlocked, events and started read results back
 * from tagged log lines and from the application's queue of started activities.
 */
package com.melbenor.allgamepg

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Writes the test's own database file, points the database at it and does the host's part.
 */
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun writeDatabase() {
        val file = folder.newFile("database.json")
        file.writeText(DATA)
        // Set inside @Before, so the path is in place before any test body launches the app.
        System.setProperty("firebase.database.file", file.path)
        LaunchApp.installHost()
    }

    /**
     * Posted work runs only when the looper is idled. idleFor runs everything due within millis
     * and advances the clock, so idle() runs only what is due now. Example: a task posted 6000 ms
     * ahead runs after idle(5900) followed by idle(100), but not after idle(5900) alone.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Unlocks appear as log lines such as "unlock achievement_lucky_neko". removePrefix leaves
     * bare ids and returns lines without the prefix unchanged.
     */
    fun unlocked(): List<String> = ShadowLog.getLogsForTag("AchievementsClient").map { it.msg.removePrefix("unlock ") }

    /**
     * Returns raw messages, for example "select_content: content_type=pg_game, item_id=PG_3,
     * item_name=Treasures of Aztec".
     */
    fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /** The activities started since the last call, newest first. */
    fun started(): List<Intent> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    fun launch(): ActivityController<MainStartActivity> =
        LaunchApp.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

    /** Starts the app and taps the family tile at [position]. */
    fun openFamily(position: Int): ActivityController<SettingPageActivity> {
        // This needs a laid-out holder at that position. If there is none, the !! throws
        // NullPointerException and the test fails.
        launch().get().findViewById<RecyclerView>(R.id.recyclerviewMe)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Robolectric does not start the next activity by itself, so it is built from the recorded
        // Intent. started() also drains older Intents, and first() throws if the tap started
        // nothing. setup() runs the activity up to resumed, and idle() then runs what it posted.
        val controller = Robolectric.buildActivity(SettingPageActivity::class.java, started().first()).setup()
        idle()
        return controller
    }

    /** Taps the product at [position] of a family screen and opens the web view it starts. */
    fun openGame(family: SettingPageActivity, position: Int): ActivityController<DetailBoardActivity> {
        family.findViewById<RecyclerView>(R.id.recyclerviewSelect)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The tapped product's Intent carries its page, so the web screen is built from it the
        // same way a family screen is.
        val controller = Robolectric.buildActivity(DetailBoardActivity::class.java, started().first()).setup()
        idle()
        return controller
    }

    companion object {
        /**
         * This JSON is the whole database for every test. Product keys a, b and c carry no order;
         * pos does. PG's h_img of 321 differs from the others' 200, so cell height can be checked.
         * demo_game_jili appears in list_demo_data but has no node of its own.
         */
        const val DATA = """{
  "config": {
    "bg_url": "https://images.example/bg.jpg",
    "ads": [
      {"img_url": "https://images.example/a0.jpg", "url_link": "https://webgames.example/news0"},
      {"img_url": "https://images.example/a1.jpg", "url_link": "https://webgames.example/news1"}
    ],
    "list_demo_data": [
      {"data_ref": "demo_game", "name": "PG", "img_url": "https://images.example/pg.png", "h_img": 321, "w_img": 300},
      {"data_ref": "demo_game_pp", "name": "PRAGMATIC", "img_url": "https://images.example/pp.png", "h_img": 200, "w_img": 300},
      {"data_ref": "demo_game_xo", "name": "XO", "img_url": "https://images.example/xo.png", "h_img": 200, "w_img": 300},
      {"data_ref": "demo_game_jili", "name": "JILI", "img_url": "https://images.example/jili.png", "h_img": 200, "w_img": 300}
    ],
    "btn_text1": "Join", "btn_text2": "Sign in", "btn_text3": "Help",
    "btn_register": "https://webgames.example/register",
    "btn_login": "https://webgames.example/login",
    "btn_contact": "https://webgames.example/contact",
    "btn_setting_text": "Setup"
  },
  "demo_game": {
    "a": {"name": "Roma", "pos": 2, "url": "https://webgames.example/play?l=th&g=roma", "image_url": "https://images.example/r.png"},
    "b": {"name": "Treasures of Aztec", "pos": 3, "url": "https://webgames.example/play?l=th&g=aztec", "image_url": "https://images.example/t.png"},
    "c": {"name": "Mahjong Ways", "pos": 1, "url": "https://webgames.example/play?l=th&g=mahjong", "image_url": "https://images.example/m.png"}
  },
  "demo_game_pp": {"a": {"name": "Sweet Bonanza", "pos": 7, "url": "https://webgames.example/pp", "image_url": "https://images.example/s.png"}},
  "demo_game_xo": {"a": {"name": "Dragon", "pos": 4, "url": "https://webgames.example/xo", "image_url": "https://images.example/d.png"}}
}"""
    }
}
