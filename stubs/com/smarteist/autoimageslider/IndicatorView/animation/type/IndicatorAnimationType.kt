// Stand-in for the image slider library, which no registry here serves: the indicator animation
// names, kept as set.
package com.smarteist.autoimageslider.IndicatorView.animation.type

enum class IndicatorAnimationType { NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN }
