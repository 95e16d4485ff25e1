/*
 * Starts an Alipay payment and reports its outcome through PayResultListener. pay builds a quoted
 * key=value order string from an AlipayParameterEntity and signs it with RSA_PRIVATE through
 * SignUtils. It URL-encodes the signature and appends it with the sign_type. PayTask.pay blocks,
 * so it runs on a new thread, and its raw result goes as a Message to this manager's Handler. The
 * Handler maps status 9000 to onSuccess, 8000 to onChecking and any other status to onFailed.
 */
package com.telraria.app.android.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.telraria.app.android.user.entity.AlipayParameterEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class PayManager {

    public static final String PARTNER = "YOUR_PARTNER_ID";

    // 商户收款账号
    public static final String SELLER = "YOUR_SELLER_ID";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    // 公钥
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6VGd/496FB4YT1Lg12XXZIsADMGlpU1sF2BZ/zDQLDwGPk/hct+eJl8Z+C9FgAY4H7LvgFvoEQwc1l6B6zwLFPZ8" +
            "0LTf0AcRIqS5+08DsASMKUKRsGDUL1nhfqWSG2dKQDC32UtWCYhBjefp8T7G/vkxXuIDBZoxDllfowVAr8QIDAQAB";
    /**
     * Message code that marks a finished PayTask result.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    /**
     * May be null; each callback is then skipped.
     */
    private PayResultListener listener;

    /**
     * Uses the no-argument Handler constructor, so it is bound to the Looper of the thread that
     * creates the PayManager; pay must run on a thread that has a Looper, and listener callbacks
     * run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay; only resultStatus
                    // chooses the callback.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(null != listener){
                            listener.onSuccess();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")){
                        // 支付结果确认中
                        if(null != listener){
                            listener.onChecking();
                        }
                    } else {
                        // 支付失败
                        if(null != listener){
                            listener.onFailed();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    public PayManager(){
    }

    /**
     * 设置支付结果监听器
     * @param payResultListener
     */
    public void setListener(PayResultListener payResultListener){
        this.listener =  payResultListener;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public static void pay(final Activity activity, PayResultListener listener, AlipayParameterEntity orderInfoEntity) {
        // Each call gets its own manager and Handler, so the result reaches only the listener
        // passed to this call.
        final PayManager manager = new PayManager();
        manager.setListener(listener);
        // 完整的符合支付宝参数规范的订单信息
        String orderInfo = manager.getOrderInfo(orderInfoEntity);

        // 对订单做RSA 签名
        String sign = manager.sign(RSA_PRIVATE,orderInfo);
        // If UTF-8 encoding fails, the unencoded signature is kept and only the stack trace is
        // printed.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + manager.getSignType(orderInfoEntity.sign_type);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posting to the Handler moves the callbacks off payThread onto the Handler's
                // Looper thread.
                manager.getHandler().sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(AlipayParameterEntity infoEntity) {
        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + infoEntity.partner + "\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + infoEntity.partner + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + infoEntity.out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + infoEntity.subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + infoEntity.body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + infoEntity.total_fee + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + infoEntity.notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间为30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each entity field is inserted inside double quotes as it is, with no escaping, and all
        // pairs are joined with & in this fixed order; the same string is what gets signed.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     * 
     */
    public String getOutTradeNo() {
        // The stamp is ten characters (month, day, hour, minute, second), and the random int's
        // decimal text is appended. Cutting to 15 keeps the first five characters of that text:
        // for example, stamp plus 123456789 keeps 12345, and a negative int keeps its minus sign
        // and four digits.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param sign
     *            签名用的私钥
     * @param content
     *            待签名订单信息
     */
    public String sign(String sign,String content) {
        // SignUtils.sign takes the content first and the key second, the reverse of this method's
        // parameters.
        return SignUtils.sign(content, sign);
    }

    /**
     * get the sign type we use. 获取签名方式
     * 
     */
    public String getSignType(String signType) {
        // Builds the sign_type="<signType>" fragment that pay appends as the last pair.
        return "sign_type=\"" + signType + "\"";
    }

    
    /**
     * 支付结果监听
     */
    public interface PayResultListener {
        void onSuccess(); //支付成功
        void onChecking(); //支付结果确认中
        void onFailed(); //支付失败
    }
}
