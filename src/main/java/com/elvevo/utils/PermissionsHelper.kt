/*
 * Checks location and phone-related runtime permissions through XXPermissions, and checks whether
 * any location provider is switched on. It can also show a blocking prompt that explains the first
 * missing permission group. The private checks feed phonePromptDialog, which tests phone state
 * first, then location, then call and contacts, so only one message is shown. The most recent
 * prompt is kept in the shared field until its own confirm button clears it.
 */
package com.elvevo.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.view.Gravity
import android.view.View
import com.hjq.permissions.XXPermissions
import com.bralevo.lib.custom.CustomDialog
import com.ntsshop.gouyouhui.R

object PermissionsHelper {

    /**
     * The field keeps the last dialog, and with it its Activity, reachable until its confirm
     * closes it or the next call replaces it. The annotation only silences the lint warning.
     */
    @SuppressLint("StaticFieldLeak")
    private var phonePromptDialog: CustomDialog? = null

    /**
     * Returns true when either the GPS or the network provider is enabled, so a device with only
     * network location turned on still counts as enabled.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        //获取位置管理器
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //验证是否已开启定位服务
        val gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * Needs all eight permissions together, which is the union of the three private checks below,
     * so a true result here means each of them would also pass.
     */
    fun isHasPermission(activity: Activity): Boolean {
        return XXPermissions.isHasPermission(
            activity,

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,

            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,

            Manifest.permission.READ_PHONE_STATE
        )
    }

    private fun isHasLocatinPermission(activity: Activity): Boolean {
        return XXPermissions.isHasPermission(
            activity,

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Checks the same location pair as isHasLocatinPermission but accepts any Context, so it can
     * be called from outside an Activity.
     */
    fun isHasLocatinPermissions(context: Context): Boolean {
        return XXPermissions.isHasPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    private fun isHasCallPermission(activity: Activity): Boolean {
        return XXPermissions.isHasPermission(
            activity,

            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
        )
    }

    private fun isHasPhoneStatePermission(activity: Activity): Boolean {
        return XXPermissions.isHasPermission(
            activity,
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /**
     * Builds, shows and stores a centred dialog that cannot be cancelled; the body text is chosen
     * after show(), so it is set on a dialog that is already visible.
     */
    fun phonePromptDialog(context: Activity) {
        val dialog = CustomDialog(context, R.layout.dialog_phone_prompt)
        // The field is overwritten on every call, so showing a second prompt leaves the first one
        // referenced only by its own listener.
        phonePromptDialog = dialog
        phonePromptDialog!!.setGravity(Gravity.CENTER)
        phonePromptDialog!!.setCancelable(false)
        phonePromptDialog!!.show()

        // Order decides the message: if phone state is granted but location is not, the location
        // text is shown even when call permissions are also missing, and the body is empty when
        // all three checks pass.
        val promptContent =
            if (!PermissionsHelper.isHasPhoneStatePermission(context)) {
                "        使用电话功能需要打开读取设备信息权限。"
            } else if (!PermissionsHelper.isHasLocatinPermission(context)) {
                "        根据公安部关于打击骚扰电话和诈骗电话的要求,用户使用电话服务必须开启手机定位功能。"
            } else if (!PermissionsHelper.isHasCallPermission(context)) {
                "        使用电话功能需要打开电话、通讯录等权限,仅在拨打电话时使用,请先打开权限。"
            } else {
                ""
            }

        phonePromptDialog?.setText(R.id.phonePromptContent, promptContent)
        // The listener dismisses the captured local dialog rather than the field, so it always
        // closes the dialog it belongs to, even after a later call has replaced the field.
        phonePromptDialog!!.setOnItemClickListener(
            R.id.phonePromptConfirm,
            View.OnClickListener {
                dialog.dismiss()
                // The field is cleared only if it still points at this dialog, so a newer prompt
                // shown in the meantime stays referenced.
                if (phonePromptDialog === dialog) phonePromptDialog = null
            }
        )
    }
}
