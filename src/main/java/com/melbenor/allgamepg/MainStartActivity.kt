/*
 * Runs the app's start screen, filling its background, news slider, three link buttons and a
 * two-column game grid from one Firebase Realtime Database "config" node, each through a one-shot
 * read. onCreate wires everything once, while onResume and onPause start and stop MusicService
 * according to the "musicSetting" flag in the "SETTING" preferences, which the music button also
 * rewrites. Google Play Games sign-in runs both as an interactive sign-in intent and as a silent
 * sign-in, and either path that succeeds sets achievementClient, shows the achievements button and
 * sets loginGame. Achievement unlocks are posted with delays and depend on achievementClient being
 * set by the time they run. Slider taps and button taps open DetailBoardActivity with a URL taken
 * from the config.
 */
package com.melbenor.allgamepg

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melbenor.allgamepg.adapter.SliderAdsAdapterImageDetail
import com.melbenor.allgamepg.databinding.ActivityMainStartBinding
import com.melbenor.allgamepg.models.AdsData
import com.melbenor.allgamepg.models.GameGroup
import com.melbenor.allgamepg.service.MusicService
import com.melbenor.allgamepg.viewrecycle.RecyclerViewAdapterList
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.suddenh4x.ratingdialog.AppRating
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class MainStartActivity : AppCompatActivity() {
    private  lateinit var binding:ActivityMainStartBinding
    lateinit var mContext: Context
    private lateinit var sliderAdapter: SliderAdsAdapterImageDetail
    private lateinit var recyclerViewAdapterList: RecyclerViewAdapterList
    /**
     * Every database read in this class goes to a child of this reference, so renaming a key in
     * the database silently leaves the matching view unfilled.
     */
    private val configData = FirebaseDatabase.getInstance("https://app-config.example").getReference("config")
    /**
     * Refilled by the "ads" read and shared by index with the slider adapter and sliderListener,
     * so the list order is the slider order.
     */
    var adsList: MutableList<AdsData> = ArrayList()
    /**
     * Cleared and refilled on each "list_demo_data" read, then handed whole to a new grid adapter.
     */
    private val grouplist : MutableList<GameGroup> = ArrayList()
    /**
     * Set true by either sign-in path on success, and false when the silent sign-in fails.
     */
    private var loginGame = false

    // Google Play Game Service
    var achievementClient : AchievementsClient? = null
    private var leaderboardsClient : LeaderboardsClient? = null

    //For Auto Login
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Builds a sign-in client with the default games options plus the email scope, launches the
     * interactive intent at once, and then also tries a silent sign-in whose callback arrives
     * later on the main thread.
     */
    private fun loginGooglePlayGame(){
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestEmail().build())
        val signInIntent = googleSignInClient!!.signInIntent
        // This shares request code 101 with showAchievements. Its result is handled in
        // onActivityResult, in case the silent sign-in below fails.
        startActivityForResult(signInIntent, 101)
        googleSignInClient!!.silentSignIn().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                achievementClient = PlayGames.getAchievementsClient(this)
                // achievementClient is assigned only after a sign-in, so every other unlock in this
                // class is skipped by the ?. call until then. This unlock also waits 6000 ms after
                // success.
                Handler().postDelayed({achievementClient?.unlock(getString(R.string.achievement_lucky_neko))},6000)
                binding.btnShowAchive.visibility = View.VISIBLE
                loginGame = true
            } else {
                Log.e("Error", "signInError", task.exception)
                binding.btnShowAchive.visibility = View.GONE
                loginGame = false
            }
        }
    }
    /**
     * Any result with request code 101 reaches this check, including the return from the
     * achievements screen opened by showAchievements. The branch runs only when the returned
     * intent yields a successful account task, and it then repeats the work done by a successful
     * silent sign-in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101 && GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful) {
            achievementClient = PlayGames.getAchievementsClient(this)
            Handler().postDelayed({achievementClient?.unlock(getString(R.string.achievement_lucky_neko))},6000)
            binding.btnShowAchive.visibility = View.VISIBLE
            loginGame = true
        }
    }
    /**
     * Asks a freshly obtained achievements client, not the field, for the achievements screen
     * intent and launches it only on success; a failure has no listener and is dropped.
     */
    private fun showAchievements() {
        PlayGames
            .getAchievementsClient(this)
            .achievementsIntent
            .addOnSuccessListener { intent ->
                startActivityForResult(intent, 101)
            }
    }
    // Open the tapped slider ad
    private fun sliderListener(position: Int){
        //submit point for milestone
        try{
            // The 1500 ms delay means the unlock runs only if sign-in has set achievementClient by
            // then; the try/catch covers only the posting of the task, not the unlock itself.
            Handler().postDelayed({ achievementClient?.unlock(getString(R.string.achievement_news_checker))},1500)
        } catch (e: Exception){}
        val i = Intent(mContext, DetailBoardActivity::class.java)
        // position must be a valid index into adsList, which holds when the adapter was built from
        // this same list.
        i.putExtra("EXTRA_URL", adsList[position].url_link)
        // Every DetailBoardActivity launch from this screen passes EXTRA_USE_SCRIPT as false.
        i.putExtra("EXTRA_USE_SCRIPT",false)
        startActivity(i)
    }
    //=====Music background
    private var musicActive: Boolean = true
    /**
     * Assigned only in playMusic, which onCreate calls before any click can reach the music button
     * handler that also uses it.
     */
    private lateinit var musicSetting: Intent
    /**
     * Rereads the stored flag on every call, defaulting to true, so the persisted choice wins over
     * the in-memory value. onCreate and onResume both call this at launch, so startService can run
     * twice, and Android hands the second call to the same running service as another start
     * command.
     */
    private fun playMusic(){
        val settingPreferences : SharedPreferences = getSharedPreferences("SETTING", MODE_PRIVATE)
        musicActive = settingPreferences.getBoolean("musicSetting",true)
        musicSetting = Intent(this, MusicService::class.java)
        if(musicActive){
            binding.btnMusic.setBackgroundResource(R.drawable.music_on)
            startService(musicSetting)
        }
        else {
            binding.btnMusic.setBackgroundResource(R.drawable.music_off)
        }
    }
    /**
     * Stops the service only when musicActive is true, meaning it was last started by playMusic or
     * by the music toggle.
     */
    private fun stopMusic(){
        if(musicActive)
            stopService(musicSetting)
    }
    /**
     * Together with onPause, this keeps the music playing only while this screen is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        playMusic()
    }

    override fun onPause() {
        super.onPause()
        stopMusic()
    }

    /**
     * binding must be inflated before any method below touches views. initButton hides
     * btnShowAchive before loginGooglePlayGame runs, and its sign-in callbacks can only show the
     * button later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainStartBinding.inflate(layoutInflater)
        setContentView(binding.root)

        requestNotificationPermission()
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen decor, so content
        // can draw under the system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Set before initBG and the button reads, whose callbacks use mContext for Glide and
        // intents.
        mContext = this

        initBG()
        initRecyclerViewList()
        initButton()

        playMusic()
        loginGooglePlayGame()
        checkWelcomeBack()

        //analytics
        FirebaseAnalytics.getInstance(mContext).logEvent("main_activity_ready", null)
        try {
            // The rating library decides through showIfMeetsConditions whether the dialog appears
            // this time; any exception from building or showing it is swallowed.
            AppRating.Builder(this)
                .setRateNowButtonTextId(R.string.rate_now_text)
                .setRateLaterButtonTextId(R.string.rate_later_text)
                .setTitleTextId(R.string.rate_title_text)
                .setMessageTextId(R.string.rate_msg_text)
                .setConfirmButtonTextId(R.string.rate_confirm_text)
                .setStoreRatingTitleTextId(R.string.rate_tell_text)
                .setStoreRatingMessageTextId(R.string.rate_support_text)
                .showIfMeetsConditions()
        } catch (e: Exception){}
    }

    //check first login
    private fun checkWelcomeBack(){
        // The preference file is named by the app_name string. The first run stores isLoggedIn =
        // true, and every later run posts the welcome_back unlock instead.
        val loginPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        val loggedInBefore = loginPreferences.getBoolean("isLoggedIn", false)
        if(!loggedInBefore){
            val edit = loginPreferences.edit()
            edit.putBoolean("isLoggedIn",true)
            // commit writes synchronously on the main thread, so the flag is on disk before
            // onCreate goes on.
            edit.commit()
        }
        else{
            try {
                Handler().postDelayed({achievementClient?.unlock(getString(R.string.achievement_welcome_back))},1500)
            }catch (e : Exception){}
        }
    }

    private fun initBG(){
        // set background asset
        val bg = configData.child("bg_url")
        bg.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // The isDestroyed check skips a callback that arrives after the activity is gone,
                // since Glide.with on a destroyed activity throws.
                if(snapshot.exists() && !isDestroyed){
                    val bgurl = snapshot.getValue(String::class.java)
                    Glide.with(mContext)
                        .load(bgurl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.clock_sand)
                        .into(binding.backgroudAsset)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
        //Set Slider News from Firebase
        val ads = configData.child("ads")
        ads.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists() && !isDestroyed){
                    // Clearing first makes adsList hold only the entries of this snapshot.
                    if(adsList.size>0)
                        adsList.clear()

                    for(ad in snapshot.children){
                        val adInfo = ad.getValue(AdsData::class.java)
                        // Children that do not map to AdsData come back null and are skipped, so
                        // slider positions count only the mapped entries.
                        adInfo?.let { adsList.add(it) }
                    }
                    // The slider positions index adsList directly, which is why sliderListener
                    // reads adsList[position].
                    sliderAdapter = SliderAdsAdapterImageDetail(mContext, adsList, object : SliderAdsAdapterImageDetail.MyViewAdapterListener{
                        override fun clickViewAds(v: View, position: Int) {
                            sliderListener(position)
                        }
                    })
                    binding.imageSlider.setSliderAdapter(sliderAdapter)

                    binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.DROP)
                    binding.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                    binding.imageSlider.autoCycleDirection = 2
                    binding.imageSlider.indicatorSelectedColor = Color.YELLOW
                    binding.imageSlider.indicatorUnselectedColor = Color.WHITE
                    // Each slide stays for 5 seconds before the auto cycle moves on.
                    binding.imageSlider.scrollTimeInSec = 5
                    binding.imageSlider.startAutoCycle()
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /**
     * The three label reads run once; unlike initBG, their callbacks do not check isDestroyed
     * before writing to the views.
     */
    private fun initButton(){
        val btn1 = configData.child("btn_text1")
        btn1.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()){
                    binding.btn1.text = snapshot.getValue(String::class.java)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })

        val btn2 = configData.child("btn_text2")
        btn2.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()){
                    binding.btn2.text = snapshot.getValue(String::class.java)
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        val btn3 = configData.child("btn_text3")
        btn3.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()){
                    binding.btn3.text = snapshot.getValue(String::class.java)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })

        //Register
        binding.btn1.setOnClickListener {
            // Each tap does a fresh one-shot read, so a changed URL in the database applies
            // without a restart, and nothing opens if the key is absent.
            val link = configData.child("btn_register")
            link.addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    if(snapshot.exists()){
                        val regUrl = snapshot.getValue(String::class.java)
                        val i = Intent(applicationContext, DetailBoardActivity::class.java)
                        i.putExtra("EXTRA_URL", regUrl)
                        i.putExtra("EXTRA_USE_SCRIPT",false)
                        startActivity(i)
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
            //submit point for milestone
            try{
                // This unlock is posted on every tap, whether or not the URL read succeeds.
                Handler().postDelayed({ achievementClient?.unlock(getString(R.string.achievement_join_member))},1500)
            } catch (e: Exception){}
        }
        //Login
        binding.btn2.setOnClickListener {
            // Follows the same per-tap read as the register button, using the "btn_login" key and
            // with no achievement.
            val link = configData.child("btn_login")
            link.addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    if(snapshot.exists()){
                        val logUrl = snapshot.getValue(String::class.java)
                        val i = Intent(applicationContext, DetailBoardActivity::class.java)
                        i.putExtra("EXTRA_URL", logUrl)
                        i.putExtra("EXTRA_USE_SCRIPT",false)
                        startActivity(i)
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
        }
        //Contact
        binding.btn3.setOnClickListener {
            // Same per-tap read for the "btn_contact" key.
            val link = configData.child("btn_contact")
            link.addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    if(snapshot.exists()){
                        val contUrl = snapshot.getValue(String::class.java)
                        val i = Intent(applicationContext, DetailBoardActivity::class.java)
                        i.putExtra("EXTRA_URL", contUrl)
                        i.putExtra("EXTRA_USE_SCRIPT",false)
                        startActivity(i)
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
        }

        //Set Achievement
        binding.btnShowAchive.visibility = View.GONE
        binding.btnShowAchive.setOnClickListener {
            showAchievements()
        }

        //Set Music
        binding.btnMusic.setOnClickListener {
            // The branches flip musicActive, the icon, the service and the stored flag together,
            // so the next playMusic call on resume sees the same state the user chose.
            if(musicActive){
                musicActive = false
                binding.btnMusic.setBackgroundResource(R.drawable.music_off)
                stopService(musicSetting)
                val settingPref = getSharedPreferences("SETTING", MODE_PRIVATE)
                val edit = settingPref.edit()
                edit.putBoolean("musicSetting",false)
                edit.commit()
            }else{
                musicActive = true
                binding.btnMusic.setBackgroundResource(R.drawable.music_on)
                startService(musicSetting)
                val settingPref = getSharedPreferences("SETTING", MODE_PRIVATE)
                val edit = settingPref.edit()
                edit.putBoolean("musicSetting",true)
                edit.commit()
            }
        }
    }

    private fun initRecyclerViewList(){
        // Each snapshot builds a new adapter and a two-column vertical grid, replacing whatever
        // the RecyclerView showed before.
        val config = configData.child("list_demo_data")
        config.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if(snapshot.exists()){
                    if(grouplist.size > 0)
                        grouplist.clear()

                    for(game in snapshot.children){
                        val gamedetail = game.getValue(GameGroup::class.java)
                        // Children that do not map to GameGroup are skipped.
                        gamedetail?.let { grouplist.add(it) }
                    }
                    recyclerViewAdapterList = RecyclerViewAdapterList()
                    recyclerViewAdapterList.setItem(grouplist)
                    binding.recyclerviewMe.layoutManager =
                        GridLayoutManager(applicationContext,2, RecyclerView.VERTICAL,false)
                    binding.recyclerviewMe.adapter = recyclerViewAdapterList
                }
            }
            override fun onCancelled(error: DatabaseError) {}

        })
    }

    //Permission
    @AfterPermissionGranted(2)
    private fun requestNotificationPermission() {
        // The 2 in the annotation above matches the request code passed to requestPermissions
        // below.
        val perms : Array<String> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        // Asks only when POST_NOTIFICATIONS is not already held, so later launches with the
        // permission granted show no prompt.
        if (!EasyPermissions.hasPermissions(this, *perms)){
            // Ask for one permission
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_pair),2, *perms)
        }
    }
}
