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
import java.util.function.Function;

import backend.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class ClassificationListActivityTest {
    /**
     * The rule gives each test its own server from ShopBackend.start() and stops it afterwards, so
     * backend.server.requests holds only that test's traffic.
     */
    @Rule
    public final Backend backend = new Backend();
    private ClassificationListActivity activity;
    private TabLayout tabs;
    /**
     * Taken once in open and read by every helper; later assertions expect it to show the items of
     * each reload.
     */
    private ListAdapter items;

    /** Starts the screen as the launcher does, with extras, and waits until its tabs and a page of items are shown. */
    private void open(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassificationListActivity.class);
        // Extras come as key, value pairs in order, so ("cid", "2") puts cid=2; an odd count
        // throws ArrayIndexOutOfBoundsException at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, which lets the screen send its first requests;
        // the views are looked up before settle waits for their replies.
        activity = Robolectric.buildActivity(ClassificationListActivity.class, intent).setup().get();
        tabs = activity.findViewById(R.id.classification_list_tab_layout);
        items = ((GridView) activity.findViewById(R.id.commodity_list_items)).getAdapter();
        settle();
    }

    /** Waits until every request sent so far has its reply shown. */
    private List<String> values(Function<NewResultBean.ItemBean, String> field) {
        // Walks adapter positions 0 to getCount() - 1 and maps each item through field; an empty
        // grid gives an empty list.
        List<String> values = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            values.add(field.apply((NewResultBean.ItemBean) items.getItem(i)));
        }
        return values;
    }

    private List<String> titles() {
        return values(NewResultBean.ItemBean::getTitle);
    }

    private void assertTitles(String pattern) {
        // String.matches must match the whole title, hence the trailing .* in the patterns. An
        // empty grid passes, so tests pair this with a count check; the failure message is the
        // offending title.
        for (String title : titles()) {
            assertTrue(title, title.matches(pattern));
        }
    }

    /** Each item's field compared with the one before it has the sign of order (1 ascending, -1 descending) or is 0. */
    private void assertSorted(Function<NewResultBean.ItemBean, String> field, int order) {
        List<String> values = values(field);
        for (int i = 1; i < values.size(); i++) {
            // Values are parsed as doubles so that "9.9" sorts below "10". With order 1 and
            // neighbours 10 then 9.9, 1 * compare(9.9, 10) = -1 fails; equal neighbours give 0 and
            // pass in either order; a non-numeric field throws NumberFormatException.
            assertTrue(values.toString(), order * Double.compare(Double.parseDouble(values.get(i)),
                    Double.parseDouble(values.get(i - 1))) >= 0);
        }
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * A finger drag over the list, dy pixels down (up when negative), from the end of the list it
     * pulls away from, then the replies.
     */
    private void pull(float dy) throws Exception {
        XRefreshView refresh = activity.findViewById(R.id.commodity_list_refresh);
        // The condition is true at once, so this only idles the main looper a single time, letting
        // pending layout and posts run before the gesture.
        waitFor(() -> true);
        // An upward drag starts with the list scrolled to a far offset, so it pulls away from the
        // bottom as load-more; a downward drag starts from the top, as refresh.
        refresh.getChildAt(0).scrollTo(0, dy < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x 100 over 100 ms; with dy -200 the finger goes from y 300 to y
        // 100.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        settle();
    }

    @Test
    public void openFillsTabsAndGridWithTheIntentsFilters() throws Exception {
        // The extras filter the items, while the assertions show the three tabs come from the
        // backend's categories rather than from the extras.
        open("keywords", "连衣裙", "tag", "hot", "from", "home");
        assertEquals(3, tabs.getTabCount());
        assertEquals("女装", tabs.getTabAt(0).getText());
        assertEquals("数码", tabs.getTabAt(1).getText());
        assertEquals(8, items.getCount());
        assertTitles("连衣裙.*");
        NewResultBean.ItemBean first = (NewResultBean.ItemBean) items.getItem(0);
        View view = items.getView(0, null, null);
        assertEquals(first.getTitle(), text(view, R.id.goods_title));
        String[] labels = {"淘宝价", "天猫价", "京东价", "拼多多价"};
        // item_type indexes the labels, so types 0 to 3 pick a prefix that goes before a space,
        // the yuan sign and old_price; any other type would throw here.
        assertEquals(labels[first.getItem_type()] + " ￥" + first.getOld_price(), text(view, R.id.goods_newprice));
        assertEquals(first.getSales() + "人已买", text(view, R.id.goods_number));
        assertEquals("￥" + first.getCoupon_price(), text(view, R.id.goods_coupons));
        assertEquals("可抵扣￥" + first.getCoupon_price(), text(view, R.id.goods_coupons_price));
    }

    @Test
    public void pickingATabReloadsItsCategory() throws Exception {
        open();
        // Selecting a tab sends a request for that category, so settle must run before the grid is
        // counted.
        tabs.getTabAt(1).select();
        settle();
        assertEquals(6, items.getCount());
        assertTitles("(耳机|充电宝|数据线).*");
    }

    @Test
    public void theIntentsCidSelectsItsTab() throws Exception {
        open("cid", "2");
        // cid 2 ends up on tab position 1, the same tab and six items that
        // pickingATabReloadsItsCategory reaches by a tap.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(6, items.getCount());
        assertTitles("(耳机|充电宝|数据线).*");
    }

    @Test
    public void sortOrdersByTheChosenFieldAndPriceFlips() throws Exception {
        open();
        Sort sort = activity.findViewById(R.id.sort);
        // The third sort child orders by price, ascending on the first click and descending on the
        // second; the second child orders by sales, descending.
        sort.getChildAt(2).performClick();
        settle();
        assertSorted(NewResultBean.ItemBean::getOld_price, 1);
        sort.getChildAt(2).performClick();
        settle();
        assertSorted(NewResultBean.ItemBean::getOld_price, -1);
        sort.getChildAt(1).performClick();
        settle();
        assertSorted(NewResultBean.ItemBean::getSales, -1);
    }

    @Test
    public void searchReloadsWithTheKeywordsAndAnEmptyBoxOnlyToasts() throws Exception {
        open();
        EditText search = activity.findViewById(R.id.commodity_list_search_input);
        // Robolectric's activity reports the focus that the test gives it.
        shadowOf(activity).setCurrentFocus(search);
        // With the box empty no request is sent, so the toast can be read without settling.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词搜索", ShadowToast.getTextOfLatestToast());
        search.setText("T恤");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(9, items.getCount());
        assertTitles("T恤.*");
    }

    @Test
    public void loadMoreAppendsPagesUntilOneIsEmptyAndPullDownReloadsPageOne() throws Exception {
        open();
        List<String> firstPage = titles();
        // Pages hold up to 10 items: the first load-more appends 10 (20 in all), the next appends
        // 5 (25), and the one after gets an empty page, leaving 25.
        pull(-200);
        assertEquals(20, items.getCount());
        assertEquals(firstPage, titles().subList(0, 10));
        pull(-200);
        assertEquals(25, items.getCount());
        pull(-200);
        assertEquals(25, items.getCount());
        // Counting requests before the next pull shows that, after an empty page, a pull up sends
        // nothing.
        int sent = backend.server.requests.size();
        pull(-200);
        assertEquals("load-more is off after an empty page", sent, backend.server.requests.size());
        pull(200);
        // A pull down reloads page one and replaces the appended pages, so the titles equal the
        // first page again.
        assertEquals(firstPage, titles());
    }

    @Test
    public void tappingAnItemOpensItsDetail() throws Exception {
        open();
        GridView grid = activity.findViewById(R.id.commodity_list_items);
        // Clicks position 1 with id 1; no view is needed for the click handler to pick the item.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(((NewResultBean.ItemBean) items.getItem(1)).getItem_id(), started.getStringExtra("item_id"));
        // Building the detail screen from the started intent checks that it can start with those
        // extras.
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
        // The backend has no category 99 and answers with an error; its msg is toasted, and no
        // "ok" toast appears.
        open("cid", "99");
        assertTrue(ShadowToast.showedToast("分类不存在"));
        assertFalse(ShadowToast.showedToast("ok"));
    }
}
