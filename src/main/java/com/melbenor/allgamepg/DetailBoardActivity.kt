package com.melbenor.allgamepg

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.format.DateUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

class DetailBoardActivity : AppCompatActivity() {
    private lateinit var web_view: WebView
    private lateinit var btnSetting: Button
    private lateinit var btnBack: Button
    private var mAuth: FirebaseAuth? = null
    /**
     * Set to the "file:" path of the camera output when a chooser opens, and used as the result
     * when the camera returns with no intent data.
     */
    private var mCameraPhotoPath: String? = null

    private var mContext: Context? = null
    private var mCapturedImageURI: Uri? = null
    /**
     * Holds the page's pending file-chooser callback; a newer chooser request resolves the older
     * one with null first, and onActivityResult clears it after delivering results.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private val INPUT_FILE_REQUEST_CODE = 1
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * Once set by showError, showWebView never makes the view visible again for this activity
     * instance.
     */
    private var error = false
    private var url_main: String? = ""
    private var token_login: String? = null
    private var use_script: Boolean? = false

    /**
     * Only assigned in init; all reads use single-value listeners on its children, so later
     * database changes are not picked up.
     */
    private val configData: DatabaseReference

    private var COUNT_SECOND = 0
    /**
     * Each started CountDownTimer is added here so onDestroy can cancel it; otherwise timers would
     * keep running and unlock achievements after the activity is gone.
     */
    private val timers = mutableListOf<CountDownTimer>()

    private var mUploadMessage: ValueCallback<Uri>? = null

    lateinit var mLocationManager: LocationManager

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Runs during construction, before onCreate, so configData is ready when the listeners below
     * attach.
     */
    init {
        // Initialize Firebase database and configData reference
        configData = FirebaseDatabase.getInstance("https://YOUR_DATABASE_NAME.asia-southeast1.firebasedatabase.app")
            .getReference("config")
    }

    private var achievementClient: AchievementsClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_board)

        mContext = this
        // Initialize the UI components
        web_view = findViewById(R.id.web_view)
        btnSetting = findViewById(R.id.buttonSetting)
        btnBack = findViewById(R.id.buttonBack)

        // Fetch the settings button text from Firebase
        configData.child("btn_setting_text").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // If the node is absent, the button keeps the text from the layout.
                if (snapshot.exists()) {
                    val btn_setting_text =
                        snapshot.getValue(String::class.java)!!
                    btnSetting.text = btn_setting_text
                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })
        btnBack.setOnClickListener {
            finish()

        }
        // Each tap reads btn_register again and opens a new instance of this activity with that
        // address and EXTRA_USE_SCRIPT false; since no EXTRA_NAME is passed, only the 30-minute
        // dragon timer starts there.
        btnSetting.setOnClickListener {

            configData.child("btn_register").addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        val btn_register_url =
                            snapshot.getValue(String::class.java)!!
                        val intent = Intent(
                            this@DetailBoardActivity,
                            DetailBoardActivity::class.java
                        )
                        intent.putExtra("EXTRA_URL", btn_register_url)
                        intent.putExtra("EXTRA_USE_SCRIPT", false)
                        startActivity(intent)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
        }


        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val urlHost: String = Uri.parse(url).host.toString()
                if (urlHost.equals("webgames.example")) {
                } else {

                }
                if (url!!.startsWith("intent://")) {
                    try {
                        val context = view!!.context
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        if (intent != null) {
                            // Adding BROWSABLE and clearing the component and selector limits the
                            // link to activities that accept browsable intents, rather than a
                            // component the page names.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            view.stopLoading()
                            val packageManager = context.packageManager
                            val info =
                                packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            // resolveActivity returns null when no installed activity matches,
                            // which leads to a second start attempt and then to the page's
                            // browser_fallback_url if that start throws.
                            if (info != null) {
                                context.startActivity(intent)
                            } else {
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                try {
                                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.component = null
                                    intent.selector = null
                                    startActivity(intent)
                                } catch(e: Exception) {
                                    if (fallbackUrl != null) view.loadUrl(fallbackUrl)
                                }
                            }
                            return true
                        }
                    } catch (e: URISyntaxException) {
                    }
                }
                return false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val urlHost: String = Uri.parse(url).host.toString()
                if (urlHost.equals("webgames.example")) {
                } else {
                }
            }

            // Shows the WebView unless an error was flagged, and flushes cookies so the session is
            // written to persistent storage.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                showWebView()
                CookieManager.getInstance().flush()
                val urlHost: String = Uri.parse(url).host.toString()
                if (urlHost.equals("webgames.example")) {
                } else {
                }
            }
        }
        web_view.setWebChromeClient(object : WebChromeClient() {

            // The third invoke argument is false, so the answer is not retained and the dialog
            // appears on every location request from the page.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                AlertDialog.Builder(this@DetailBoardActivity)
                    .setMessage(getString(R.string.location_prompt, origin))
                    .setPositiveButton(R.string.location_allow) { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton(R.string.location_deny) { _, _ -> callback.invoke(origin, false, false) }
                    .show()
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The earlier callback gets null so it is answered before being replaced.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = filePathCallback
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera option is offered only if some app can handle ACTION_IMAGE_CAPTURE;
                // if the temp file can't be created, photoFile stays null and takePictureIntent
                // becomes null.
                if (takePictureIntent!!.resolveActivity(packageManager) != null) {
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra(
                            "PhotoPath", "file:" + photoFile.absolutePath
                        )
                    } catch (ex: IOException) {

                    }
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile)
                        )
                    } else {
                        takePictureIntent = null
                    }
                }
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "image/*"
                // Holds zero or one intents: with no camera intent the chooser lists only
                // image-picking apps, otherwise the camera is added as an extra choice.
                val intentArray: Array<Intent?> = takePictureIntent?.let { arrayOf(it) } ?: arrayOfNulls(0)
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
                // Returning true tells the WebView that the app will call mFilePathCallback later,
                // which onActivityResult does.
                return true
            }
        })

        web_view.settings.allowFileAccess = true
        web_view.settings.javaScriptEnabled = true
        web_view.settings.setGeolocationEnabled(true)
        web_view.settings.databaseEnabled = true
        web_view.settings.domStorageEnabled = true

        // Any download the page starts is handed to DownloadManager by URL; the other listener
        // arguments are not used.
        web_view.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            downloadFile(url)
        }


        val languagePref = this.getSharedPreferences(
            "LA_EXTRA", Context.MODE_PRIVATE)
        // Defaults to "th" when no language has been saved.
        val extra_la = languagePref.getString("la", "th")


        val extra_phone = intent.getStringExtra("EXTRA_PHONE")
        val extra_pass = intent.getStringExtra("EXTRA_PASSWORD")
        val extra_fcm = intent.getStringExtra("EXTRA_FCM")
        val extra_token = intent.getStringExtra("EXTRA_TOKEN")

        // Only the exact text "l=th&" is rewritten, e.g. "?l=th&g=1" with language "en" becomes
        // "?l=en&g=1"; a trailing "l=th" with no "&" stays unchanged, and a missing EXTRA_URL
        // gives null.
        val url_rep_la = intent.getStringExtra("EXTRA_URL")?.replace("l=th&","l="+extra_la+"&")
        val extra_use_script = intent.getBooleanExtra("EXTRA_USE_SCRIPT", false)

        val extra_game_name = intent.getStringExtra("EXTRA_NAME")

        val sp = this.getSharedPreferences("mypref", Context.MODE_PRIVATE)
        val fcm_sp = sp.getString("SP_FCM", "")
        this.url_main = url_rep_la
        this.use_script = extra_use_script



        // After recreation, the saved address is used instead of EXTRA_URL, with the same language
        // rewrite applied.
        val current_url = savedInstanceState?.getString("current_url")?.replace("l=th&","l="+extra_la+"&")
        if (current_url != null) {
            val urlHost: String = Uri.parse(current_url).host.toString()
            // Saved addresses on webgames.example reload in the WebView; any other host is opened
            // by an external app through ACTION_VIEW.
            if (urlHost.equals("webgames.example")) {
                web_view.loadUrl(current_url)
            } else {
                val i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(current_url))
                startActivity(i)
            }
        } else {
            try {
                // A null url_main makes the !! throw, which the surrounding catch absorbs, leaving
                // the WebView without a page.
                web_view.loadUrl(this.url_main!!)

            }catch (e: Exception) {

            }
        }
        // The 30-minute timer starts for every game; the 10-minute timers start only on an exact,
        // case-sensitive match of EXTRA_NAME, and a failure getting the Play Games client skips
        // all of them.
        try {
            achievementClient = PlayGames.getAchievementsClient(
                this)

            dragonTrackAc()
            if(extra_game_name.equals("Roma", ignoreCase = false)) {
                Handler().postDelayed({ }, 1500)
                // Counts 10 minutes in one-second ticks with no tick work; onFinish unlocks the
                // achievement only if the activity survives the whole time, since onDestroy
                // cancels the timer.
                timers += object : CountDownTimer(10 * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        achievementClient?.unlock(
                            getString(R.string.achievement_roma_fan)
                        )
                    }
                }.start()
            }
            // Both "Mahjong Ways" and "Mahjong Ways 2" lead to the same achievement.
            if(extra_game_name.equals("Mahjong Ways", ignoreCase = false) || extra_game_name.equals("Mahjong Ways 2", ignoreCase = false)) {
                Handler().postDelayed({ }, 1500)
                timers += object : CountDownTimer(10 * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        achievementClient?.unlock(
                            getString(R.string.achievement_mahjong_time)
                        )
                    }
                }.start()
            }
            if(extra_game_name.equals("Treasures of Aztec", ignoreCase = false)) {
                Handler().postDelayed({ }, 1500)
                timers += object : CountDownTimer(10 * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        achievementClient?.unlock(
                            getString(R.string.achievement_treasure_raids)
                        )
                    }
                }.start()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Unlocks its achievement after 30 uninterrupted minutes in this activity; it registers the
     * timer in timers so onDestroy can cancel it.
     */
    fun dragonTrackAc()
    {
        timers += object : CountDownTimer(30 * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                achievementClient?.unlock(
                    getString(R.string.achievement_dragon_power)
                )
            }
        }.start()
    }

    /**
     * Cancelling before super.onDestroy stops any unfinished timer from calling getString or
     * unlock on a destroyed activity.
     */
    override fun onDestroy() {
        timers.forEach { it.cancel() }
        super.onDestroy()
    }

    /**
     * The saved address is read back under "current_url" in onCreate; if the WebView has no page,
     * null is stored and onCreate falls back to EXTRA_URL.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val url = web_view.url
        outState.putString("current_url", url)
    }

    /**
     * Set by the first back press at the start of WebView history and reset 2000 ms later.
     */
    var doubleBackToExitPressedOnce = false

    /**
     * Back first walks WebView history; at its start, the first press shows a toast, and a second
     * press within two seconds closes the activity.
     */
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, this.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * Hides the WebView and sets error, which stops later page loads from showing it through
     * showWebView.
     */
    private fun showError() {
        error = true
        web_view.visibility = View.GONE

    }

    private fun showWebView() {
        if (!error) {
            web_view.visibility = View.VISIBLE
        }
    }

    private fun downloadFile(url: String) {
        // Takes everything after the last '/', e.g. ".../files/report.pdf" gives "report.pdf"; a
        // query string stays in the name, and an address ending in '/' gives an empty name.
        val name_file = url.substring(url.lastIndexOf('/') + 1)
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            allowScanningByMediaScanner()
            // Saves into the public Downloads directory and keeps a system notification visible
            // after the download finishes.
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, name_file
            )
        }
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
    }

    /**
     * Only answers the file chooser's request code while a callback is pending; all other results
     * go to super.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            var results: Array<Uri> = arrayOf()
            // A cancelled chooser delivers an empty array, so the page is still answered.
            if (resultCode == Activity.RESULT_OK) {
                // The camera path returns no intent data, so the photo path saved when the chooser
                // opened is used; a gallery pick supplies its content address in dataString.
                if (intent == null) {
                    if (mCameraPhotoPath != null) {
                        results = arrayOf(Uri.parse(mCameraPhotoPath))
                    }
                } else {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            mFilePathCallback!!.onReceiveValue(results)
            // Clearing the callback keeps it from being answered twice, and lets the next chooser
            // request start with none pending.
            mFilePathCallback = null
            return
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

}
