package com.utils

/**
 * copy() is shallow, so copies share one imageUrlList.
 */
data class WeChatShareBean(

    var title: String, // 标题
    var imageUrl: String, // 图片
    var url: String, // 实际URL
    var describe: String, // 描述
    var imageUrlList: MutableList<String> // 图片列表

)
