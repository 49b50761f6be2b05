package com.ntsshop.gouyouhui;

import static com.ntsshop.gouyouhui.Backend.settle;
import static com.ntsshop.gouyouhui.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralavik.activity.ClassificationListActivity;
import com.bralavik.activity.CommodityDetailActivity;
import com.bralavik.bean.NewResultBean;
import com.bralevo.lib.refreshview.XRefreshView;
import com.bralevo.wongxd.common.Sort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class ClassificationListActivityTest {
    @Rule
    public final Backend backend = new Backend();
    private ClassificationListActivity activity;
    private TabLayout tabs;
    private ListAdapter items;

    /** Starts the screen as the launcher does, with extras, and waits until its tabs and a page of items are shown. */
    private void open(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationListActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity = Robolectric.buildActivity(ClassificationListActivity.class, intent).setup().get();
        tabs = activity.findViewById(R.id.classification_list_tab_layout);
        items = ((GridView) activity.findViewById(R.id.commodity_list_items)).getAdapter();
        settle();
    }

    /** Waits until every request sent so far has its reply shown. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((NewResultBean.ItemBean) items.getItem(i)).getTitle());
        }
        return titles;
    }

    private List<Double> prices() {
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            prices.add(Double.valueOf(((NewResultBean.ItemBean) items.getItem(i)).getOld_price()));
        }
        return prices;
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A finger drag over the list, dy pixels down (up when negative), then the replies. */
    private void drag(float dy) throws Exception {
        XRefreshView refresh = activity.findViewById(R.id.commodity_list_refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        settle();
    }

    private void scrollToBottom() throws Exception {
        waitFor(() -> true);
        ScrollView scroll = (ScrollView) ((XRefreshView) activity.findViewById(R.id.commodity_list_refresh)).getChildAt(0);
        scroll.scrollTo(0, 100000);
    }

    @Test
    public void openFillsTabsAndGridWithTheIntentsFilters() throws Exception {
        open("keywords", "连衣裙", "tag", "hot", "from", "home");
        assertEquals(3, tabs.getTabCount());
        assertEquals("女装", tabs.getTabAt(0).getText());
        assertEquals("数码", tabs.getTabAt(1).getText());
        assertEquals(8, items.getCount());
        for (String title : titles()) {
            assertTrue(title, title.startsWith("连衣裙"));
        }
        NewResultBean.ItemBean first = (NewResultBean.ItemBean) items.getItem(0);
        View view = items.getView(0, null, null);
        assertEquals(first.getTitle(), text(view, R.id.goods_title));
        String[] labels = {"淘宝价", "天猫价", "京东价", "拼多多价"};
        assertEquals(labels[first.getItem_type()] + " ￥" + first.getOld_price(), text(view, R.id.goods_newprice));
        assertEquals(first.getSales() + "人已买", text(view, R.id.goods_number));
        assertEquals("￥" + first.getCoupon_price(), text(view, R.id.goods_coupons));
        assertEquals("可抵扣￥" + first.getCoupon_price(), text(view, R.id.goods_coupons_price));
    }

    @Test
    public void pickingATabReloadsItsCategory() throws Exception {
        open();
        tabs.getTabAt(1).select();
        settle();
        assertEquals(6, items.getCount());
        for (String title : titles()) {
            assertTrue(title, title.matches("(耳机|充电宝|数据线).*"));
        }
    }

    @Test
    public void theFirstTabsCidReplacesTheIntents() throws Exception {
        open("cid", "2");
        assertEquals(10, items.getCount());
        assertTrue(titles().get(0), titles().get(0).matches("(连衣裙|T恤|半身裙).*"));
    }

    @Test
    public void sortOrdersByTheChosenFieldAndPriceFlips() throws Exception {
        open();
        Sort sort = activity.findViewById(R.id.sort);
        sort.getChildAt(2).performClick();
        settle();
        List<Double> ascending = prices();
        for (int i = 1; i < ascending.size(); i++) {
            assertTrue(ascending.toString(), ascending.get(i - 1) <= ascending.get(i));
        }
        sort.getChildAt(2).performClick();
        settle();
        List<Double> descending = prices();
        for (int i = 1; i < descending.size(); i++) {
            assertTrue(descending.toString(), descending.get(i - 1) >= descending.get(i));
        }
        sort.getChildAt(1).performClick();
        settle();
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < items.getCount(); i++) {
            int sales = Integer.parseInt(((NewResultBean.ItemBean) items.getItem(i)).getSales());
            assertTrue(sales <= previous);
            previous = sales;
        }
    }

    @Test
    public void searchReloadsWithTheKeywordsAndAnEmptyBoxOnlyToasts() throws Exception {
        open();
        EditText search = activity.findViewById(R.id.commodity_list_search_input);
        // Robolectric's activity reports the focus that the test gives it.
        shadowOf(activity).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词搜索", ShadowToast.getTextOfLatestToast());
        search.setText("T恤");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(9, items.getCount());
        for (String title : titles()) {
            assertTrue(title, title.startsWith("T恤"));
        }
    }

    @Test
    public void loadMoreAppendsPagesUntilOneIsEmptyAndPullDownReloadsPageOne() throws Exception {
        open();
        List<String> firstPage = titles();
        scrollToBottom();
        drag(-200);
        assertEquals(20, items.getCount());
        assertEquals(firstPage, titles().subList(0, 10));
        scrollToBottom();
        drag(-200);
        assertEquals(25, items.getCount());
        scrollToBottom();
        drag(-200);
        assertEquals(25, items.getCount());
        int sent = backend.server.requests.size();
        scrollToBottom();
        drag(-200);
        assertEquals("load-more is off after an empty page", sent, backend.server.requests.size());
        ((ScrollView) ((XRefreshView) activity.findViewById(R.id.commodity_list_refresh)).getChildAt(0)).scrollTo(0, 0);
        drag(200);
        assertEquals(firstPage, titles());
    }

    @Test
    public void tappingAnItemOpensItsDetail() throws Exception {
        open();
        GridView grid = activity.findViewById(R.id.commodity_list_items);
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((NewResultBean.ItemBean) items.getItem(1)).getItem_id(), started.getStringExtra("item_id"));
        Robolectric.buildActivity(CommodityDetailActivity.class, started).setup();
    }

    @Test
    public void theTopLeftLayoutClosesTheScreen() throws Exception {
        open();
        activity.findViewById(R.id.left_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anErrorReplyToastsItsMsg() throws Exception {
        open("cid", "99");
        assertTrue(ShadowToast.showedToast("分类不存在"));
        assertFalse(ShadowToast.showedToast("ok"));
    }
}
