/*
 * Inflates activity_setting_page without a parent and resolves every child view once, while the
 * binding is being built. Callers get the views through fields rather than repeated lookups. The
 * layout's root must be a FrameLayout, or the cast in inflate throws ClassCastException.
 */
package com.melbenor.allgamepg.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbenor.allgamepg.R

/**
 * View binding for activity_setting_page, as the Android Gradle plugin would generate it.
 */
class ActivitySettingPageBinding private constructor(val root: FrameLayout) {
    val textViewTitle: TextView = root.findViewById(R.id.textViewTitle)
    val btnLang: Button = root.findViewById(R.id.btnLang)
    val btnMusic: Button = root.findViewById(R.id.btnMusic)
    val backgroudSetting: ImageView = root.findViewById(R.id.backgroudSetting)
    val btnBackSetting: Button = root.findViewById(R.id.btnBackSetting)
    val recyclerviewSelect: RecyclerView = root.findViewById(R.id.recyclerviewSelect)
    val search: EditText = root.findViewById(R.id.search)

    companion object {
        // Passing null as the parent means the root keeps no parent-derived layout params.
        // @JvmStatic exposes this as a static method to Java.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySettingPageBinding =
            ActivitySettingPageBinding(inflater.inflate(R.layout.activity_setting_page, null, false) as FrameLayout)
    }
}
