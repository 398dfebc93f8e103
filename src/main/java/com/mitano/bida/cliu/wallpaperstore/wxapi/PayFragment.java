/*
 * Lets the user pick Alipay or WeChat Pay for an order or a debt top-up, asks the server for a
 * signed payment order, and hands it to the matching SDK. onCreateView inflates a hidden page,
 * reads amounts and order identifiers from the arguments, and requests the trader's payment
 * settings. handleMessage receives the replies to those requests, reveals the page once the
 * settings arrive, and launches the chosen payment. Both gateways end in toOrderCheck, reached
 * from handlePayFinish or from a broadcast receiver registered for the WeChat result; it clears
 * the cart selection and offers the order-query page.
 */
package com.mitano.bida.cliu.wallpaperstore.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevex.mmpaper.R;
import com.mitano.bida.cliu.wallpaperstore.entity.DialogConfigEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.LoginEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.MainQueryOrderEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.MainTraderEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.OrderSubmitRepEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.PayURLEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.PaymentEntity;
import com.mitano.bida.cliu.wallpaperstore.entity.WXPayEntity;
import com.mitano.bida.cliu.wallpaperstore.model.ShoppingCartModel;
import com.mitano.bida.cliu.wallpaperstore.view.BaseActivity;
import com.mitano.bida.cliu.wallpaperstore.view.main.MainQueryOrderFragment;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartExpressDeliveryFragment;
import com.mitano.bida.cliu.wallpaperstore.view.shoppingcart.ShoppingCartFragment;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is passed to ShoppingCartModel in initData, and the replies arrive in
 * handleMessage: msg.what names the request (PAYMENT, ALIPAY_ORDER or WXPAY_ORDER) and arg1 == 1
 * marks a parsed reply.
 */
public class PayFragment extends WXPayFragment implements Handler.Callback {


    private RelativeLayout rl_ali;
    private RelativeLayout rl_wx;
    private Button pay;
    // 钱数
    private double total = 0.0;
    /**
     * "PayDebt" or "PayOrder" chooses the fee-prompt wording in setAmountExtra; it is also the
     * last part of the traderId-userId-payType tag sent to both gateways.
     */
    private String payType;
    /**
     * Order amount without fees: Alipay receives it as orderAmt, and WeChat receives it as amount
     * in hundredths. Bundle.getDouble yields 0.0 when the key is missing.
     */
    private Double payOrder;
    private String subject;
    /**
     * Merchant order number, sent as outTraderNo to Alipay and as outTradeNo to WeChat.
     */
    private String orderNos;
    private String body;
    /**
     * Non-null only from registration in handleMessage until the receiver or onDestroy unregisters
     * it; the null check there keeps it registered at most once.
     */
    private WXPayReceiveBroadCast wxPayReceiveBroadCaste;
    /**
     * Trader payment settings from the PAYMENT reply; while null, both order requests fall back to
     * a fee rate of 0.006.
     */
    private PaymentEntity.PayParameter payParameter;
    private ImageView cb_wx_pay, cb_ali_pay;
    private MainTraderEntity.TraderInfo traderInfo;

    private TextView tv_amount_extra;// 总金额提示

    /**
     * Values of selectdState; 0 means no gateway is chosen, and the submit button then only shows
     * a prompt.
     */
    public static final int wxPaySelected = 1;
    public static final int aliPaySelected = 2;
    public int selectdState = 0;// 用于记录被选中的支付方式，默认值为 0

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The activity context is wrapped in the bottom-dialog style so that the inflated layout
        // picks up that theme.
        Context contextThemeWrapper = new ContextThemeWrapper(
                getActivity(), R.style.MyDialogStyleBottom);
        rootView = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.activity_pay_type, container, false);
        // Stays hidden until the PAYMENT reply shows which gateways the trader offers.
        rootView.setVisibility(View.GONE);

        findView(rootView);
        initEvent();
        // initData must run before initRightButton, because that calls findPayments, which needs
        // model and traderInfo.
        initData();
        initRightButton();
        return rootView;
    }

    /**
     * Clears both checkmarks and the selection so the row cases in bidaOnClick behave like a radio
     * group.
     */
    private void setAllClickable() {
        cb_wx_pay.setVisibility(ImageView.INVISIBLE);
        cb_ali_pay.setVisibility(ImageView.INVISIBLE);
        selectdState = 0;
    }

    private void findView(View rootView) {
        pay = rootView.findViewById(R.id.btn_shopping_cart_express_devilery_submit_order);
        cb_wx_pay = rootView.findViewById(R.id.radio_wx_pay);
        cb_ali_pay = rootView.findViewById(R.id.radio_ailpay);
        rl_ali = rootView.findViewById(R.id.rl_ali);
        rl_wx = rootView.findViewById(R.id.rl_wx);
        tv_amount_extra = rootView.findViewById(R.id.tv_amount_extra);
        configNavHeaderTitle(rootView, getString(R.string.pay_way));
    }

    @Override
    protected void bidaOnClick(View v) {
        switch (v.getId()) {

            case R.id.rl_ali:
                setAllClickable();
                selectdState = aliPaySelected;
                cb_ali_pay.setVisibility(ImageView.VISIBLE);
                break;
            case R.id.rl_wx:
                setAllClickable();
                selectdState = wxPaySelected;
                cb_wx_pay.setVisibility(ImageView.VISIBLE);
                break;
            case R.id.btn_shopping_cart_express_devilery_submit_order: {// 确定
                // Disabled to block a second order request; handleMessage re-enables it when the
                // ALIPAY_ORDER or WXPAY_ORDER reply arrives, and the no-selection branch
                // re-enables it at once.
                v.setEnabled(false);
                if (selectdState == wxPaySelected) {// 微信支付
                    getWxpayUrl();
                } else if (selectdState == aliPaySelected) {// 支付宝支付
                    // Alipay gets the base amount as a string; getPayUrl adds the fee itself.
                    getPayUrl(String.valueOf(total), payType);
                } else {
                    Toast.makeText(this.getActivity(), "请选择支付方式", Toast.LENGTH_LONG).show();
                    v.setEnabled(true);
                }
                break;
            }

            // Cancel button set up in initRightButton: it drops the cart's checked items and
            // returns to the earlier pages without paying.
            case R.id.btn_nav_header_right:
                ShoppingCartFragment cartFragment = (ShoppingCartFragment) findFragment(ShoppingCartFragment.class.getName());
                if (cartFragment != null) {
                    cartFragment.clearCheckedItems();
                    cartFragment.onRefreshPage();
                }
                if (iFragmentBackClose != null)
                    iFragmentBackClose.close();
                backToFragment(ShoppingCartExpressDeliveryFragment.class.getName());
                backToFragment(MainQueryOrderFragment.class.getName());
                break;
            default:
                break;
        }
    }


    @Override
    protected void bidaonItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    protected void refreshData() {

    }

    @Override
    protected void LoadMoreData() {

    }


    public void initEvent() {
        // Every listener is this fragment and bidaOnClick dispatches on the view id; the two
        // checkmark images have no case there, so tapping them falls to default.
        pay.setOnClickListener(this);
        cb_wx_pay.setOnClickListener(this);
        cb_ali_pay.setOnClickListener(this);
        rl_ali.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Missing numeric keys read as 0.0.
        total = bundle.getDouble("total");
        super.total = String.valueOf(total);
        payType = bundle.getString("paytype");// 区分是购物支付还是充值支付
        payOrder = bundle.getDouble("PayOrder");
        //订单提交返回实体，含有相关支付的订单号等信息
        OrderSubmitRepEntity submitRepEntity = (OrderSubmitRepEntity) bundle.getSerializable("ORDERSUBMIT");
        if (submitRepEntity != null) {//支付订单号和主题名称
             subject = submitRepEntity.getSubject();
             orderNos = submitRepEntity.getOrderNos();
             body = submitRepEntity.getBody();
        }
        // Read after the submit entity, so when both are present these values overwrite it.
        MainQueryOrderEntity.QueryOrderInfo queryOrderInfo = (MainQueryOrderEntity.QueryOrderInfo) bundle.getSerializable(MainQueryOrderEntity.class.getSimpleName());
        if (queryOrderInfo != null) {//支付订单号和主题名称
             subject = queryOrderInfo.getSubject();
             orderNos = queryOrderInfo.getOrderId();
             body = queryOrderInfo.getBody();
        }
        traderInfo = (MainTraderEntity.TraderInfo) bundle.getSerializable("trader_info");

        // The fragment is the first argument, and replies to the requests built below come back
        // through handleMessage.
        model = new ShoppingCartModel(this, getActivity(), getRequestQueue());

    }

    public void initRightButton() {
        ImageButton rightButton = getRightButton(rootView);
        rightButton.setImageResource(R.drawable.cancel_pay);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Starts the PAYMENT request whose reply makes the page visible.
        findPayments();
    }

    @Override
    public void handlePayFinish(String message) {
      // Superclass finish hook; it goes through the same completion step as the WeChat broadcast.
      toOrderCheck(message);
    }

    @Override
    public void onRefreshPage() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver unregisters itself and nulls this field, so this runs only when no WeChat
        // result has arrived.
        if (wxPayReceiveBroadCaste != null)
            getActivity().unregisterReceiver(wxPayReceiveBroadCaste);
    }

    /**
     * Shows the total the user will pay including the fee. Example: total 100 at rate 0.006 gives
     * a fee of keep2Point(0.6); with a fee of 0.6 the text shows 100.60 and 0.6. For any other
     * payType the format stays empty and the prompt is blanked.
     */
    public void setAmountExtra(double wxpayChargeRate) {
        String format = "";
        if (payType.equals("PayDebt")) {
            format = "充值总金额%s元(包含手续费%s元)";
        } else if (payType.equals("PayOrder")) {
            format = "支付总金额%s元(包含手续费%s元)";
        }
        double chargRate = keep2Point(total * wxpayChargeRate);
        double total_amount = total + chargRate;
        DecimalFormat format2 = new DecimalFormat("0.00");
        String text = format2.format(total_amount);
        tv_amount_extra.setText(String.format(format, text, chargRate));
    }

    public void findPayments() {
        // Every request in this class opens with this token of user id, stored md5_password and
        // trader id.
        JSONObject token = new JSONObject();
        LoginEntity loginEntity = getLoginEntity();
        String userId = loginEntity.getUser().getUserId();
        String password = getUserInfor("md5_password");
        try {
            token.put("userId", userId);
            token.put("password", password);
            token.put("traderId", traderInfo.getTraderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token.toString());
        model.doRequest(ShoppingCartModel.PAYMENT, true, true, params, null);
    }

    private void getPayUrl(String total_fee, String payType) {
        // Cleared first so that only the reply to this request can set it, in handleMessage just
        // before pay().
        onlinePayInfo = null;
        // Returns without sending anything when the trader or the order details are missing.
        if (traderInfo == null || body == null || orderNos == null || subject == null)
            return;
        LoginEntity loginEntity = getLoginEntity();
        String userId = loginEntity.getUser().getUserId();
        String password = getUserInfor("md5_password");
        JSONObject token = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            token.put("userId", userId);
            token.put("password", password);
            token.put("traderId", traderInfo.getTraderId());

            data.put("subject", subject);
            data.put("outTraderNo", orderNos);
            data.put("orderAmt", payOrder);
            // Default fee rate used until the settings arrive; the server sends the rate as a
            // decimal string, which is parsed here.
            double alipayChargeRate = 0.006;
            if (payParameter != null) {
                alipayChargeRate = Double.parseDouble(payParameter.getAlipayChargeRate());
            }
            // Example: total 200 at 0.006 gives totalFee = 200 + keep2Point(1.2), sent in whole
            // currency units as a double.
            double totalFee = total +  keep2Point(total*alipayChargeRate);
            data.put("totalFee", totalFee);

            data.put("body", body);
            // Joined as traderId-userId-payType; WeChat receives the same tag as attach.
            data.put("extraParam", traderInfo.getTraderId() + "-" + userId + "-" + payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token.toString());
        // Both objects are sent as JSON strings under the keys token and data.
        params.put("data", data.toString());
        model.doRequest(ShoppingCartModel.ALIPAY_ORDER, true, true, params, null);

    }

    public void getWxpayUrl() {
        JSONObject token = new JSONObject();
        JSONObject data = new JSONObject();
        LoginEntity loginEntity = getLoginEntity();
        String userId = loginEntity.getUser().getUserId();
        String password = getUserInfor("md5_password");
        try {
            token.put("userId", userId);
            token.put("password", password);
            token.put("traderId", traderInfo.getTraderId());
            double wxpayChargeRate = 0.006;
            if (payParameter != null) {
                wxpayChargeRate = Double.parseDouble(payParameter.getWxpayChargeRate());
            }
            // WeChat amounts are whole hundredths: changeY2F turns 12.34 into "1234", and parseInt
            // makes that 1234.
            data.put("amount",Integer.parseInt(changeY2F(payOrder)));
            data.put("attach", traderInfo.getTraderId() + "-" + userId + "-" + payType);
            // Subject fills WeChat's body field, and the order body fills detail.
            data.put("body", subject);
            data.put("detail", body);
            data.put("outTradeNo",orderNos);
            data.put("spbillCreateIp", NetWorkUtils.getLocalIpAddress(getActivity()));
            // Same fee formula as the Alipay path, but with the WeChat rate, then converted to
            // hundredths.
            double totalFee = total +  keep2Point(total*wxpayChargeRate);
            data.put("totalFee",Integer.parseInt(changeY2F(totalFee)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token.toString());
        params.put("data", data.toString());
        model.doRequest(ShoppingCartModel.WXPAY_ORDER, true, true, params, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ShoppingCartModel.ALIPAY_ORDER: {// 支付调支付宝
                // Re-enabled on any reply, so after a failed order the user can submit again.
                pay.setEnabled(true);
                model.dismissProgressDialog();
                // On failure msg.obj is an error string, shown only when it is non-empty.
                if (msg.arg1 == 1) {
                    PayURLEntity payURLEntity = (PayURLEntity) msg.obj;
                    // For the code "140000" the server message is shown and no payment starts.
                    if ("140000".equals(payURLEntity.getCode())) {
                        Toast.makeText(getActivity(), payURLEntity.getMsgstr(), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Stored just before the inherited pay() call that starts Alipay.
                    onlinePayInfo = payURLEntity.getData();
                    //支付宝支付
                    pay();
                } else {
                    String obj = (String) msg.obj;
                    if (!TextUtils.isEmpty(obj)) {
                        showPrompt(getActivity(), 6, obj, null);
                    }
                }
                break;
            }
            case ShoppingCartModel.WXPAY_ORDER: {// 微信支付调取
                pay.setEnabled(true);
                if (msg.arg1 == 1) {
                    WXPayEntity wxPayEntity = (WXPayEntity) msg.obj;
                    // 唤起微信支付
                    if ("140000".equals(wxPayEntity.getCode())) {
                        // The progress dialog is dismissed here only on failure; on success it
                        // stays up until toOrderCheck, or the failure branch of sendWXReq,
                        // dismisses it.
                        model.dismissProgressDialog();
                        Toast.makeText(getActivity(), wxPayEntity.getMsgstr(), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Registered before the request is sent, so the result broadcast can be
                    // received as soon as it arrives.
                    if (wxPayReceiveBroadCaste == null) {
                        wxPayReceiveBroadCaste = new WXPayReceiveBroadCast();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.mitano.bida.cliu.wallpaperstore.wxapi.WXPayReceiveBroadCast");
                        getActivity().registerReceiver(wxPayReceiveBroadCaste, filter);
                    }
                    sendWXReq(wxPayEntity);
                } else {
                    model.dismissProgressDialog();
                    String obj = (String) msg.obj;
                    if (!TextUtils.isEmpty(obj)) {
                        showPrompt(getActivity(), 6, obj, null);
                    }
                }
                break;
            }
            case ShoppingCartModel.PAYMENT: {
                model.dismissProgressDialog();
                // A reply that is not a PaymentEntity is treated as empty, which leaves
                // payParameter null.
                PaymentEntity paymentEntity = msg.obj instanceof PaymentEntity ? (PaymentEntity) msg.obj : new PaymentEntity();
                payParameter = paymentEntity.getData();
                if (payParameter != null)
                    saveUserInfor("WxpayAppId", payParameter.getWxpayAppId());
                // Counts the gateways the trader lacks, from 0 to 2.
                int disableType = 0;
                if (payParameter != null) {
                    // 支付宝
                    String alipayPID = payParameter.getAlipayPID();
                    if (alipayPID == null || "".equals(alipayPID)) {
                        rl_ali.setVisibility(View.GONE);
                        disableType++;
                    } else {
                        // When Alipay is available, the fee prompt uses its rate.
                        setAmountExtra(Double.parseDouble(payParameter.getAlipayChargeRate()));
                    }
                    // 微信
                    String wxPayId = payParameter.getWxpayAppId();
                    // A missing app id hides the WeChat row. Otherwise its rate fills the fee
                    // prompt only when Alipay was hidden, because the Alipay rate is already
                    // shown.
                    if (wxPayId == null || "".equals(wxPayId)) {
                        rl_wx.setVisibility(View.GONE);
                        disableType++;
                    } else {
                        //实际充值手续费计算
                        if (disableType > 0)
                            setAmountExtra(Double.parseDouble(payParameter.getWxpayChargeRate()));
                    }

                }
                // With neither gateway the page never appears and the user is sent back. A null
                // payParameter keeps the count at 0, so both rows stay visible and the page is
                // shown.
                if (disableType == 2) {
                    Toast.makeText(getActivity().getApplication(), getString(R.string.not_available_pay_type), Toast.LENGTH_LONG).show();
                    backToFragment(ShoppingCartExpressDeliveryFragment.class.getName());
                    backToFragment(MainQueryOrderFragment.class.getName());
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        return false;
    }


    /**
     * Shared completion step for both gateways: err becomes the dialog title, and the body says
     * the order was submitted. The positive button opens the order-query page for the same trader;
     * the negative button returns to the earlier pages.
     */
    private void toOrderCheck(String err) {
        model.dismissProgressDialog();
        // Hides the pay page so that only the dialog remains.
        rootView.setVisibility(View.GONE);
        ShoppingCartFragment cartFragment = (ShoppingCartFragment) findFragment(ShoppingCartFragment.class.getName());
        if (cartFragment != null) {
            cartFragment.clearCheckedItems();
            cartFragment.onRefreshPage();
        }
        DialogConfigEntity dce = new DialogConfigEntity();
        dce.setCancelDialogTitle(err);
        String message = "提交订单成功!\n您可以在订单查询页查看其状态";
        dce.setCanceDialogMessage(message);
        dce.setCanceDialogPostiveButtonName(getString(R.string.shopping_cart_express_devilery_btn_check_order));
        dce.setCanceDialogNagativeButtonName(getString(R.string.btn_ok));
        dce.setCanceDialogPromptListener(new BaseActivity.PromptListener() {

            @Override
            public void postiveOnclick() {
                if (iFragmentBackClose != null)
                    iFragmentBackClose.close();
                MainQueryOrderFragment queryOrderFragment = new MainQueryOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("trader_info", traderInfo);
                startFragment(queryOrderFragment, bundle);
            }

            @Override
            public void NagativeOnClick() {
                if (iFragmentBackClose != null)
                    iFragmentBackClose.close();
                backToFragment(ShoppingCartExpressDeliveryFragment.class.getName());
                backToFragment(MainQueryOrderFragment.class.getName());
            }
        });
        showPrompt(getActivity(), 2, message, dce);
    }

    /**
     * Its "data" extra becomes the dialog title; it then unregisters itself and nulls the field,
     * so onDestroy does not unregister it a second time.
     */
    public class WXPayReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            toOrderCheck(data);
            if (wxPayReceiveBroadCaste != null) {
                getActivity().unregisterReceiver(wxPayReceiveBroadCaste);
                wxPayReceiveBroadCaste = null;
            }
        }
    }
}
