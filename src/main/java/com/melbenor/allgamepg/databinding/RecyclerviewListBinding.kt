/*
 * Here the layout root is itself the ImageView, so imageViewMe is the root and is not looked up.
 * The parent and attach flag go straight to LayoutInflater.
 */
package com.melbenor.allgamepg.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.melbenor.allgamepg.R

/**
 * View binding for recyclerview_list, as the Android Gradle plugin would generate it.
 */
class RecyclerviewListBinding private constructor(val root: ImageView) {
    val imageViewMe: ImageView = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerviewListBinding =
            RecyclerviewListBinding(inflater.inflate(R.layout.recyclerview_list, parent, attachToParent) as ImageView)
    }
}
