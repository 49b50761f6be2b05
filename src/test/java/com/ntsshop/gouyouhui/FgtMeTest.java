package com.ntsshop.gouyouhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.wongxd.AtyContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class FgtMeTest {
    @Rule
    public final Backend backend = new Backend();
    private Activity activity;

    private void signIn(String account, String password) {
        // commit() writes synchronously, so the values are in place before the activity starts or
        // the next tap sends them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("account", account).putString("password", password).commit();
    }

    /** Starts the container as the launcher does, signed in, and lets the refresh and the redraw 1.5 s later happen. */
    private void open(String account, String password) throws Exception {
        signIn(account, password);
        activity = Robolectric.setupActivity(AtyContainer.class);
        redraw();
    }

    private void redraw() throws Exception {
        Backend.settle();
        // The first settle handles the immediate replies; idleFor runs tasks delayed up to 1500
        // ms; the second settle handles requests that the delayed work sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Backend.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, or
        // returns null when there is none, so each click consumes its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void showsTheUsersFiguresAfterTheRefreshThenPostsShareInit() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        assertEquals("账户：13800000001", text(R.id.tv_account));
        assertEquals("话费余额：12.50元", text(R.id.tv_money));
        assertEquals("购物余额：3.00元", text(R.id.tv_gouwu_yue));
        assertEquals("金币：500", text(R.id.goldText));
        // share/init being the last request shows it is sent after the refresh has completed.
        assertEquals("/share/init", backend.server.requests.get(backend.server.requests.size() - 1));
    }

    @Test
    public void aWrongPasswordLeavesTheFiguresEmpty() throws Exception {
        open(ShopBackend.USER, "wrong");
        // With a failed sign-in, the money line keeps its label and unit with no figure between
        // them, and the gold count shows 0.
        assertEquals("话费余额：元", text(R.id.tv_money));
        assertEquals("金币：0", text(R.id.goldText));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        // Pairs of entry view id and the title of the screen it opens; two different entries both
        // lead to "我的卡券".
        Object[][] entries = {{R.id.tv_setting, "设置"}, {R.id.rl_info, "个人信息"}, {R.id.ll_wodeshoucang, "我的收藏"},
                {R.id.ll_liulanjilu, "浏览记录"}, {R.id.ll_charge_center, "充值中心"}, {R.id.ll_my_card, "我的卡券"},
                {R.id.ll_youhuiquan, "我的卡券"}, {R.id.ll_wodedingdan, "我的订单"}, {R.id.ll_admin_login, "管理员登录"},
                {R.id.ll_feedback, "意见反馈"}, {R.id.goldShopLayout, "金币商城"}};
        for (Object[] entry : entries) {
            Activity screen = start(click((Integer) entry[0]));
            ViewGroup content = screen.findViewById(android.R.id.content);
            // Each target screen's first content child is a TextView that holds its title.
            assertEquals(entry[1], ((TextView) content.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void recommendFriendsSharesTheSpreadImageToastsErrorsAndIgnoresAFastSecondTap() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        // The credentials change after open, so only the tap's request carries the wrong password.
        signIn(ShopBackend.USER, "wrong");
        click(R.id.ll_tuijianhaoyou);
        Backend.settle();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Two seconds pass first so that the next tap is not dropped as a fast repeat of the
        // failed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn(ShopBackend.USER, ShopBackend.PASSWORD);
        click(R.id.ll_tuijianhaoyou);
        click(R.id.ll_tuijianhaoyou);
        Backend.settle();
        // Two spread requests: one from the failed tap and one from the pair of quick taps, the
        // second of which sent nothing.
        assertEquals(2, backend.server.requests.stream().filter("/share/spread"::equals).count());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.shareWeChatLayout));
    }

    @Test
    public void faqAndAboutOpenTheirPagesInAWebView() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        String[][] pages = {{"常见问题", "index"}, {"关于我们", "aboutme"}};
        int[] ids = {R.id.ll_question, R.id.ll_about};
        for (int i = 0; i < ids.length; i++) {
            Activity page = start(click(ids[i]));
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.web_title)).getText().toString());
            // The page URL is built from the page name, the account 13800000001 and aid 1.
            assertEquals("http://tk.shop.example/sm/" + pages[i][1] + "/u/13800000001/aid/1",
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void customerServiceDialsTheHotline() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        Intent dial = click(R.id.ll_kefu);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    private Dialog convert(String gold) throws Exception {
        activity.findViewById(R.id.goldConvertBalance).performClick();
        // The latest dialog is the one the tap just opened; the amount is typed, confirmed, and
        // redraw then waits for the request and the redrawn figures.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText(gold);
        dialog.findViewById(R.id.prompt_confirm).performClick();
        redraw();
        return dialog;
    }

    @Test
    public void goldConvertsToBalance() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        Dialog dialog = convert("250");
        assertEquals("100金币兑换1元余额话费", ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString());
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // At 100 gold per yuan, 250 gold gives 2.50, so 12.50 becomes 15.00 and the gold goes from
        // 500 to 250.
        assertEquals("话费余额：15.00元", text(R.id.tv_money));
        assertEquals("金币：250", text(R.id.goldText));
    }

    @Test
    public void goldConversionRefusesAnEmptyAmountAndTooMuchGold() throws Exception {
        open(ShopBackend.USER, ShopBackend.PASSWORD);
        convert("");
        assertEquals("请输入兑换数量", ShadowToast.getTextOfLatestToast());
        // 501 is one more than the 500 held, so it is refused and the gold stays at 500.
        convert("501");
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals("金币：500", text(R.id.goldText));
    }

    @Test
    public void goldConversionIsOnlyAPromptWithoutARate() throws Exception {
        open(ShopBackend.USER_NO_CONVERSION, ShopBackend.PASSWORD_NO_CONVERSION);
        activity.findViewById(R.id.goldConvertBalance).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A user with no conversion rate gets a prompt without an input field; confirming only
        // dismisses it, and no conversion request is sent.
        assertNull(prompt.findViewById(R.id.inputText));
        prompt.findViewById(R.id.prompt_confirm).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(0, backend.server.requests.stream().filter("/need8/goldconvertbalance"::equals).count());
    }
}
