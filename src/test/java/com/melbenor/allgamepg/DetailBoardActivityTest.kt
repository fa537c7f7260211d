/*
 * Checks the web screen reached through openFamily and openGame. It covers the URL loaded, the
 * settings and back buttons, system back, the WebView client, chrome client and download hooks,
 * recreation, and timed achievements. Results are read from WebView, toast and dialog shadows,
 * from started Intents and from logged unlocks.
 */
package com.melbenor.allgamepg

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailBoardActivityTest : AppTest() {
    /**
     * Family 0 is PG. Its grid is sorted by descending pos (Aztec 3, Roma 2, Mahjong 1), so
     * position 1 is Roma.
     */
    private fun openRoma() = openGame(openFamily(0).get(), 1)

    @Test
    fun loadsThePageInTheStoredLanguageWithSettingsAndBackButtons() {
        val family = openFamily(0).get()
        // Switches the stored language from th to en before the game opens, so Roma's l=th is
        // expected to load as l=en.
        family.findViewById<Button>(R.id.btnLang).performClick()
        val activity = openGame(family, 1).get()
        assertEquals("https://webgames.example/play?l=en&g=roma",
            shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        val settings = activity.findViewById<Button>(R.id.buttonSetting)
        assertEquals("Setup", settings.text.toString())
        // Its label is config.btn_setting_text. The tap opens another web screen on btn_register's
        // URL.
        settings.performClick()
        idle()
        val intent = started().first()
        assertEquals(DetailBoardActivity::class.java.name, intent.component!!.className)
        assertEquals("https://webgames.example/register", intent.getStringExtra("EXTRA_URL"))
        activity.findViewById<Button>(R.id.buttonBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun systemBackGoesBackInHistoryElseNeedsASecondPressWithinTwoSeconds() {
        val activity = openRoma().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        web.setCanGoBack(true)
        // canGoBack is true, so back steps through the WebView history, and the activity stays
        // open.
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast())
        // The first press without history only shows the toast. After 2000 ms the window has
        // expired, so the next press counts as a new first press. The press right after it falls
        // inside the window and finishes the activity.
        idle(2000)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageHandlersOpenIntentLinksReturnChosenFilesQueueDownloadsAndAskForLocation() {
        val activity = openRoma().get()
        val view = activity.findViewById<WebView>(R.id.web_view)
        val web = shadowOf(view)
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(view, "https://webgames.example/next"))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, "intent://scan/#Intent;scheme=zxing;end"))
        assertEquals("zxing://scan/", started().first().dataString)

        var chosen: Array<Uri>? = null
        // Returning true claims the callback. The picked Uri comes back through the result of an
        // ACTION_CHOOSER Intent and reaches the callback as a one-element array.
        assertTrue(web.webChromeClient.onShowFileChooser(view, { chosen = it }, null))
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val picked = Uri.parse("content://media/external/images/1")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), chosen!!.toList())

        // One download yields exactly one DownloadManager request.
        web.downloadListener.onDownloadStart("https://files.example/guide.pdf", "", "", "application/pdf", 10)
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)

        var allowed: Boolean? = null
        // Negative is tried first, so the positive pass proves a fresh prompt gets its own answer.
        // allowed stays null until a dialog button is pressed.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            web.webChromeClient.onGeolocationPermissionsShowPrompt("https://webgames.example") { _, allow, _ -> allowed = allow }
            assertNull(allowed)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            idle()
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, allowed)
            allowed = null
        }

        // With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves. The Intent for com.example.none therefore fails, and the page loads the
        // percent-decoded browser_fallback_url instead.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view,
            "intent://scan/#Intent;scheme=zxing;package=com.example.none;S.browser_fallback_url=https%3A%2F%2Fwebgames.example%2Fget;end"))
        assertEquals("https://webgames.example/get", web.lastLoadedUrl)
    }

    @Test
    fun recreatedScreenLoadsThePageItWasOn() {
        val controller = openRoma()
        controller.get().findViewById<WebView>(R.id.web_view).loadUrl("https://webgames.example/play?l=th&g=next")
        // recreate() rebuilds the activity through saved state. The new WebView must reopen the
        // last URL, not the one in the Intent.
        controller.recreate()
        assertEquals("https://webgames.example/play?l=th&g=next",
            shadowOf(controller.get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun timedAchievementsUnlockAfterTenMinutesInTheirGameAndDragonPowerAfterThirty() {
        val timed = listOf("achievement_roma_fan", "achievement_mahjong_time", "achievement_treasure_raids")
        // The pairs are grid position and achievement id: 1 is Roma, 2 is Mahjong Ways, 0 is
        // Treasures of Aztec.
        for ((position, id) in listOf(1 to timed[0], 2 to timed[1], 0 to timed[2])) {
            val family = openFamily(0).get()
            // Cleared after the family screen opens, so only unlocks from this game's screen are
            // counted.
            ShadowLog.clear()
            openGame(family, position)
            // 599000 ms in, no timed unlock yet. After 1000 ms more, exactly 10 minutes, only this
            // game's id appears.
            idle(10 * 60000L - 1000)
            assertEquals(emptyList<String>(), unlocked().filter { it in timed })
            idle(1000)
            assertEquals(listOf(id), unlocked().filter { it in timed })
            assertFalse("achievement_dragon_power" in unlocked())
            // Another 20 minutes makes 30 in total, which is when dragon power is expected.
            idle(20 * 60000L)
            assertTrue("achievement_dragon_power" in unlocked())
        }
    }
}
