/*
 * Holds one grid cell: the LinearLayout root doubles as recyclerLayout, and its two children are
 * found once, while the binding is being built. Inside a RecyclerView adapter, attachToParent must
 * be false, because RecyclerView attaches cells itself.
 */
package com.melbenor.allgamepg.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melbenor.allgamepg.R

/**
 * View binding for recyclerview_select, as the Android Gradle plugin would generate it.
 */
class RecyclerviewSelectBinding private constructor(val root: LinearLayout) {
    val recyclerLayout: LinearLayout = root
    val gameName: TextView = root.findViewById(R.id.gameName)
    val imageGameMenu: ImageView = root.findViewById(R.id.imageGameMenu)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerviewSelectBinding =
            RecyclerviewSelectBinding(inflater.inflate(R.layout.recyclerview_select, parent, attachToParent) as LinearLayout)
    }
}
