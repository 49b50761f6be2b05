package com.utils

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Draws the given drawable in place of the text it spans.
 */
class MyImageSpan(drawable: Drawable) : ImageSpan(drawable)
