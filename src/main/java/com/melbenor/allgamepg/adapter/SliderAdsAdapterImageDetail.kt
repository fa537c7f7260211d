/*
 * Feeds ads into the image slider. getCount sizes the slider from the list. onCreateViewHolder
 * inflates slide_ads_item and looks up imageSlide once per holder. onBindViewHolder loads the ad's
 * img_url through Glide, with clock_sand shown until the image arrives.
 */
package com.melbenor.allgamepg.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.melbenor.allgamepg.R
import com.melbenor.allgamepg.models.AdsData
import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * One slide per ad showing its image. Tapping a slide reports its position to the listener.
 */
class SliderAdsAdapterImageDetail(
    private val context: Context,
    private val list: List<AdsData>,
    private val listener: MyViewAdapterListener
) : SliderViewAdapter<SliderAdsAdapterImageDetail.SliderAdapterVH>() {

    /**
     * The host implements this; position indexes the same list given to the constructor.
     */
    interface MyViewAdapterListener {
        fun clickViewAds(v: View, position: Int)
    }

    class SliderAdapterVH(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        val imageSlide: ImageView = itemView.findViewById(R.id.imageSlide)
    }

    override fun getCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH =
        SliderAdapterVH(LayoutInflater.from(context).inflate(R.layout.slide_ads_item, parent, false))

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        Glide.with(context).load(list[position].img_url)
            .placeholder(R.drawable.clock_sand)
            .into(viewHolder.imageSlide)
        // The lambda captures position at bind time, and setOnClickListener replaces any listener
        // from an earlier bind, so a reused holder reports its latest position.
        viewHolder.itemView.setOnClickListener { listener.clickViewAds(it, position) }
    }
}
