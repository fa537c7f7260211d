package com.melbenor.allgamepg.models

/**
 * One news slide: the image it shows and the page a tap opens.
 */
class AdsData {
    var img_url: String = ""
    var url_link: String = ""
}
