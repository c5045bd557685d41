/*
 * Shows the signed-in user's Android apps. onCreate wires an adapter to an empty list, then
 * loadApps fetches the app page with the stored cookies, takes JSON out of its first script tag,
 * parses it with Gson and appends the Android apps sorted by id. The request queue, cookies and
 * user data live in the companion object, which other screens share.
 */
package com.galdatra.appcenterclient

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdatra.appcenterclient.network.CookieStringRequest
import com.galdatra.appcenterclient.storage.EncryptedPreferences
import com.galdatra.appcenterclient.releases.AppListAdapter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import androidx.recyclerview.widget.RecyclerView
import org.jsoup.Jsoup
import com.galdatra.appcenterclient.models.Apps
import com.galdatra.appcenterclient.models.Json4Kotlin_Base
import com.galdatra.appcenterclient.models.User

class MainActivity : AppCompatActivity() {

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: AppListAdapter
    private lateinit var appList: ArrayList<Apps>
    /**
     * Looked up on each access, so it only works after setContentView has run.
     */
    private val recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        appList = ArrayList()
        adapter = AppListAdapter(appList)
        recyclerView.adapter = adapter

        // The queue is kept in the companion and built only once, then reused by later activities.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this)
        }
        // Cookies are read from encrypted storage only the first time; the stored string is split
        // on semicolons, so "a=1;b=2" gives two entries.
        if (cookies == null) {
            val encryptedPrefs = EncryptedPreferences(this@MainActivity, Gson())
            val cookieStr = encryptedPrefs.getString("Auth_Token", "")!!
            cookies = cookieStr.split(";")
        }

        loadApps(cookies!!)

    }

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
                // For "d={};" the start index is 1+1=2 and the end is 4, so substring keeps "{}".
                var jsonStrIndex2 = jsonStr.indexOf(";")

                jsonStr = jsonStr.substring(jsonStrIndex1, jsonStrIndex2)
                val mJsonObject = Gson().fromJson(jsonStr, Json4Kotlin_Base::class.java)
                // Keeps entries whose os is exactly "Android" and sorts them by ascending id.
                var sortedApps =   mJsonObject.apps.filter { it.os =="Android" }.sortedWith(MainActivityAppIdComparator()).toList()
                // Stored in the companion so other screens can read the user once this response
                // has arrived.
                username = mJsonObject.user.name
                MainActivity.user = mJsonObject.user

                runOnUiThread(
                    java.lang.Runnable {
                        // appList is the same list the adapter holds, so adding here and then
                        // calling notify makes the rows appear.
                        appList.addAll(sortedApps)
                        adapter.notifyDataSetChanged()
                    }
                )
            } ,MainActivityErrorListener())
        stringRequest.addCookies(cookies)
        requestQueue!!.add(stringRequest)
    }

    /**
     * Process-wide state; the lateinit fields throw if read before they are assigned.
     */
    companion object {
        lateinit var releaseDetailUrl: String
        lateinit var jwtToken: String
        lateinit var username :String
        var requestQueue: RequestQueue? = null
        var cookies: List<String>? = null
        lateinit var user: User
    }


}
