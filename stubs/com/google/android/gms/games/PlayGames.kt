// Stand-in for Play Games Services, a service that is not rebuilt here: unlocks are written to
// the log, and the achievements screen is an intent that names it.
package com.google.android.gms.games

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object PlayGames {
    @JvmStatic
    fun getAchievementsClient(activity: Activity): AchievementsClient = AchievementsClient()
}

class AchievementsClient internal constructor() {
    fun unlock(id: String) {
        Log.i("AchievementsClient", "unlock $id")
    }

    val achievementsIntent: Task<Intent>
        get() = Tasks.forResult(Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"))
}

class LeaderboardsClient
