package com.melbenor.allgamepg.models

/**
 * One game of a family, ordered by pos.
 */
class Product {
    var name: String = ""
    var pos: Int = 0
    var url: String = ""
    var image_url: String = ""
}
