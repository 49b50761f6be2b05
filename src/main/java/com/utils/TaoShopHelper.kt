package com.utils

import android.app.Activity
import android.content.Intent
import com.bralevo.activity.WebViewActivity

object TaoShopHelper {

    /**
     * Opens a web view screen with this title, loading this url.
     */
    fun openWebView(activity: Activity?, title: String, url: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        activity?.startActivity(intent)
    }
}
