package com.bralevo.wongxd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.bralevo.activity.BaseActivity
import com.bralevo.wongxd.me.FgtMe
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Shows one fragment: the one startFgt named, or FgtMe when started without one.
 */
class AtyContainer : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(FGT) ?: FgtMe::class.java.name
            val fragment = Class.forName(name).newInstance() as Fragment
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val FGT = "fgt"

        /**
         * Opens a new AtyContainer showing a new instance of fragment's class.
         */
        fun startFgt(activity: Activity?, fragment: ISupportFragment?) {
            val intent = Intent(activity, AtyContainer::class.java)
            intent.putExtra(FGT, fragment!!.javaClass.name)
            activity?.startActivity(intent)
        }
    }
}
