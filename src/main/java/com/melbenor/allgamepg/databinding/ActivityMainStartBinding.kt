/*
 * Inflates activity_main_start with no parent and exposes its child views by id. Every field is
 * looked up eagerly in the constructor, so a binding is complete as soon as inflate returns. The
 * cast needs the layout's root element to be a FrameLayout.
 */
package com.melbenor.allgamepg.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melbenor.allgamepg.R
import com.smarteist.autoimageslider.SliderView

/**
 * View binding for activity_main_start, as the Android Gradle plugin would generate it.
 */
class ActivityMainStartBinding private constructor(val root: FrameLayout) {
    val backgroudAsset: ImageView = root.findViewById(R.id.backgroudAsset)
    val imageSlider: SliderView = root.findViewById(R.id.imageSlider)
    val recyclerviewMe: RecyclerView = root.findViewById(R.id.recyclerviewMe)
    val btn1: Button = root.findViewById(R.id.btn1)
    val btn2: Button = root.findViewById(R.id.btn2)
    val btn3: Button = root.findViewById(R.id.btn3)
    val btnShowAchive: Button = root.findViewById(R.id.btnShowAchive)
    val btnMusic: Button = root.findViewById(R.id.btnMusic)

    companion object {
        // With a null parent, the root's layout_ attributes are not applied. @JvmStatic lets Java
        // callers use inflate without going through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainStartBinding =
            ActivityMainStartBinding(inflater.inflate(R.layout.activity_main_start, null, false) as FrameLayout)
    }
}
