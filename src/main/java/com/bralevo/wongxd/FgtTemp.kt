/*
 * Base for fragments whose whole view is one layout: a subclass names the layout in layoutRes, and
 * onCreateView inflates it without attaching, as fragments require.
 */
package com.bralevo.wongxd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

/**
 * A fragment showing the layout layoutRes().
 */
abstract class FgtTemp : SupportFragment() {

    abstract fun layoutRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes(), container, false)
}
