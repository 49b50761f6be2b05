/*
 * Drives sharing and login through the WeChat open SDK and Android intents: a bottom share dialog
 * routes the share type and the tapped target to the text, image or multi-image flow. Text and
 * image shares load a bitmap with Glide, wrap it in an SDK message and send it to chat for flag 0
 * or to the timeline otherwise. Each of these calls re-registers the API object held in mIWXAPI
 * first. Multi-image flows download or save files on background threads and then hand the URIs to
 * the share activity or to the gallery. The singleton keeps the dialogs, the API object and a file
 * counter, so this state carries over between calls.
 */
package com.utils

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bralevo.lib.custom.CustomDialog
import com.ntsshop.gouyouhui.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import me.yokeyword.fragmentation.ISupportFragment

// Does nothing.
fun Any.run() {

}

/**
 * 分享的类型 images：pictures  text:word image:commodity system文本+图片
 * shareDialog:分享dialog
 * promptDialog:分享提示框
 * imageIndex:系统分享图片取值下标
 */
class WeChatHelper private constructor() {
    /**
     * Replaced on every registerToWeChat call; every send path reads it afterwards.
     */
    var mIWXAPI: IWXAPI? = null
    /**
     * Holds the latest share dialog; its button listeners read this field, so they act on
     * whichever dialog was stored last.
     */
    var shareDialog: CustomDialog? = null
    /**
     * The prompt listeners also read this field, so they dismiss the prompt that was stored last,
     * not necessarily the one that was tapped.
     */
    var promptDialog: CustomDialog? = null
    private var IMAGE_NAME = "iv_share_"
    /**
     * Incremented before each cached file name is built, so the first file is iv_share_1.jpg and
     * names keep rising for as long as the instance lives.
     */
    private var imageIndex = 0

    /**
     * 分享显示窗口
     */
    fun shareDialog(context: Context?, shareType: String, weChatShareBean: WeChatShareBean) {

        shareDialog = CustomDialog(context, R.layout.dialog_common_share_layout)
        shareDialog?.setGravity(Gravity.BOTTOM)
        shareDialog?.show()

        shareDialog?.getView(R.id.faceShareLayout)?.apply {
            when (shareType) {
                "image" -> {//分享商品
                    visibility = View.GONE
                }
                "text" -> {//分享邀请好友
                    visibility = View.GONE
                }
                "images" -> {//分享商品素材
                    visibility = View.GONE
                }
                "system" -> {//分享平台商品+素材
                    visibility = View.GONE
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }

        //微信好友
        shareDialog?.setOnItemClickListener(R.id.shareWeChatLayout, object : View.OnClickListener {
            // Sends to chat with flag 0; "image" and "images" take the same path, and any other
            // type only closes the dialog.
            override fun onClick(view: View?) {
                shareDialog?.dismiss()
                when (shareType) {
                    "image" -> weChatShareImage(context, 0, weChatShareBean)//图片分享
                    "text" -> weChatShareText(context, 0, weChatShareBean)//文本分享
                    "system" -> shareCommodityImagesToWeChat(context, weChatShareBean.imageUrlList)//分享平台
                    "images" -> weChatShareImage(context, 0, weChatShareBean)//图片分享
                }
            }
        })

        //微信朋友圈
        shareDialog?.setOnItemClickListener(R.id.shareFriendsLayout, object : View.OnClickListener {
            // Uses flag 1 for the timeline, except "system", which opens the save-then-open prompt
            // instead of sharing directly.
            override fun onClick(view: View?) {
                shareDialog?.dismiss()
                when (shareType) {
                    "image" -> weChatShareImage(context, 1, weChatShareBean)//图片分享
                    "text" -> weChatShareText(context, 1, weChatShareBean)//文本分享
                    "system" -> shareCommodityImagesToFriends(context, weChatShareBean.imageUrlList)//分享平台
                    "images" -> weChatShareImage(context, 1, weChatShareBean)//图片分享
                }
            }
        })

        //面对面分享
        shareDialog?.setOnItemClickListener(R.id.faceShareLayout, object : View.OnClickListener {
            override fun onClick(view: View?) {
                shareDialog?.dismiss()
            }
        })
        //取消
        shareDialog?.setOnItemClickListener(R.id.shareCancelLayout, object : View.OnClickListener {
            override fun onClick(view: View?) {
                shareDialog?.dismiss()
            }
        })
    }

    /**
     * 分享文本
     */
    fun weChatShareText(context: Context?, flag: Int, weChatShareBean: WeChatShareBean) {
        // Registration must come first because the install check and the send both go through
        // mIWXAPI.
        registerToWeChat(context)
        // If registration left no API object, this throws a NullPointerException instead of
        // returning.
        val isInstall = mIWXAPI?.isWXAppInstalled ?: throw NullPointerException()
        if (isInstall) {
            val options = RequestOptions()
                    .dontAnimate()
            // Throws on a null context; Glide loads the image asynchronously, and because only
            // onResourceReady is overridden, a failed load sends nothing and shows nothing.
            Glide.with(context!!).asBitmap().load(weChatShareBean.imageUrl)
                    .apply(options)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val webPage = WXWebpageObject()
                            webPage.webpageUrl = weChatShareBean.url
                            val msg = WXMediaMessage(webPage)
                            // Flag 1 uses describe as the title and flag 0 uses title; any other
                            // flag, such as 2, leaves the title unset but still goes to the
                            // timeline scene below.
                            if (flag == 1) {//朋友圈分享
                                msg.title = weChatShareBean.describe
                            } else if (flag == 0) {//微信分享
                                msg.title = weChatShareBean.title
                            }
                            msg.description = weChatShareBean.describe
                            // The loaded image is used only as the link thumbnail; the shared
                            // content is the web page URL.
                            msg.setThumbImage(resource)
                            val req = SendMessageToWX.Req()
                            // Uses the current time in milliseconds as the transaction tag, so
                            // separate sends get different tags.
                            req.transaction = System.currentTimeMillis().toString()
                            req.message = msg
                            // Only 0 selects the chat scene; every other value selects the
                            // timeline.
                            req.scene = if (flag == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                            mIWXAPI?.sendReq(req)
                        }
                    })
        } else {
            // Only the text flow shows this toast; the image flow returns silently when the app is
            // missing.
            ToastHelper.shortToast(context, "无法跳转到微信，请检查您是否安装了微信！")
        }
    }

    /**
     * 分享图片
     */
    fun weChatShareImage(context: Context?, flag: Int, weChatShareBean: WeChatShareBean) {
        registerToWeChat(context)
        val isInstall = (mIWXAPI?.isWXAppInstalled ?: throw NullPointerException())
        if (isInstall) {
            val options = RequestOptions()
                    .dontAnimate()
            // An empty imageUrl falls back to the launcher icon resource, whereas the text flow
            // passes the URL as it is.
            Glide.with(context!!).asBitmap()
                    .load(if (TextUtils.isEmpty(weChatShareBean.imageUrl)) R.drawable.ic_launcher else weChatShareBean.imageUrl)
                    .apply(options)
                    .into(object : SimpleTarget<Bitmap>() {
                        // The full bitmap becomes the image payload, and a 150x150 scaled copy
                        // becomes the thumbnail.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val wxImageObject = WXImageObject(resource)
                            val wxMediaMessage = WXMediaMessage(wxImageObject)
                            // 设置缩略图
                            val thumb = Bitmap.createScaledBitmap(resource, 150, 150, true)
                            resource.recycle()
                            wxMediaMessage.setThumbImage(thumb)

                            val req = SendMessageToWX.Req()
                            // Uses a fixed tag, unlike the time-based tag in weChatShareText.
                            req.transaction = "img"
                            req.message = wxMediaMessage
                            req.scene = if (flag == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
                            mIWXAPI?.sendReq(req)
                        }
                    })
        }
    }

    /**
     * 复制文案
     */
    fun copyText(context: Context?, copyString: String) {
        // An empty string shows the failure toast and leaves the clipboard unchanged.
        if (!TextUtils.isEmpty(copyString)) {
            //获取剪贴板管理器：
            val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A null context makes the cast above throw, so callers must pass one.
            cm.text = copyString
            ToastHelper.shortToast(context, "复制成功")
        } else {
            ToastHelper.shortToast(context, "复制失败")
        }
    }

    /**
     * 复制分享
     */
    fun copyShare(context: Context?, copyString: String) {
        //获取剪贴板管理器：
        val copyM = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies with no empty check, then always shows the prompt.
        copyM.text = copyString
        promptDialog(context)
    }

    /**
     * 提示dialog
     */
    private fun promptDialog(context: Context?) {
        // Each call builds a new dialog and overwrites the field.
        promptDialog = CustomDialog(context, R.layout.dialog_common_prompt)
        promptDialog?.setGravity(Gravity.CENTER)
        promptDialog?.show()
        promptDialog?.setOnItemClickListener(R.id.promptCancel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                promptDialog?.dismiss()
            }
        })
        promptDialog?.setOnItemClickListener(R.id.promptConfirm, object : View.OnClickListener {
            override fun onClick(v: View?) {
                promptDialog?.dismiss()
                try {
                    val intent = Intent()
                    // Targets an explicit component; if it is not installed, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a toast.
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.action = Intent.ACTION_MAIN
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // NEW_TASK is required when starting an activity from a Context that is not an
                    // Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.component = cmp
                    context!!.startActivity(intent)
                } catch (e: Exception) {
                    ToastHelper.shortToast(context, "无法跳转到微信，请检查您是否安装了微信！")
                }
            }
        })
    }

    /**
     * 本地分享(适合系统应用)
     */
    fun localShare(context: Context?, shareString: String) {
        // Sends plain text through the system chooser; failures are only printed, with no toast.
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "推荐好友")
            intent.putExtra(Intent.EXTRA_TEXT, shareString)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(Intent.createChooser(intent, "推荐好友"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 向微信注册
     */
    fun registerToWeChat(context: Context?) {
        // Creates a new API object and registers the app id from resources on every call; the
        // third argument turns on signature checking.
        mIWXAPI = WXAPIFactory.createWXAPI(context, context?.getString(R.string.wx_appid), true)
        //将应用的appId注册到微信
        mIWXAPI?.registerApp(context?.getString(R.string.wx_appid))
    }

    /**
     * 微信登录
     */
    fun weChatLogin(context: Context?) {
        //向微信注册
        registerToWeChat(context)
        // The scope requests user-info authorisation; the state string is sent back in the auth
        // response so it can be matched to this request.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "diandi_wx_login"
        mIWXAPI?.sendReq(req)
    }

    /**
     * 系统分享多图到微信
     */
    fun shareCommodityImagesToWeChat(context: Context?, imageDataList: List<String>) {
        // Local list that is filled and read only on the worker thread below.
        val files = ArrayList<File>()
        // Looks for the package in the installed list instead of asking mIWXAPI, so this path
        // needs no registration.
        if (!isWeChatAvilible(context)) {
            ToastHelper.shortToast(context, "您还没有安装微信!")
            return
        }
        // An empty list shows a toast and starts no thread.
        if (imageDataList.isEmpty()) {
            ToastHelper.shortToast(context, "您还没有选择图片!")
        } else {
            // The downloads use HttpURLConnection, which may not run on the main thread.
            Thread(Runnable {
                try {
                    files.clear()
                    for (index in imageDataList.indices) {
                        // Downloads run one after another and failures return null and are
                        // skipped, so three URLs with one failure share two images.
                        val shareFile = saveImageToSdCard(context, imageDataList[index])
                        shareFile?.let {
                            files.add(shareFile)
                        }
                    }
                    //执行分享
                    val imageList = ArrayList<Uri>()
                    //将图片文件转换为Uri
                    for (shareFile in files) {
                        val uri: Uri
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = getImageContentUri(context, shareFile)
                            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                            imageList.add(uri)
                        } else {
                            uri = Uri.fromFile(shareFile)
                            imageList.add(uri)
                        }

                    }
                    val intent = Intent()
                    //授予Uri读写权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    val cop = ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI")
                    intent.component = cop
                    // Sends every URI as an EXTRA_STREAM list, and the flags above grant the
                    // receiver access to them.
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "image/*"
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList)
                    context?.startActivity(Intent.createChooser(intent, ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }).start()
        }
    }

    /**
     * 系统分享多图到朋友圈
     */
    fun shareCommodityImagesToFriends(context: Context?, imageList: List<String>) {
        promptsDialog(context, imageList)
    }

    /**
     * The first button saves all images to the gallery and leaves the dialog open; the second
     * dismisses it and opens the app's launcher screen.
     */
    private fun promptsDialog(context: Context?, imageList: List<String>) {
        val dialog = CustomDialog(context, R.layout.dialog_system_share_prompt)
        dialog.setGravity(Gravity.CENTER)
        dialog.show()
        dialog.setText(R.id.prompt_content, "如果您希望分享多图到微信朋友圈，请先点击【保存图片】保存图片到相册，再点击【手动发圈】到微信自行选取图片分享到朋友圈！")
        dialog.setText(R.id.prompt_cancel, "保存图片")
        dialog.setText(R.id.prompt_confirm, "手动发圈")
        dialog.setOnItemClickListener(R.id.prompt_cancel, object : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastHelper.shortToast(context, "请稍后...")
                // Glide's get() blocks until the bitmap is ready, so it cannot be called on the
                // main thread.
                Thread(Runnable {
                    try {
                        for (index in imageList.indices) {
                            // fitCenter scales each image to fit inside the screen's pixel size,
                            // such as 1080x1920.
                            val bitmap = Glide
                                    .with(context!!)
                                    .asBitmap()
                                    .load(imageList[index])
                                    .apply(RequestOptions().fitCenter())
                                    .into(Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels)
                                    .get()
                            // Each bitmap is saved through a hop back to the UI thread, in the
                            // same order the URLs were loaded.
                            MainLooper.runOnUiThread {
                                saveImageToGallerys(context, bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }).start()
                ToastHelper.shortToast(context, "图片已经保存到本地，前往微信朋友圈分享!")
            }
        })
        dialog.setOnItemClickListener(R.id.prompt_confirm, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                try {
                    val intent = Intent()
                    val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                    intent.action = Intent.ACTION_MAIN
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.component = cmp
                    context?.startActivity(intent)
                } catch (e: Exception) {
                    ToastHelper.shortToast(context, "无法跳转到微信，请检查您是否安装了微信！")
                }
            }
        })
    }

    /**
     * 保存图片到图库
     */
    private fun saveImageToGallerys(context: Context?, bmp: Bitmap?) {
        // A null bitmap shows a toast and writes nothing.
        if (bmp == null) {
            ToastHelper.shortToast(context, "保存出错了..")
            return
        }
        // Uses a single "share" folder under the external storage root; mkdir creates only that
        // one level.
        val appDir = File(Environment.getExternalStorageDirectory(), "share")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // Files are named by the current time in milliseconds followed by .jpg.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        try {
            val fos = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            ToastHelper.shortToast(context, "文件未发现")
            e.printStackTrace()
        } catch (e: IOException) {
            ToastHelper.shortToast(context, "保存出错了...")
            e.printStackTrace()
        } catch (e: Exception) {
            ToastHelper.shortToast(context, "保存出错了...")
            e.printStackTrace()
        }
        // Registers a copy of the written file with the media store.
        try {
            MediaStore.Images.Media.insertImage(context?.contentResolver,
                    file.absolutePath, fileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // The scanner broadcast lets the gallery pick up the file at its own path as well.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(file)
        intent.data = uri
        context?.sendBroadcast(intent)
    }

    /**
     * 转换Uri
     */
    private fun getImageContentUri(context: Context?, imageFile: File): Uri {
        val filePath = imageFile.absolutePath
        // Looks up an existing media-store row whose DATA column equals the file's absolute path.
        val cursor = context?.contentResolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ", arrayOf(filePath), null)
        var uri: Uri? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/images/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            }
            cursor.close()
        }
        // When no row exists, a new one is inserted that points at the file path.
        if (uri == null) {
            // 媒体库中没有记录时插入新记录
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, filePath)
            uri = context?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        // Throws if both the query and the insert produced no URI; the caller's try block catches
        // this and the share is abandoned.
        return uri!!
    }

    /**
     * 保存bitmap到SD卡
     */
    private fun saveImageToSdCard(context: Context?, image: String): File? {
        val imageFile = createStableImageFile(context)
        var result = false
        var connection: HttpURLConnection? = null
        try {
            // Any non-HTTP or malformed URL fails here or at the cast, and the function returns
            // null.
            val url = URL(image)
            connection = url.openConnection() as HttpURLConnection
            val inputStream = connection.inputStream
            // decodeStream returns null for data it cannot decode, so the compress call then
            // throws and the result is null.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            val fos = FileOutputStream(imageFile)
            // Written as PNG; the quality value is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returns null on any failure; the caller skips null results.
        return if (result) imageFile else null
    }

    /**
     * 创建iv_share_xx.jpg
     */
    private fun createStableImageFile(context: Context?): File {
        imageIndex++
        val imageFileName = IMAGE_NAME + imageIndex + ".jpg"
        // If externalCacheDir is null, File(null, name) resolves the name on its own, as a
        // relative path.
        val storageDir = context?.externalCacheDir
        return File(storageDir, imageFileName)
    }

    /**
     * 判断微信是否安装
     */
    private fun isWeChatAvilible(context: Context?): Boolean {
        val pManager: PackageManager? = context?.packageManager
        val pkgAppsList = pManager?.getInstalledPackages(0)
        if (null != pkgAppsList) {
            for (i in pkgAppsList.indices) {
                // Returns on the first package whose name matches; a null package manager or
                // package list gives false.
                if (pkgAppsList[i].packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        @Volatile
        private var mInstance: WeChatHelper? = null

        val instance: WeChatHelper?
            get() {
                if (mInstance == null) {
                    synchronized(WeChatHelper::class.java) {
                        if (mInstance == null) {
                            mInstance = WeChatHelper()
                        }
                    }
                }
                return mInstance
            }
    }

    private fun start(context: Context?, toFragment: ISupportFragment) {
    }
}
