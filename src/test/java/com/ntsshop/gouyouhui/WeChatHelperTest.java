package com.ntsshop.gouyouhui;

import static com.ntsshop.gouyouhui.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bralevo.activity.MyCouponActivity;
import com.utils.WeChatHelper;
import com.utils.WeChatShareBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class WeChatHelperTest {
    private static final String NOT_INSTALLED = "无法跳转到微信，请检查您是否安装了微信！";
    private final WeChatHelper helper = WeChatHelper.Companion.getInstance();
    /**
     * Arrays.asList is fixed-size, so bean() hands the helper its own ArrayList copy, which the
     * helper may change without touching this list.
     */
    private final List<String> images = Arrays.asList(ShopBackend.HOST + "/img/a.png", ShopBackend.HOST + "/img/b.png");
    @Rule
    public final Backend backend = new Backend();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(MyCouponActivity.class);
    }

    /**
     * The host's media provider as an app that targets SDK 28 finds it: it takes new images by
     * their file path (_data), which Robolectric's, written for newer targets, refuses.
     */
    public static class LegacyMediaProvider extends ContentProvider {
        /**
         * Counts inserts so that each gets its own id: the first insert returns uri/1, the second
         * uri/2.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only insert is used by the flows under test; the other operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private WeChatShareBean bean() {
        return new WeChatShareBean("标题", ShopBackend.HOST + "/img/share.png", "http://tk.shop.example/", "描述", new ArrayList<>(images));
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        // A PackageInfo with only the package name is enough for the shadow package manager to
        // report the package as installed.
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    private static void assertOpensWeChat(Intent intent, String screen) {
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals(screen, intent.getComponent().getClassName());
    }

    @Test
    public void shareDialogRoutesEachChoiceByShareType() {
        // The "text" type hides the face share layout; tapping the chat entry closes the dialog
        // and toasts, since nothing is installed.
        helper.shareDialog(activity, "text", bean());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.faceShareLayout).getVisibility());
        dialog.findViewById(R.id.shareWeChatLayout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());

        helper.shareDialog(activity, "system", bean());
        ShadowDialog.getLatestDialog().findViewById(R.id.shareFriendsLayout).performClick();
        // For the "system" type, the friends entry opens a prompt whose cancel button reads
        // "保存图片".
        assertEquals("保存图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_cancel)).getText().toString());

        helper.shareDialog(activity, "image", bean());
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shareCancelLayout).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutWeChatTextShareToastsAndImageShareAndLoginDoNothing() {
        helper.weChatShareImage(activity, 1, bean());
        helper.weChatLogin(activity);
        // Without the package, image share and login show no toast; text share is the one that
        // toasts.
        assertEquals(0, ShadowToast.shownToastCount());
        helper.weChatShareText(activity, 1, bean());
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyTextCopiesOrToastsAFailureAndCopyShareOffersWeChat() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying an empty text toasts a failure instead of copying.
        helper.copyText(activity, "");
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
        helper.copyText(activity, "好物推荐");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好物推荐", clipboard.getText().toString());

        installWeChat();
        helper.copyShare(activity, "分享文案");
        assertEquals("分享文案", clipboard.getText().toString());
        // copyShare copies the text first, then offers a prompt whose confirm starts the chat
        // app's launcher screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.promptConfirm).performClick();
        assertOpensWeChat(shadowOf(activity).getNextStartedActivity(), "com.tencent.mm.ui.LauncherUI");
    }

    @Test
    public void localShareOpensTheSystemChooserWithTheText() {
        helper.localShare(activity, "推荐文案");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the text is read from the inner
        // intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("推荐文案", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imagesToWeChatNeedWeChatAndImagesThenDownloadAndShareThem() throws Exception {
        helper.shareCommodityImagesToWeChat(activity, images);
        // Installation is checked before the image list, so an empty list only reaches its own
        // toast after installWeChat.
        assertEquals("您还没有安装微信!", ShadowToast.getTextOfLatestToast());
        installWeChat();
        helper.shareCommodityImagesToWeChat(activity, new ArrayList<>());
        assertEquals("您还没有选择图片!", ShadowToast.getTextOfLatestToast());

        // Registered under MediaStore.AUTHORITY, so the helper's gallery inserts reach this
        // provider.
        Robolectric.buildContentProvider(LegacyMediaProvider.class).create(MediaStore.AUTHORITY);
        helper.shareCommodityImagesToWeChat(activity, images);
        Intent[] started = new Intent[1];
        // A lambda can only assign through an effectively final reference, hence the one-element
        // array that captures the started intent.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertOpensWeChat(share, "com.tencent.mm.ui.tools.ShareImgUI");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Two images give two URIs and two cached files named with the iv_share_ prefix.
        assertEquals(2, activity.getExternalCacheDir().list((dir, name) -> name.startsWith("iv_share_")).length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesToMomentsSavesThemToTheGalleryThenOpensWeChat() throws Exception {
        helper.shareCommodityImagesToFriends(activity, images);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is the "保存图片" button; saving happens in the background and announces each file with
        // a scan broadcast.
        dialog.findViewById(R.id.prompt_cancel).performClick();
        List<Intent> scans = new ArrayList<>();
        waitFor(() -> {
            for (Intent broadcast : shadowOf(activity.getApplication()).getBroadcastIntents()) {
                // The shadow keeps every broadcast, so intents already collected are skipped, and
                // the wait ends at one scan per image.
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction()) && !scans.contains(broadcast)) {
                    scans.add(broadcast);
                }
            }
            return scans.size() == 2;
        });
        for (Intent scan : scans) {
            File saved = new File(scan.getData().getPath());
            // Each saved file sits in a directory named share and is not empty.
            assertEquals("share", saved.getParentFile().getName());
            assertTrue(saved.length() > 0);
        }
        // Confirming after the save starts the chat app's launcher screen.
        dialog.findViewById(R.id.prompt_confirm).performClick();
        assertOpensWeChat(shadowOf(activity).getNextStartedActivity(), "com.tencent.mm.ui.LauncherUI");
    }
}
