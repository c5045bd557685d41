/*
 * Shows the user's Android apps in a list whose adapter gets a navigation controller, plus the
 * user's avatar. onCreate builds the adapter, reuses or creates the request queue and cookies held
 * in MainActivity's companion, then calls loadApps. The response's first script tag is cut down to
 * JSON, parsed, and filtered to Android apps sorted by id. On the UI thread the avatar is loaded
 * and made clickable before the list is filled.
 */
package com.galdatra.appcenterclient

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdatra.appcenterclient.MainActivity.Companion.cookies
import com.galdatra.appcenterclient.MainActivity.Companion.requestQueue
import com.galdatra.appcenterclient.MainActivity.Companion.user
import com.galdatra.appcenterclient.MainActivity.Companion.username
import com.galdatra.appcenterclient.network.CookieStringRequest
import com.galdatra.appcenterclient.storage.EncryptedPreferences
import com.galdatra.appcenterclient.releases.NavAppListAdapter
import com.galdatra.appcenterclient.utils.ImageTransform
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.jsoup.Jsoup
import com.galdatra.appcenterclient.models.Apps
import com.galdatra.appcenterclient.models.Json4Kotlin_Base

class MainNewActivity : AppCompatActivity() {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: NavAppListAdapter
    private lateinit var appList: ArrayList<Apps>
    private val userAvatarImage: ImageView get() = findViewById<ImageView>(R.id.userAvatarImage)!!
    /**
     * Both views are looked up on each access and are only available after setContentView.
     */
    private val appListRecyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.appListRecyclerView)!!


    /**
     * Fetches the app page with the given cookies attached; results arrive through the listener
     * below, and errors go to the error listener.
     */
    private fun loadApps(cookies: List<String>) {

        val stringRequest = CookieStringRequest(
            Request.Method.GET, "https://appcenter.ms/apps?os=Android",null,
            Response.Listener<String> { response ->
                val doc = Jsoup.parse(response)
                val apps = doc.select("script").first()
                var jsonStr = apps.html()
                jsonStr = jsonStr.trim()
                // The app list is embedded in the script as "<name> = <json>;"
                val jsonStrIndex1 = jsonStr.indexOf("=") + 1
                var jsonStrIndex2 = jsonStr.indexOf(";")
                // Keeps the text between the first "=" and the first ";", which is the JSON object
                // that Gson parses.
                jsonStr = jsonStr.substring(jsonStrIndex1, jsonStrIndex2)
                val mJsonObject = Gson().fromJson(jsonStr, Json4Kotlin_Base::class.java)
                var sortedApps = mJsonObject.apps.filter { it.os == "Android" }.sortedWith(MainNewActivityAppIdComparator()).toList()
                username = mJsonObject.user.name
                runOnUiThread {
                    // Set before the click listener is attached, because the dialog reads this
                    // field when the avatar is tapped.
                    MainActivity.user = mJsonObject.user
                    // With an empty avatar URL no image is loaded and the avatar gets no click
                    // listener.
                    if(mJsonObject.user.avatar_url.isNotEmpty()){
                        val userImg =  Picasso.get().load(mJsonObject.user.avatar_url)
                        // The transform is registered on the request before into() starts loading
                        // into the view.
                        userImg.transform(ImageTransform())
                        userImg.into(userAvatarImage)
                        userAvatarImage.setOnClickListener {
                            val userDialog = UserDialogFragment(MainActivity.user)
                            userDialog.setStyle(DialogFragment.STYLE_NORMAL,R.style.UserDialogAnimation)
                            userDialog.show(supportFragmentManager, "UserDialog")
                        }
                    }
                    // appList is the adapter's own list, so the notify call redraws it with the
                    // new rows.
                    appList.addAll(sortedApps)
                    adapter.notifyDataSetChanged()
                }
            } ,MainNewActivityErrorListener())
        stringRequest.addCookies(cookies)
        requestQueue!!.add(stringRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)

        linearLayoutManager = LinearLayoutManager(this)
        appListRecyclerView.layoutManager = linearLayoutManager
        appList = ArrayList()
        // findNavController needs the nav_host_fragment view, which exists only after the layout
        // is set.
        adapter = NavAppListAdapter(appList, findNavController(R.id.nav_host_fragment))
        appListRecyclerView.adapter = adapter

        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this)
        }
        // Stored cookies are read and split on ";" only if no earlier screen has loaded them
        // already.
        if (cookies == null) {
            val encryptedPrefs = EncryptedPreferences(
                this@MainNewActivity,
                Gson()
            )
            val cookieStr = encryptedPrefs.getString("Auth_Token", "")!!
            cookies = cookieStr.split(";")
        }
        loadApps(cookies!!)


    }

}
