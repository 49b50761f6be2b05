/*
 * Calls singleton helpers directly on a MyCouponActivity built for each test: location and
 * permission checks, the phone prompt dialog, image-span labels from CommodityImageHelper, and
 * MainLooper.runOnUiThread. Permissions are granted through the application's Robolectric shadow
 * and build up within a test, so each check also sees every earlier grant. No backend is involved.
 */
package com.ntsshop.gouyouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.TextView;

import com.bralevo.activity.MyCouponActivity;
import com.elvevo.utils.PermissionsHelper;
import com.utils.CommodityImageHelper;
import com.utils.MainLooper;
import com.utils.MyImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity with no permissions
     * granted.
     */
    private final Activity activity = Robolectric.setupActivity(MyCouponActivity.class);
    private final PermissionsHelper permissions = PermissionsHelper.INSTANCE;

    private void grant(String... names) {
        shadowOf(activity.getApplication()).grantPermissions(names);
    }

    @Test
    public void locationServiceIsOnWhenEitherProviderIs() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Both providers off gives false; enabling only the network provider is enough for true.
        assertFalse(permissions.isLocServiceEnable(activity));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(permissions.isLocServiceEnable(activity));
    }

    @Test
    public void permissionChecksNeedEveryPermissionOfTheirGroup() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone is not enough; the check needs coarse location as well.
        assertFalse(permissions.isHasLocatinPermissions(activity));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(permissions.isHasLocatinPermissions(activity));
        assertFalse(permissions.isHasPermission(activity));
        // The phone check needs all six of these, including READ_PHONE_STATE, which no earlier
        // line granted.
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        assertTrue(permissions.isHasPermission(activity));
    }

    private String phonePrompt() {
        permissions.phonePromptDialog(activity);
        // Each call shows a new dialog, and the text is trimmed before comparing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.phonePromptContent)).getText().toString().trim();
    }

    @Test
    public void phonePromptNamesTheFirstMissingGroup() {
        // The prompt names the first missing group in a fixed order: device info, then location,
        // then phone and contacts; once all are granted the text is empty.
        assertEquals("使用电话功能需要打开读取设备信息权限。", phonePrompt());
        grant(Manifest.permission.READ_PHONE_STATE);
        assertTrue(phonePrompt().startsWith("根据公安部"));
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(phonePrompt().startsWith("使用电话功能需要打开电话、通讯录等权限"));
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        assertEquals("", phonePrompt());
        ShadowDialog.getLatestDialog().findViewById(R.id.phonePromptConfirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Confirming the latest dialog does not close the earlier ones; the first shown dialog
        // stays open until its own confirm is tapped.
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        first.findViewById(R.id.phonePromptConfirm).performClick();
        assertFalse(first.isShowing());
    }

    private static void assertLabel(int image, String text, SpannableString label) {
        assertEquals(text, label.toString());
        // The label text starts with two spaces, and a single image span covers only the first of
        // them.
        MyImageSpan[] spans = label.getSpans(0, 1, MyImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, label.getSpanStart(spans[0]));
        assertEquals(1, label.getSpanEnd(spans[0]));
        assertEquals(image, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void labelsPutThePlatformsImageBeforeTheText() {
        CommodityImageHelper labels = CommodityImageHelper.INSTANCE;
        assertLabel(R.mipmap.goods_tianmao, "  连衣裙", labels.setCommodityLeftImage(activity, "1", "连衣裙"));
        assertLabel(R.mipmap.goods_mogujie, "  连衣裙", labels.setCommodityLeftImage(activity, "4", "连衣裙"));
        // A code with no image of its own, such as "9" here or "" below, falls back to the taobao
        // image of that set.
        assertLabel(R.mipmap.goods_taobao, "  连衣裙", labels.setCommodityLeftImage(activity, "9", "连衣裙"));
        assertLabel(R.mipmap.commodity_pinduoduo, "  耳机", labels.setCommodityLeftBGImage(activity, "3", "耳机"));
        assertLabel(R.mipmap.commodity_taobao, "  耳机", labels.setCommodityLeftBGImage(activity, "", "耳机"));
        assertLabel(R.mipmap.free_mail, "  包邮", labels.setCommodityFreeMailImage(activity, "包邮"));
    }

    @Test
    public void runOnUiThreadRunsAtOnceOnTheMainThreadAndPostsFromOthers() throws Exception {
        List<Thread> ran = new ArrayList<>();
        Function0<Unit> record = () -> {
            ran.add(Thread.currentThread());
            return Unit.INSTANCE;
        };
        // The test runs on the main looper's thread, so the call runs the block at once.
        MainLooper.Companion.runOnUiThread(record);
        assertEquals(1, ran.size());
        Thread worker = new Thread(() -> MainLooper.Companion.runOnUiThread(record));
        worker.start();
        worker.join();
        // From a worker thread the block is only posted, so nothing has run until the main looper
        // idles, and it then runs on the main thread.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size());
        assertEquals(Looper.getMainLooper().getThread(), ran.get(1));
    }
}
