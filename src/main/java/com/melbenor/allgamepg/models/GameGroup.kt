package com.melbenor.allgamepg.models

/**
 * One game family tile. data_ref names the database node that holds its products; h_img and
 * w_img are the row size in pixels on the family screen.
 */
class GameGroup {
    var data_ref: String = ""
    var name: String = ""
    var img_url: String = ""
    var h_img: Int = 0
    var w_img: Int = 0
}
