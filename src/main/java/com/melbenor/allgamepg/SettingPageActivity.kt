/*
 * Shows a per-game screen that lists that game's products in a searchable two-column grid. It also
 * lets the user switch background music and a th/en language value, and remembers both choices.
 * onCreate reads the game parameters from the launching intent, builds the database reference from
 * gameName, and asks Firebase Realtime Database once for the game's products ordered by "pos". The
 * list and its adapter are filled in that asynchronous callback. Music runs through MusicService,
 * with the on/off choice kept in "SETTING" preferences. It is started in onResume and stopped in
 * onPause, so it only plays while the screen is visible.
 */
package com.melbenor.allgamepg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melbenor.allgamepg.databinding.ActivitySettingPageBinding
import com.melbenor.allgamepg.models.Product
import com.melbenor.allgamepg.service.MusicService
import com.melbenor.allgamepg.utilsAll.Constants
import com.melbenor.allgamepg.viewrecycle.RecyclerViewAdapterSelect
import java.util.Locale

class SettingPageActivity : AppCompatActivity() {

    private lateinit var settingPageBinding: ActivitySettingPageBinding
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var recyclerViewAdapterSelect: RecyclerViewAdapterSelect
    private lateinit var productDisplayData: DatabaseReference
    /**
     * Points at the "config" node, which only initBG reads, for its "bg_url" child.
     */
    private val configData = FirebaseDatabase.getInstance("https://app-database.example").getReference("config")
    /**
     * Holds the loaded products, reversed in place by initRecyclerView, and is the source that
     * filter searches.
     */
    private var productList = mutableListOf<Product>()
    private val tag = "MENU_PAGE"
    private var gameName = ""
    private var titleName = ""
    /**
     * Both sizes are overwritten in onCreate by getInt, which yields 0 when the extra is missing.
     */
    private var heightLayout = 400
    private var widthLayout = 400
    private lateinit var mContext:Context
    var la_value: String = "th"

    private lateinit var musicSetting: Intent
    /**
     * Mirrors the "musicSetting" preference; stopMusic uses it to decide whether a service was
     * started.
     */
    private var musicActive:Boolean = true

    private var achievementClient: AchievementsClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingPageBinding = ActivitySettingPageBinding.inflate(layoutInflater)
        setContentView(settingPageBinding.root)

        mContext = this
        // Must follow setContentView because playMusic sets the music button's background.
        playMusic()

        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // A missing "la" falls back to "th".
        val sp = getSharedPreferences("LA_EXTRA", MODE_PRIVATE)
        la_value = sp.getString("la","th")!!

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Read the game parameters passed by the launching screen
        val bundle = intent.extras
        // Both string extras are required: a missing bundle or key throws through the non-null
        // assertions.
        gameName = bundle?.getString("gameName")!!
        titleName = bundle.getString("titleName")!!
        heightLayout = bundle.getInt("heightLayout")
        widthLayout = bundle.getInt("widthLayout")

        // Built only after gameName is read, since the game name selects the database node.
        productDisplayData = FirebaseDatabase.getInstance("https://app-database.example/").getReference(gameName)
        settingPageBinding.textViewTitle.text = titleName

        // Only PG shows the language button; the other listed games hide it, and any other name
        // keeps the layout's default visibility.
        if(gameName == Constants.PG){
            settingPageBinding.btnLang.visibility = View.VISIBLE

            // Achievement PG
            try{
                achievementClient = PlayGames.getAchievementsClient(this)
                // The achievement unlock runs 1500 ms later on the main thread; exceptions thrown
                // while getting the client are swallowed.
                Handler().postDelayed({
                    achievementClient?.unlock(this.getString(R.string.achievement_pg_super_fan))
                }, 1500)
            }catch (e: Exception){

            }
        }else if(gameName == Constants.XO){
            settingPageBinding.btnLang.visibility = View.GONE
        }else if(gameName == Constants.PP){
            settingPageBinding.btnLang.visibility = View.GONE
        }else if(gameName == Constants.JILI){
            settingPageBinding.btnLang.visibility = View.GONE
        }

        initBG()
        initButton()
        searchGame()

        // Each tap flips musicActive, swaps the icon, starts or stops the service and saves the
        // new state with commit, which writes synchronously.
        settingPageBinding.btnMusic.setOnClickListener {
            if (musicActive) {
                musicActive = false
                settingPageBinding.btnMusic.setBackgroundResource(R.drawable.music_off)
                stopService(musicSetting)

                val spfMusic = getSharedPreferences("SETTING", MODE_PRIVATE)
                val editor = spfMusic.edit()
                editor.putBoolean("musicSetting", false)
                editor.commit()
            } else {
                musicActive = true
                settingPageBinding.btnMusic.setBackgroundResource(R.drawable.music_on)
                startService(musicSetting)

                val spfMusic = getSharedPreferences("SETTING", MODE_PRIVATE)
                val editor = spfMusic.edit()
                editor.putBoolean("musicSetting", true)
                editor.commit()
            }
        }

        // A stored value other than "th" or "en" leaves the button's background unchanged.
        if(la_value.equals("th")){
            settingPageBinding.btnLang.background = ContextCompat.getDrawable(mContext, R.drawable.ic_th)
        }else if(la_value.equals("en")){
            settingPageBinding.btnLang.background = ContextCompat.getDrawable(mContext, R.drawable.ic_en)
        }

        // Initialize the product data
        val query = productDisplayData.orderByChild("pos")
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Clearing first keeps a repeated callback from adding the same products twice.
                if(productList.size > 0){
                    productList.clear()
                }
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        val product = it.getValue(Product::class.java)
                        if (product != null) {
                            productList.add(product)
                        }
                    }
                    Log.d(tag, "Found data size ${productList.size}")
                    // The adapter is created only when the node has data, so an empty node leaves
                    // the grid without an adapter.
                    initRecyclerView()
                } else {
                    Log.d(tag, "Not Found data")
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On first launch both onCreate and onResume call playMusic, so startService is issued
        // twice.
        playMusic()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so the music stops whenever the screen leaves the foreground.
        stopMusic()
    }

    // Start the background music if it is enabled in the settings
    private fun playMusic() {
        val spfMusic = getSharedPreferences("SETTING", MODE_PRIVATE)
        // With no saved choice, music defaults to on.
        musicActive = spfMusic.getBoolean("musicSetting", true)
        // A fresh intent is stored each time; stopMusic and the toggle use the latest one.
        musicSetting = Intent(this, MusicService::class.java)
        if (musicActive) {
            settingPageBinding.btnMusic.setBackgroundResource(R.drawable.music_on)
            startService(musicSetting)

        } else {
            settingPageBinding.btnMusic.setBackgroundResource(R.drawable.music_off)

        }
    }

    private fun stopMusic(){
        if (musicActive){
            stopService(musicSetting)
        }
    }

    private fun initBG() {
        val bg_url_setting = configData.child("bg_url")
        bg_url_setting.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Skipping the load after the activity is destroyed avoids Glide rejecting a
                // request for a dead activity.
                if (dataSnapshot.exists() && !isDestroyed) {
                    val urlImage = dataSnapshot.getValue(String::class.java)

                    Glide.with(mContext).load(urlImage)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.color.black)
                        .into(settingPageBinding.backgroudSetting)

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })

    }

    private fun initButton() {
        settingPageBinding.btnBackSetting.setOnClickListener {
            finish()
        }

        settingPageBinding.btnLang.setOnClickListener {
            // Toggles between the two supported values, saving with apply and updating only the
            // stored value, la_value and the icon.
            if (la_value.equals("th")) {
                val sp = this.getSharedPreferences("LA_EXTRA", MODE_PRIVATE)
                val editor = sp.edit()
                editor.putString("la", "en")
                editor.apply()
                la_value = "en"

                settingPageBinding.btnLang.background = ContextCompat.getDrawable(mContext, R.drawable.ic_en)
            }else if (la_value.equals("en")){
                val sp = this.getSharedPreferences("LA_EXTRA", MODE_PRIVATE)
                val editor = sp.edit()
                editor.putString("la", "th")
                editor.apply()
                la_value = "th"
                settingPageBinding.btnLang.background = ContextCompat.getDrawable(mContext, R.drawable.ic_th)
            }
        }
    }

    private fun initRecyclerView() {
        // Display product in the recyclerview
        productList.reverse()
        recyclerViewAdapterSelect = RecyclerViewAdapterSelect()
        recyclerViewAdapterSelect.setGameName(gameName)
        recyclerViewAdapterSelect.setItem(productList)
        recyclerViewAdapterSelect.setFirebase(mFirebaseAnalytics)
        recyclerViewAdapterSelect.setHeightLayout(heightLayout)
        recyclerViewAdapterSelect.setWidthLayout(widthLayout)
        // Two columns, scrolling vertically.
        settingPageBinding.recyclerviewSelect.layoutManager = GridLayoutManager(applicationContext , 2 , GridLayoutManager.VERTICAL ,false)
        settingPageBinding.recyclerviewSelect.adapter = recyclerViewAdapterSelect
    }

    private fun searchGame(){
        settingPageBinding.search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering runs on every text change, not only when editing ends.
                filter(s.toString())
            }

        })
    }

    private fun filter(text : String){
        val filteredList = mutableListOf<Product>()

        for (item in productList){
            // Case-insensitive substring match: "sp" matches "Super Spin". Empty text matches
            // every product, which restores the full list.
            if(item.name.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))){
                filteredList.add(item)
            }
        }

        // When nothing matches, the adapter keeps whatever list it showed before. Before the data
        // loads, productList is empty, so the adapter, which does not exist yet, is never reached.
        if (filteredList.isNotEmpty()){
            recyclerViewAdapterSelect.filterList(filteredList)
        }
    }
}
