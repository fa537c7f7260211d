/*
 * Shared string keys: drawable names for the logo images, short titles, and the intent values that
 * both adapters compare with a game group's data_ref or the selected gameName.
 */
package com.melbenor.allgamepg.utilsAll

class Constants {
    companion object {
        // Game Img
        const val PGImage = "pg_soft_logo"
        const val PPImage = "pp_logo_1"
        const val XOImage = "xxax_logo"
        const val JILIImage = "jili_logo"

        // Game Title
        const val pg_title = "PG"
        const val pp_title = "PRAGMATIC"
        const val xo_title = "XO"
        const val jili_title = "JILI"


        // Param for intent
        const val PG = "demo_game"
        const val PP = "demo_game_pp"
        const val XO = "demo_game_xo"
        const val JILI = "demo_game_jili"
    }
}
