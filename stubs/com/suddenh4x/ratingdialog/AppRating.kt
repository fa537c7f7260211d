// Stand-in for the store rating prompt library, which no registry here serves: it shows a plain
// dialog with the given title, message, rate-now and later texts; the store is not reached.
package com.suddenh4x.ratingdialog

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class AppRating {
    class Builder(private val activity: AppCompatActivity) {
        private var rateNowTextId = 0
        private var rateLaterTextId = 0
        private var titleTextId = 0
        private var messageTextId = 0
        private var confirmTextId = 0
        private var storeRatingTitleTextId = 0
        private var storeRatingMessageTextId = 0

        fun setRateNowButtonTextId(id: Int) = apply { rateNowTextId = id }
        fun setRateLaterButtonTextId(id: Int) = apply { rateLaterTextId = id }
        fun setTitleTextId(id: Int) = apply { titleTextId = id }
        fun setMessageTextId(id: Int) = apply { messageTextId = id }
        fun setConfirmButtonTextId(id: Int) = apply { confirmTextId = id }
        fun setStoreRatingTitleTextId(id: Int) = apply { storeRatingTitleTextId = id }
        fun setStoreRatingMessageTextId(id: Int) = apply { storeRatingMessageTextId = id }

        fun showIfMeetsConditions() {
            AlertDialog.Builder(activity)
                .setTitle(titleTextId)
                .setMessage(messageTextId)
                .setPositiveButton(rateNowTextId, null)
                .setNegativeButton(rateLaterTextId, null)
                .show()
        }
    }
}
