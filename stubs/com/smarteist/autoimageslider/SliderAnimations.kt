// Stand-in for the image slider library, which no registry here serves: the transform names,
// kept as set.
package com.smarteist.autoimageslider

enum class SliderAnimations { SIMPLETRANSFORMATION, FADETRANSFORMATION, ZOOMOUTTRANSFORMATION }
