/*
 * Builds SpannableStrings that put an icon in front of the given text, choosing a source badge
 * from a string flag or using one fixed icon. Each method prepends two spaces and covers the first
 * with a MyImageSpan sized to the drawable's intrinsic bounds. The second space stays visible as a
 * gap before msg.
 */
package com.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import com.ntsshop.gouyouhui.R

object CommodityImageHelper {

    fun setCommodityLeftImage(context: Context, flag: String, msg: String): SpannableString {

        // The two leading spaces are placeholders: index 0 carries the image and index 1 remains
        // as padding, so msg "Tea" becomes "  Tea" with the icon drawn over position 0.
        val spannableString = SpannableString("  $msg")

        // Flags "0" to "4" each select their own drawable; any other value, including an empty
        // string, falls back to the same drawable as "0".
        val drawable = when (flag) {
            "0" -> context.resources.getDrawable(R.mipmap.goods_taobao)
            "1" -> context.resources.getDrawable(R.mipmap.goods_tianmao)
            "2" -> context.resources.getDrawable(R.mipmap.goods_jingdong)
            "3" -> context.resources.getDrawable(R.mipmap.goods_pinduoduo)
            "4" -> context.resources.getDrawable(R.mipmap.goods_mogujie)
            else -> context.resources.getDrawable(R.mipmap.goods_taobao)
        }
        // A drawable has empty bounds until they are set, and a span draws only inside those
        // bounds, so without this call nothing would appear.
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The span covers only [0,1), the first placeholder; EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the span.
        spannableString.setSpan(
            MyImageSpan(drawable),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Uses the same layout as setCommodityLeftImage, but with the background-style drawable set
     * mapped to the same flags and the same fallback.
     */
    fun setCommodityLeftBGImage(context: Context, flag: String, msg: String): SpannableString {

        val spannableString = SpannableString("  $msg")

        val drawable = when (flag) {
            "0" -> context.resources.getDrawable(R.mipmap.commodity_taobao)
            "1" -> context.resources.getDrawable(R.mipmap.commodity_tianmao)
            "2" -> context.resources.getDrawable(R.mipmap.commodity_jingdong)
            "3" -> context.resources.getDrawable(R.mipmap.commodity_pinduoduo)
            "4" -> context.resources.getDrawable(R.mipmap.commodity_mogujie)
            else -> context.resources.getDrawable(R.mipmap.commodity_taobao)
        }
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannableString.setSpan(
            MyImageSpan(drawable),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Takes no flag and always prefixes the same icon.
     */
    fun setCommodityFreeMailImage(context: Context, msg: String): SpannableString {

        val spannableString = SpannableString("  $msg")

        val drawable: Drawable = context.resources.getDrawable(R.mipmap.free_mail)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        spannableString.setSpan(
            MyImageSpan(drawable),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }
}
