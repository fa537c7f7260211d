package com.melbenor.allgamepg

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbenor.allgamepg.service.MusicService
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

@RunWith(RobolectricTestRunner::class)
class SettingPageActivityTest : AppTest() {
    /**
     * Declared as a getter, so every use returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Names are read in adapter order. Every holder must be laid out, which the three-item lists
     * in DATA allow.
     */
    private fun names(grid: RecyclerView) = (0 until grid.adapter!!.itemCount).map {
        grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.gameName).text.toString()
    }

    @Test
    fun familyScreenShowsTitleAndProductsByPosReversed() {
        val activity = openFamily(0).get()
        assertEquals("PG", activity.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertNotNull(activity.findViewById<ImageView>(R.id.backgroudSetting).drawable)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.btnLang).visibility)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerviewSelect)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Highest pos first: Treasures of Aztec 3, Roma 2, Mahjong Ways 1.
        assertEquals(listOf("Treasures of Aztec", "Roma", "Mahjong Ways"), names(grid))
        // The cell height is PG's h_img, 321, carried in the heightLayout extra.
        assertEquals(321, grid.getChildAt(0).layoutParams.height)
        idle(1500)
        assertTrue("achievement_pg_super_fan" in unlocked())
    }

    @Test
    fun otherFamiliesHideLanguageAndAMissingNodeShowsNoProducts() {
        val pp = openFamily(1).get()
        assertEquals(View.GONE, pp.findViewById<Button>(R.id.btnLang).visibility)
        idle(1500)
        assertFalse("achievement_pg_super_fan" in unlocked())
        // demo_game_jili has no node in DATA, so the grid gets no adapter at all rather than an
        // empty one.
        assertNull(openFamily(3).get().findViewById<RecyclerView>(R.id.recyclerviewSelect).adapter)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndKeepsTheListWhenNothingMatches() {
        val activity = openFamily(0).get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerviewSelect)
        val search = activity.findViewById<EditText>(R.id.search)
        // Matching ignores case, so ROM finds Roma.
        search.setText("ROM")
        idle()
        assertEquals(listOf("Roma"), names(grid))
        // No match keeps the last filtered list instead of showing an empty grid.
        search.setText("zzz")
        idle()
        assertEquals(listOf("Roma"), names(grid))
        // Empty text restores all three products.
        search.setText("")
        idle()
        assertEquals(3, names(grid).size)
    }

    @Test
    fun leavingBeforeTheBackgroundArrivesDoesNotCrash() {
        // Built by hand with no size extras and destroyed straight after create, so any pending
        // background load finishes after the activity is gone.
        val intent = Intent(app, SettingPageActivity::class.java).putExtra("gameName", "demo_game").putExtra("titleName", "PG")
        Robolectric.buildActivity(SettingPageActivity::class.java, intent).create().destroy()
        idle()
    }

    @Test
    fun languageButtonTogglesBetweenThaiAndEnglish() {
        val button = openFamily(0).get().findViewById<Button>(R.id.btnLang)
        val prefs = app.getSharedPreferences("LA_EXTRA", Context.MODE_PRIVATE)
        // In a fresh test the language starts as th. Each click flips it, stores the new value
        // under la in LA_EXTRA and swaps the flag drawable.
        assertEquals(R.drawable.ic_th, shadowOf(button.background).createdFromResId)
        button.performClick()
        assertEquals("en", prefs.getString("la", null))
        assertEquals(R.drawable.ic_en, shadowOf(button.background).createdFromResId)
        button.performClick()
        assertEquals("th", prefs.getString("la", null))
        assertEquals(R.drawable.ic_th, shadowOf(button.background).createdFromResId)
    }

    @Test
    fun musicButtonStoresTheSettingAndBackCloses() {
        val controller = openFamily(2)
        val activity = controller.get()
        val shadowApp = shadowOf(app)
        // Family 2 is XO. Clearing drops the service starts from launch and this screen, so the
        // later null check means no restart.
        shadowApp.clearStartedServices()
        activity.findViewById<Button>(R.id.btnMusic).performClick()
        assertEquals(MusicService::class.java.name, shadowApp.nextStoppedService.component!!.className)
        assertFalse(app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getBoolean("musicSetting", true))
        // With music stored as off, resuming starts nothing, and the button keeps music_off.
        controller.pause().resume()
        assertNull(shadowApp.nextStartedService)
        assertEquals(R.drawable.music_off, shadowOf(activity.findViewById<Button>(R.id.btnMusic).background).createdFromResId)
        activity.findViewById<Button>(R.id.btnBackSetting).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tappingAProductLogsItsFamilyAndOpensItsPage() {
        // item_id is the family prefix joined to the product's pos: Treasures of Aztec has pos 3,
        // giving PG_3. content_type is the lower-case prefix plus _game.
        for ((family, expected) in listOf(
            0 to "content_type=pg_game, item_id=PG_3, item_name=Treasures of Aztec",
            1 to "content_type=pp_game, item_id=PP_7, item_name=Sweet Bonanza",
            2 to "content_type=xo_game, item_id=XO_4, item_name=Dragon")) {
            val grid = openFamily(family).get().findViewById<RecyclerView>(R.id.recyclerviewSelect)
            // Position 0 holds the product with the highest pos in each family.
            grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals("select_content: $expected", events().last())
            val intent = started().first()
            assertEquals(DetailBoardActivity::class.java.name, intent.component!!.className)
            // EXTRA_NAME is the product name, and EXTRA_URL is its url from DATA.
            assertEquals(expected.substringAfter("item_name="), intent.getStringExtra("EXTRA_NAME"))
            assertTrue(intent.getStringExtra("EXTRA_URL")!!.startsWith("https://webgames.example/"))
        }
    }
}
