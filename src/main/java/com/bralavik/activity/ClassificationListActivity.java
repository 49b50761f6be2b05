/*
 * Shows a grid of goods filtered by category, keyword, tag and sort order, with category tabs and
 * pull-to-refresh paging. onCreate binds the views, registers listeners, then reads the intent
 * extras, sets up the grid adapter and refresh view, and requests the category list that becomes
 * the tabs. The sort bar, a tab selection and the search box each overwrite one filter field and
 * then start a refresh. The refresh callbacks reset or advance pageIndex and call requestData,
 * which posts every filter and fills itemsList, the list shared with the grid adapter.
 */
package com.bralavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baselibrary.karision.com.baselibrary.dao.INetListenner;
import baselibrary.karision.com.baselibrary.http.HttpUtils;
import baselibrary.karision.com.baselibrary.model.HttpResultNew;
import baselibrary.karision.com.baselibrary.model.IBaseModel;

import com.bralevo.activity.BaseActivity;
import com.bralevo.activity.view.MyGridView;
import com.bralevo.lib.BaseApplication;
import com.bralevo.lib.adapter.CommonAdapter;
import com.bralevo.lib.adapter.ViewHolder;
import com.bralevo.lib.refreshview.XRefreshView;
import com.bralevo.wongxd.common.Sort;
import com.ntsshop.gouyouhui.R;
import com.bralavik.bean.GetClassBean;
import com.bralavik.bean.NewResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类列表界面
 */

public class ClassificationListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Filter state that every requestData call reads at call time. initData seeds these from the
     * intent, and later user actions overwrite them before starting a refresh.
     */
    private String getTitle = "";
    private String getKeyWords = "";
    private String getSortField = "";
    private String getSortDirection = "";
    private String getTag = "";
    private String getCid = "";
    private String getFrom="";
    //左上角返回按钮
    private LinearLayout left_layout;
    private TabLayout tabLayout;
    private XRefreshView xRefreshView;
    private EditText search_input;
    private Sort sort;
    private MyGridView itemsView;


    /**
     * Tab positions index into this list, so tabs must be added in the same order as its entries.
     */
    private List<GetClassBean> titleList = new ArrayList<>();

    private CommonAdapter<NewResultBean.ItemBean> itemsAdapter;
    /**
     * Backing list of the grid adapter; it is cleared on refresh and on page-1 results, and
     * appended for later pages. Item clicks read it by position.
     */
    private List<NewResultBean.ItemBean> itemsList = new ArrayList<>();

    /**
     * Page number, starting at 1; requestData sends it, and the response handler reads it again to
     * decide whether to replace or append.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification_list);

        // Order matters: listeners and initData use the views found by initView, and initData
        // needs the adapter and refresh view ready before the first request.
        initView();
        setListener();
        initData();

    }

    private void initView() {
        left_layout = (LinearLayout) findView(R.id.left_layout);
        tabLayout = (TabLayout) findView(R.id.classification_list_tab_layout);
        xRefreshView = (XRefreshView) findView(R.id.commodity_list_refresh);
        sort = (Sort) findView(R.id.sort);
        search_input = (EditText) findView(R.id.commodity_list_search_input);
        itemsView = (MyGridView) findView(R.id.commodity_list_items);

    }

    private void setListener() {
        left_layout.setOnClickListener(this);
        // A sort change keeps only the new field and direction; the reload comes from starting a
        // refresh.
        sort.setLis(new Sort.Callback() {
            @Override
            public void onCall(String field, String direction) {
                getSortField = field;
                getSortDirection = direction;
                if (xRefreshView != null) {
                    xRefreshView.startRefresh();
                }
            }
        });
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; any other action
                // returns false so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;

            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab position to a category id in titleList, which is correct only while
                // tabs and titleList share the same order.
                getCid = titleList.get(tab.getPosition()).getCid();
                if (xRefreshView != null) {
                    xRefreshView.startRefresh();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back layout is the only view registered with this click listener.
        if (view == left_layout) {
            finish();
        }
    }

    private void initData() {
        // Keywords, tag, cid and from stay "" when their extra is missing or empty, so requestData
        // sends empty strings instead of null; title is taken as is.
        getTitle = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
            getKeyWords = getIntent().getStringExtra("keywords");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("tag"))) {
            getTag = getIntent().getStringExtra("tag");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("cid"))) {
            getCid = getIntent().getStringExtra("cid");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            getFrom = getIntent().getStringExtra("from");
        }


        // The adapter must exist before initRefresh, because onRefresh notifies it.
        initItemsAdapter();
        initRefresh();
        requestGetClass();
    }

    private void doSearch() {
        //隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) search_input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before checking the input, so it closes even when the search is
        // rejected.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Empty input only shows a toast and keeps the previous keyword; clearing the box does not
        // clear getKeyWords.
        if (TextUtils.isEmpty(search_input.getText())) {
            Toast.makeText(context, "请输入关键词搜索", Toast.LENGTH_SHORT).show();
        } else {
            getKeyWords = search_input.getText().toString();

            if (xRefreshView != null) {
                xRefreshView.startRefresh();
            }
        }


    }

    /**
     * 获取所有分类
     */
    private void requestGetClass() {

        // On the first call titleList is still empty, so no tab is added, but addTabLayoutData
        // still starts a refresh; goods therefore load with the intent filters without waiting for
        // the categories.
        addTabLayoutData(titleList);


        HttpUtils.post(BaseApplication.appContext.getString(R.string.diy4)
                , BaseApplication.appContext.getString(R.string.diy5)
                , BaseApplication.appContext.getString(R.string.tk_url) + "api/classv2"
                , null, this, GetClassBean.class
                , new INetListenner() {
                    @Override
                    public void onResult(IBaseModel iBaseModel) {
                        if (iBaseModel instanceof HttpResultNew) {
                            HttpResultNew hrn = ((HttpResultNew) iBaseModel);
                            // Both a what of 1 and an errcode of 200 are needed; otherwise
                            // titleList and the tabs are left unchanged.
                            if (hrn.what == 1) {
                                if (hrn.getErrcode() == 200) {
                                    titleList.clear();
                                    // On success titleList is cleared first, so an empty or null
                                    // data list leaves it empty and adds no tabs; the cast relies
                                    // on this request yielding a list of GetClassBean.
                                    if (hrn.getData() != null && ((List<GetClassBean>) hrn.getData()).size() > 0) {
                                        titleList.addAll(((List<GetClassBean>) hrn.getData()));
                                        addTabLayoutData(titleList);
                                    }
                                }
                            }
                        }
                    }
                }, 1, true);
    }

    /**
     * Appends tabs without removing existing ones, and always ends by starting a refresh, even for
     * an empty list. With a cid from the intent its tab is the one selected, else the first tab.
     */
    private void addTabLayoutData(List<GetClassBean> list) {
        // Read once so every tab is compared against the same cid. Example: with cid empty, only a
        // tab added while the layout has zero tabs is selected, so if tabs already exist none of
        // the new ones is; with cid "12", the tab whose cid equals "12" is selected.
        String cid = getCid;
        for (int i = 0; i < list.size(); i++) {

            tabLayout.addTab(tabLayout.newTab().setText(list.get(i).getClass_name()),
                    TextUtils.isEmpty(cid) ? tabLayout.getTabCount() == 0 : cid.equals(list.get(i).getCid()));
        }

        if (xRefreshView != null) {
            xRefreshView.startRefresh();
        }
    }

    private void initRefresh() {
        // Load-more starts off and is enabled only after a response carries items; auto refresh is
        // off because the first load comes from addTabLayoutData.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

                // The grid is emptied right away, so old results disappear while the page-1
                // request is pending.
                itemsList.clear();
                itemsAdapter.notifyDataSetChanged();

                pageIndex = 1;
                requestData(getKeyWords, getTag, getSortField, getSortDirection, getCid);
            }

            @Override
            public void onLoadMore(boolean b) {
                // The page is advanced before the request and is not rolled back if the request
                // fails.
                pageIndex++;
                requestData(getKeyWords, getTag, getSortField, getSortDirection, getCid);
            }

            @Override
            public void onRelease(float v) {

            }

            @Override
            public void onHeaderMove(double v, int i) {

            }
        });
    }

    private void initItemsAdapter() {
        // The four-argument convert does all binding; the two-argument one is left empty.
        itemsAdapter = new CommonAdapter<NewResultBean.ItemBean>(context, itemsList, R.layout.item_goods, true) {
            @Override
            public void convert(ViewHolder h, NewResultBean.ItemBean d, int p) {
                super.convert(h, d, p);

                h.setImageResource(ClassificationListActivity.this.context, R.id.goods_image, d.getMaster_image());
                h.setText(R.id.goods_title,d.getTitle());

                // Types 0 to 3 each pick a shop icon and price label; any other value keeps these
                // type-0 defaults.
                int imageRes = R.drawable.shop_tao;
                String priceText = "淘宝价";
                if (0 == d.getItem_type()) {
                    imageRes = R.drawable.shop_tao;
                    priceText = "淘宝价";
                } else if (1 == d.getItem_type()) {
                    imageRes = R.drawable.shop_cat;
                    priceText = "天猫价";
                } else if (2 == d.getItem_type()) {
                    imageRes = R.drawable.shop_jd;
                    priceText = "京东价";
                } else if (3 == d.getItem_type()) {
                    imageRes = R.drawable.shop_pdd;
                    priceText = "拼多多价";
                }
                h.setImageResource(R.id.iv_type, imageRes);
                ((TextView) h.getView(R.id.goods_newprice)).setText(Html.fromHtml(priceText + "<font color=#FF1C2C> ￥" + d.getOld_price() + "</font>"));

                // The coupon value appears twice, once as the coupon badge and once as the
                // deduction text.
                h.setText(R.id.goods_number, d.getSales() + "人已买");
                h.setText(R.id.goods_coupons, "￥" + d.getCoupon_price());
                h.setText(R.id.goods_coupons_price, "可抵扣￥" + d.getCoupon_price());
            }

            @Override
            public void convert(ViewHolder h, NewResultBean.ItemBean d) {

            }
        };
        itemsView.setAdapter(itemsAdapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes itemsList directly, which relies on the adapter
                // showing that same list.
                Intent intent = new Intent(context, CommodityDetailActivity.class);
                intent.putExtra("item_id", itemsList.get(position).getItem_id());
                startActivity(intent);
            }
        });

    }

    /**
     * All filters are sent even when empty; page goes as a string and pagesize as the integer 10.
     */
    private void requestData(String q, String tag, String sort_field, String sort_direction, String cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("q", q);
        params.put("sort_field", sort_field);
        params.put("sort_direction", sort_direction);
        params.put("cid", cid);
        params.put("pagesize", 10);
        params.put("page", String.valueOf(pageIndex));
        params.put("tag", tag);

        HttpUtils.post(BaseApplication.appContext.getString(R.string.diy4)
                , BaseApplication.appContext.getString(R.string.diy5)
                , BaseApplication.appContext.getString(R.string.tk_url) + "api/items"
                , params, this, NewResultBean.class, new INetListenner() {
            @Override
            public void onResult(IBaseModel iBaseModel) {
                // Stops the refresh indicator first, for every response including failures and
                // non-HttpResultNew results.
                xRefreshView.completeRefresh();
                if (iBaseModel instanceof HttpResultNew) {
                    HttpResultNew hrn = ((HttpResultNew) iBaseModel);
                    if (hrn.what == 1) {
                        if (hrn.getErrcode() == 200) {
                            if (hrn.getData() != null) {
                                NewResultBean nrb = ((NewResultBean) hrn.getData());

                                // Page 1 replaces the list, and later pages append to it.
                                if (pageIndex == 1) {
                                    itemsList.clear();
                                }


                                // Only a null item list disables load-more; an empty list still
                                // enables it, so pulling again requests the next page.
                                if (nrb.getItem() != null) {
                                    itemsList.addAll(nrb.getItem());
                                    xRefreshView.setPullLoadEnable(true);
                                } else {
                                    xRefreshView.setPullLoadEnable(false);
                                }
                                itemsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A server error shows its message only when what is 1; any other what
                            // value fails silently.
                            String msg = hrn.getMsg();
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        }, 1, true);
    }


}
