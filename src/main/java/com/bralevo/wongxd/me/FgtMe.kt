/*
 * Builds the account page fragment: once the view is created lazily, it wires each menu row to a
 * fragment, an activity, the dialer, a web page or a server request, and fills the header texts
 * from the cached user record. Screen data comes from UserDataCache. onStart asks the cache to
 * refresh, then posts message 1 to mHander, which 1.5 seconds later redraws the texts through
 * setUserInfo and posts share/init. The gold-to-balance flow runs from the goldConvertBalance row,
 * through one of two dialogs, to requestGoldConvertBalance, whose success path repeats the same
 * refresh and delayed redraw. Every request sends the cached account name and password as form
 * parameters.
 */
package com.bralevo.wongxd.me

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.exchangezone.activity.ExchangeZonesActivity
import com.bralevo.activity.MyCouponActivity
import com.bralevo.activity.manager.FeedBackActivity
import com.bralevo.activity.manager.ManagerStoreLoginActivity
import com.bralevo.data.GlobalData
import com.bralevo.data.bean.FxData
import com.bralevo.data.bean.GoldConvertBalanceBean
import com.bralevo.data.bean.SpreadBean
import com.bralevo.data.cache.UserDataCache
import com.bralevo.lib.custom.CustomDialog
import com.bralevo.lib.http.HttpCallBackListener
import com.bralevo.lib.http.HttpRequest
import com.bralevo.lib.http.HttpResult
import com.bralevo.lib.util.AppInfoUtil
import com.bralevo.wongxd.AtyContainer
import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R
import com.bralavik.activity.OrderActivity
import com.utils.FastClickHelper
import com.utils.TaoShopHelper
import com.utils.ToastHelper
import com.utils.WeChatHelper
import com.utils.WeChatShareBean
import me.yokeyword.fragmentation.ISupportFragment

/**
 * start is overridden, so every fragment opened from this page (setting, info, favorites, log,
 * charge) is handed to AtyContainer.startFgt together with the host activity.
 */
class FgtMe : FgtTemp() {
    private var promptDialog: CustomDialog? = null

    /**
     * Each field holds the most recently shown instance of its dialog. The click listeners read
     * the field rather than a captured dialog, so opening a new dialog replaces the reference that
     * an older dialog's buttons would dismiss.
     */
    private var goldConvertBalanceExchangeDialog: CustomDialog? = null
    private var goldConvertBalancePromptDialog: CustomDialog? = null

    override fun start(toFragment: ISupportFragment?) {
        AtyContainer.startFgt(getActivity(), toFragment)
    }

    override fun layoutRes(): Int = R.layout.fgt_me

    /**
     * Every lookup uses view!!, so this must run only after the layout view exists. Most rows are
     * cast to non-null types and would throw if their id were missing from the layout.
     * goldShopLayout and goldConvertBalance are cast as nullable and are simply left without a
     * listener when absent.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        (view!!.findViewById<View>(R.id.tv_setting) as TextView).setOnClickListener {
            start(FgtSetting())
        }

        (view!!.findViewById<View>(R.id.rl_info) as LinearLayout).setOnClickListener {
            start(FgtInfo())
        }

        // Fills the header with whatever the cache holds now; the delayed message posted from
        // onStart redraws it after a refresh.
        setUserInfo()

        (view!!.findViewById<View>(R.id.ll_my_card) as LinearLayout).setOnClickListener {
            val intent = Intent(context, MyCouponActivity::class.java)
            startActivity(intent)
        }

        (view!!.findViewById<View>(R.id.ll_wodedingdan) as LinearLayout).setOnClickListener {
            val intent = Intent(context, OrderActivity::class.java)
            startActivity(intent)
        }


        (view!!.findViewById<View>(R.id.ll_youhuiquan) as LinearLayout).setOnClickListener {
            val intent = Intent(context, MyCouponActivity::class.java)
            startActivity(intent)
        }

        (view!!.findViewById<View>(R.id.ll_wodeshoucang) as LinearLayout).setOnClickListener {
            start(FgtFavorit())
        }

        (view!!.findViewById<View>(R.id.ll_liulanjilu) as LinearLayout).setOnClickListener {
            start(FgtLog())
        }


        (view!!.findViewById<View>(R.id.ll_admin_login) as LinearLayout).setOnClickListener {
            val intent = Intent(context, ManagerStoreLoginActivity::class.java)
            startActivity(intent)
        }


        (view!!.findViewById<View>(R.id.ll_charge_center) as LinearLayout).setOnClickListener {
            start(FgtCharge())
        }

        (view!!.findViewById<View>(R.id.ll_tuijianhaoyou) as LinearLayout).setOnClickListener {
            // FastClickHelper filters repeated taps, so a burst of clicks posts share/spread once
            // rather than several times.
            if (!FastClickHelper.isFastClick(activity))
                requestSpread()
        }

        (view!!.findViewById<View>(R.id.ll_question) as LinearLayout).setOnClickListener {
            // The help page address joins the host, the cached account and the package id, for
            // example host/sm/index/u/<account>/aid/<id>. The about page below uses the same
            // pattern with aboutme.
            val url = GlobalData.getInstance().appInfoUtil.hostUrl +
                    "/sm/index/u/" + UserDataCache.getSingle().account +
                    "/aid/" + AppInfoUtil.getInstance().packageId
            TaoShopHelper.openWebView(activity, "常见问题", url)
        }

        (view!!.findViewById<View>(R.id.ll_feedback) as LinearLayout).setOnClickListener {
            val intent = Intent(context, FeedBackActivity::class.java)
            startActivity(intent)
        }


        (view!!.findViewById<View>(R.id.goldShopLayout) as LinearLayout?)?.let {
            it.setOnClickListener {
                val intent = Intent(context, ExchangeZonesActivity::class.java)
                startActivity(intent)
            }
        }

        (view!!.findViewById<View>(R.id.ll_kefu) as LinearLayout).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the hotline number filled in. Any exception,
            // whether from reading hotcall through the cached user info or from starting the
            // intent, is caught and printed, so the tap then has no visible effect.
            try {
                val phone = UserDataCache.getSingle().userInfo.app.hotcall
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        (view!!.findViewById<View>(R.id.ll_about) as LinearLayout).setOnClickListener {
            val url = GlobalData.getInstance().appInfoUtil.hostUrl +
                    "/sm/aboutme/u/" + UserDataCache.getSingle().account +
                    "/aid/" + AppInfoUtil.getInstance().packageId
            TaoShopHelper.openWebView(activity, "关于我们", url)
        }

        (view!!.findViewById<View>(R.id.goldConvertBalance) as LinearLayout?)?.let {
            it.setOnClickListener {
                UserDataCache.getSingle().refreshData(activity)
                // A positive gold_convert_balance opens the exchange dialog and passes that value
                // for display. Zero or a negative value opens the plain notice dialog instead.
                if (UserDataCache.getSingle().getUserInfo().gold_convert_balance > 0) {
                    goldConvertBalanceExchangeDialog(UserDataCache.getSingle().getUserInfo().gold_convert_balance.toString())
                } else {
                    goldConvertBalancePromptDialog()
                }
            }
        }

    }

    /**
     * Runs each time the fragment starts. Rather than running at once, the redraw is deferred by
     * 1500 ms, which gives the refresh time to land before setUserInfo reads the cache. Any
     * exception is printed so that the page still opens.
     */
    override fun onStart() {
        super.onStart()
        try {
            UserDataCache.getSingle().refreshData(activity)
            mHander.sendEmptyMessageDelayed(1, 1500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Message 1 redraws the user info and requests the share init data
    private val mHander: Handler = object : Handler() {
        // Any what value other than 1 is ignored. Exceptions from the redraw or the request are
        // caught and printed, for example the one view!! throws if the fragment's view is gone
        // when the delayed message arrives.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    try {
                        setUserInfo()
                        requestInit()
                    }catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Each TextView is looked up as optional, so a missing id just leaves that line unset. Each
     * text joins a fixed label with one cached value: the account, balance, exchange_balance or
     * point; the two balances are followed by a currency unit.
     */
    @SuppressLint("SetTextI18n")
    private fun setUserInfo() {
        (view!!.findViewById<View>(R.id.tv_account) as TextView?)?.let {
            it.text = "账户：${UserDataCache.getSingle().getAccount()}"
        }
        (view!!.findViewById<View>(R.id.tv_money) as TextView?)?.let {
            it.text = "话费余额：${UserDataCache.getSingle().getUserInfo().balance}元"
        }
        (view!!.findViewById<View>(R.id.tv_gouwu_yue) as TextView?)?.let {
            it.text = "购物余额：${UserDataCache.getSingle().getUserInfo().exchange_balance}元"
        }
        (view!!.findViewById<View>(R.id.goldText) as TextView?)?.let {
            it.text = "金币：${UserDataCache.getSingle().getUserInfo().point}"
        }
    }

    private fun promptDialog() {
        promptDialog = CustomDialog(context, R.layout.dialog_prompt)
        promptDialog!!.setGravity(Gravity.CENTER)
        promptDialog!!.show()
        promptDialog!!.setOnItemClickListener(R.id.prompt_cancel, View.OnClickListener {
            promptDialog!!.dismiss()
        })

        promptDialog!!.setOnItemClickListener(R.id.prompt_confirm, View.OnClickListener {
            promptDialog!!.dismiss()
            try {
                val intent = Intent()
                //调用微信
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.component = cmp
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Posts the cached credentials to share/init and asks for the reply to be parsed as FxData.
     */
    private fun requestInit() {
        val params = HashMap<String, String>()
        params["username"] = UserDataCache.getSingle().getAccount()
        params["password"] = UserDataCache.getSingle().getPassword()
        HttpRequest.getSingle().post(
            "share/init", params,
            FxData::class.java, object : HttpCallBackListener<Any?> {
                override fun onBack(result: HttpResult<Any?>) {
                }
            })
    }

    /**
     * On errcode 0 the reply data is cast to SpreadBean, and its share_img goes to the share
     * dialog as an image share with empty text fields. Any other errcode shows the server's errmsg
     * as a short toast.
     */
    private fun requestSpread() {
        val params = HashMap<String, String>()
        params["username"] = UserDataCache.getSingle().getAccount()
        params["password"] = UserDataCache.getSingle().getPassword()
        HttpRequest.getSingle().post(
            "share/spread", params,
            SpreadBean::class.java, object : HttpCallBackListener<Any?> {
                override fun onBack(result: HttpResult<Any?>) {
                    if (result.errcode == 0) {
                        val spreadBean = result.data as SpreadBean
                        // If WeChatHelper.instance is null, the safe call skips the share without
                        // any message.
                        WeChatHelper.instance?.shareDialog(
                            activity,
                            "image",
                            WeChatShareBean("", spreadBean.share_img, "", "", mutableListOf())
                            )
                    } else {
                        ToastHelper.shortToast(activity, result.errmsg)
                    }
                }
            })
    }

    /**
     * Shown when the cached conversion value is not positive. Its only button closes it.
     */
    private fun goldConvertBalancePromptDialog() {
        goldConvertBalancePromptDialog = CustomDialog(context, R.layout.dialog_gold_convert_balance_prompt)
        goldConvertBalancePromptDialog!!.setGravity(Gravity.CENTER)
        goldConvertBalancePromptDialog!!.show()
        goldConvertBalancePromptDialog!!.setOnItemClickListener(R.id.prompt_confirm, View.OnClickListener {
            goldConvertBalancePromptDialog!!.dismiss()
        })
    }

    /**
     * The gold argument is only shown in the prompt text and is never sent; the amount sent comes
     * from the inputText field.
     */
    private fun goldConvertBalanceExchangeDialog(gold: String) {
        goldConvertBalanceExchangeDialog = CustomDialog(context, R.layout.dialog_gold_convert_balance_exchange)
        goldConvertBalanceExchangeDialog!!.setGravity(Gravity.CENTER)
        goldConvertBalanceExchangeDialog!!.show()
        goldConvertBalanceExchangeDialog!!.setText(R.id.prompt_content, "${gold}金币兑换1元余额话费")
        val inputText = goldConvertBalanceExchangeDialog!!.getView(R.id.inputText) as EditText

        goldConvertBalanceExchangeDialog!!.setOnItemClickListener(R.id.prompt_cancel, View.OnClickListener {
            goldConvertBalanceExchangeDialog!!.dismiss()
        })
        goldConvertBalanceExchangeDialog!!.setOnItemClickListener(R.id.prompt_confirm, View.OnClickListener {
            // The dialog is dismissed before the input is checked, so an empty entry shows a toast
            // and the user has to open the dialog again.
            goldConvertBalanceExchangeDialog!!.dismiss()
            // TextUtils.isEmpty rejects only empty input; any other text is sent unchanged as the
            // gold parameter.
            if (!TextUtils.isEmpty(inputText.text))  {
                requestGoldConvertBalance(inputText.text.toString())
            } else {
                ToastHelper.shortToast(activity, "请输入兑换数量")
            }
        })
    }

    /**
     * Both outcomes toast errmsg. Only errcode 0 also refreshes the cache and posts the same
     * delayed message 1 as onStart, so the balances and gold count are redrawn about 1.5 seconds
     * after a successful conversion.
     */
    private fun requestGoldConvertBalance(gold: String) {
        val params = HashMap<String, String>()
        params["username"] = UserDataCache.getSingle().getAccount()
        params["password"] = UserDataCache.getSingle().getPassword()
        params["gold"] = gold
        HttpRequest.getSingle().post("need8/goldconvertbalance", params,
            GoldConvertBalanceBean::class.java, object : HttpCallBackListener<Any?> {
                override fun onBack(result: HttpResult<Any?>) {
                    if (result.errcode == 0) {
                        ToastHelper.shortToast(activity, result.errmsg)
                        UserDataCache.getSingle().refreshData(activity)
                        mHander.sendEmptyMessageDelayed(1, 1500)
                    } else {
                        ToastHelper.shortToast(activity, result.errmsg)
                    }
                }
            })
    }

}
