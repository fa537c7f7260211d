/*
 * ImageView extensions that load through Glide, either from a drawable named at run time or from a
 * URL, and fall back to clock_sand when the load fails.
 */
package com.melbenor.allgamepg.utilsAll

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melbenor.allgamepg.R

fun ImageView.loadImage(imageName: String?) {

    val requestOptions = RequestOptions()
        .error(R.drawable.clock_sand)

    Glide.with(this.context).setDefaultRequestOptions(requestOptions)
        .load(this.context.resources.getIdentifier(imageName, "drawable", this.context.packageName))
        .into(this)
}

fun ImageView.loadImageURL(url: String?) {

    val requestOptions = RequestOptions()
        .error(R.drawable.clock_sand)

    Glide.with(this.context).setDefaultRequestOptions(requestOptions)
        .load(url)
        .into(this)
}
