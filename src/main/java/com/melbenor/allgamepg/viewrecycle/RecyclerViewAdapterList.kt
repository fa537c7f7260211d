/*
 * Shows one row per GameGroup with its image loaded by Picasso from img_url, and tapping a row
 * opens SettingPageActivity with that group's key, name and image size as extras. The list comes
 * from setItem, and the context that starts the activity is captured when a row view is created.
 */
package com.melbenor.allgamepg.viewrecycle

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbenor.allgamepg.SettingPageActivity
import com.melbenor.allgamepg.databinding.RecyclerviewListBinding
import com.melbenor.allgamepg.models.GameGroup
import com.melbenor.allgamepg.utilsAll.Constants
import com.squareup.picasso.Picasso

class RecyclerViewAdapterList : RecyclerView.Adapter<RecyclerViewAdapterList.ViewHolder>() {

    private var item: List<GameGroup> = ArrayList()
    private var context: Context? = null

    /**
     * Swaps the list without notifying RecyclerView, so rows that are already drawn are not
     * redrawn by this call.
     */
    fun setItem(item: List<GameGroup>) {
        this.item = item
    }

    inner class ViewHolder(val binding: RecyclerviewListBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Kept for the click listener, and it is set before any bind because RecyclerView creates
         * a holder before binding it.
         */
        context = parent.context
        val binding = RecyclerviewListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.binding.root
            .setOnClickListener {
                val intent = Intent(context, SettingPageActivity::class.java)

                intent.putExtra("gameName", item[position].data_ref)
                intent.putExtra("titleName", item[position].name)
                intent.putExtra("heightLayout", item[position].h_img)
                intent.putExtra("widthLayout", item[position].w_img)

                context!!.startActivity(intent)
            }

        Picasso.get().load(item[position].img_url).into(holder.binding.imageViewMe)
        // PG logos get 60 px of inner padding and every other group resets to 0, because a
        // recycled view may still carry the padding from a PG row.
        if(item[position].data_ref == Constants.PG){
            holder.binding.imageViewMe.setPadding(60, 60, 60, 60);
        } else {
            holder.binding.imageViewMe.setPadding(0, 0, 0, 0)
        }

    }

    override fun getItemCount(): Int {
        return item.size
    }
}
