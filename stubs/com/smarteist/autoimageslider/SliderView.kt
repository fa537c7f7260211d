// Stand-in for the image slider library, which no registry here serves: a view that shows the
// adapter's current slide and, once auto cycling starts, moves to the next one every
// scrollTimeInSec seconds. The indicator and transform settings are kept as set.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType

class SliderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adapter: SliderViewAdapter<SliderViewAdapter.ViewHolder>? = null
    private var holder: SliderViewAdapter.ViewHolder? = null
    private var indicatorAnimation: IndicatorAnimationType? = null
    private var transformAnimation: SliderAnimations? = null
    var autoCycleDirection = 0
    var indicatorSelectedColor = 0
    var indicatorUnselectedColor = 0
    var scrollTimeInSec = 2
    private var currentPagePosition = 0
    private val cycle = object : Runnable {
        override fun run() {
            val count = adapter?.getCount() ?: 0
            if (count > 0) showSlide((currentPagePosition + 1) % count)
            postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter = adapter as SliderViewAdapter<SliderViewAdapter.ViewHolder>
        removeAllViews()
        holder = adapter.onCreateViewHolder(this).also { addView(it.itemView) }
        if (adapter.getCount() > 0) showSlide(0)
    }

    private fun showSlide(position: Int) {
        currentPagePosition = position
        adapter!!.onBindViewHolder(holder!!, position)
    }

    fun setIndicatorAnimation(animation: IndicatorAnimationType) {
        indicatorAnimation = animation
    }

    fun setSliderTransformAnimation(animation: SliderAnimations) {
        transformAnimation = animation
    }

    fun startAutoCycle() {
        removeCallbacks(cycle)
        postDelayed(cycle, scrollTimeInSec * 1000L)
    }
}
