/*
 * Lists the Products of one game group, with each row sized to heightLayout and showing the name
 * and an image loaded by Picasso. The caller supplies the list, the group key, the row height and
 * a FirebaseAnalytics instance through the setters. On each bind the group key is mapped to an ID
 * prefix and a content type. A tap logs a SELECT_CONTENT event with those values and then opens
 * DetailBoardActivity with the product's URL and name.
 */
package com.melbenor.allgamepg.viewrecycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.melbenor.allgamepg.DetailBoardActivity
import com.melbenor.allgamepg.databinding.RecyclerviewSelectBinding
import com.melbenor.allgamepg.models.Product
import com.melbenor.allgamepg.utilsAll.Constants
import com.squareup.picasso.Picasso

class RecyclerViewAdapterSelect : RecyclerView.Adapter<RecyclerViewAdapterSelect.ViewHolder>() {

    /**
     * Both are derived by initGame from gameName and stay empty if gameName matches none of the
     * four Constants keys.
     */
    private var gameID = ""
    private var gameType = ""
    private var heightLayout: Int = 0
    private var widthLayout: Int = 0
    private var gameName = ""
    private var item: List<Product> = ArrayList()
    private var context: Context? = null

    /**
     * Must be set through setFirebase before any row is tapped, since the click handler
     * dereferences it with !!.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    fun setItem(item: List<Product>) {
        this.item = item
    }

    fun setFirebase(mFirebaseAnalytics: FirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics
    }

    fun setGameName(gameName: String) {
        this.gameName = gameName
    }

    fun setHeightLayout(heightLayout: Int) {
        this.heightLayout = heightLayout
    }

    fun setWidthLayout(widthLayout: Int) {
        this.widthLayout = widthLayout
    }

    inner class ViewHolder(val binding: RecyclerviewSelectBinding) :
        RecyclerView.ViewHolder(binding.root)


    /**
     * Unlike setItem, this notifies RecyclerView, so the visible rows refresh with the new list.
     */
    fun filterList(filterlist: List<Product>) {
        // below line is to add our filtered list.
        item = filterlist
        // below line is to notify our adapter
        // as change in recycler view data.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val binding = RecyclerviewSelectBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Runs on every bind, so a gameName set later takes effect on the next row that is bound.
        initGame(gameName)

        // Pixels. It stays 0 until setHeightLayout is called, which gives rows zero height.
        holder.binding.recyclerLayout.layoutParams.height = heightLayout
        holder.binding.gameName.text = item[position].name

        holder.binding.root
            .setOnClickListener {

                val bundle = Bundle()
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    gameID + item[position].pos
                )
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item[position].name)
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, gameType)
                mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

                val intent = Intent(context, DetailBoardActivity::class.java)
                intent.putExtra("EXTRA_URL", item[position].url)
                intent.putExtra("EXTRA_USE_SCRIPT", false)
                intent.putExtra("EXTRA_NAME", item[position].name)
                context!!.startActivity(intent)
            }
        Picasso.get().load(item[position].image_url)
            .into(holder.binding.imageGameMenu)


    }

    override fun getItemCount(): Int {
        return item.size
    }

    /**
     * Maps a group key to its ID prefix and content type, and a key that matches no branch leaves
     * both fields as they were.
     */
    private fun initGame(gameName: String) {
        when (gameName) {
            Constants.PG -> {
                gameID = "PG_"
                gameType = "pg_game"

            }
            Constants.PP -> {
                gameID = "PP_"
                gameType = "pp_game"

            }
            Constants.XO -> {
                gameID = "XO_"
                gameType = "xo_game"

            }
            Constants.JILI -> {
                gameID = "JILI_"
                gameType = "jili_game"

            }
        }
    }

}
