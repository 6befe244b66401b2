/*
 * Polls the server for a payment's result and reports it to ThirdSdkPayNotifier. onStartCommand
 * may enter and leave the foreground at once, then calls queryPayResult, which hands an HttpWorker
 * to HttpUtils. The worker waits 20 seconds, calls ApiService.queryPayResult and parses the body
 * as QueryOrderBean. A result of "1" records the order and updates the stored pay totals before
 * notifying success, and other results notify failure. An empty or unparsable body starts a new
 * query. The worker's send returns null from every exit and the callback is empty, so all handling
 * happens inside send.
 */
package com.ralrirex.mobile.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.channel.ChannelInfo;
import com.ralrirex.mobile.http.HttpUtils;
import com.ralrirex.mobile.http.IHttpCallBack;
import com.ralrirex.mobile.http.async.HttpWorker;
import com.ralrirex.mobile.http.request.ApiService;
import com.ralrirex.mobile.http.response.HttpResponse;
import com.ralrirex.mobile.model.CommonBean;
import com.ralrirex.mobile.model.QueryOrderBean;
import com.ralrirex.mobile.record.OrderRecorder;
import com.ralrirex.mobile.thirdSDK.pay.ThirdSdkPayNotifier;
import com.ralrirex.mobile.utils.LogUtil;
import com.ralrirex.mobile.utils.json.GsonUtil;
import com.ralrirex.mobile.utils.sp.SpHelperUtil;

/**
 * 支付结果查询服务
 */
public class PayResultService extends Service {

    /**
     * The notification channel id comes from ChannelInfo and is read once, when the class loads.
     */
    private static final String channelId = ChannelInfo.getInstance().getChannelId();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // When the service was started with startForegroundService, Android requires a
            // startForeground call; stopForeground(true) right after removes the notification
            // again.
            if (intent.getBooleanExtra("startForeground", false)) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId, "主服务", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this).setChannelId(channelId).getNotification();
                startForeground(TfzSDK.getInstance().getAppID(), notification);
                stopForeground(true);
            }
            // isFirst permits one long extra wait before a retry when the first answer is not a
            // success.
            queryPayResult(intent.getBooleanExtra("isFirst", false));
        }
        // The default return value asks the system to restart the service after it is killed; such
        // a restart brings a null intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    public void queryPayResult(final boolean isFirst) {
        HttpUtils.getInstance().post(
                new HttpWorker() {
                    @Override
                    public HttpResponse send(String s) {
                        try {
                            // The wait blocks whichever thread runs the worker for 20 seconds
                            // before each query, including retries.
                            Thread.sleep(20000);
                            HttpResponse result = new ApiService().queryPayResult();
                            if (!TextUtils.isEmpty(result.getBody())) {
                                QueryOrderBean order = GsonUtil.getInstance().toModel(result.getBody(), QueryOrderBean.class);
                                // A null model means the body did not parse, so a new query is
                                // queued with isFirst false, and it waits another 20 seconds.
                                if (order == null) {
                                    queryPayResult(false);
                                    return null;
                                }
                                // callback_amount must parse as a float; otherwise the exception
                                // is only logged and no further query is queued.
                                float amount = Float.parseFloat(order.getCallback_amount());
                                if (order.getResult().equals("1")) {
                                    //统计充值上报
                                    try {
                                        OrderRecorder.getInstance(TfzSDK.getInstance().getContext()).record(order.getUsername(), order.getAmount(), order.getOrderId());
                                        SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(TfzSDK.getInstance().getApplication());
                                        // Totals are kept as strings: pay_amount adds this order's
                                        // amount, so "12.0" plus "6" stores "18.0", and pay_times
                                        // goes up by one; any failure here is swallowed so
                                        // notification still happens.
                                        String payAmount = String.valueOf(Float.parseFloat(order.getAmount()) + Float.parseFloat(spHelperUtil.get("pay_amount", "0")));
                                        spHelperUtil.put("pay_amount", payAmount);
                                        String payTimes = String.valueOf(Integer.parseInt(spHelperUtil.get("pay_times", "0")) + 1);
                                        spHelperUtil.put("pay_times", payTimes);
                                    } catch (Exception e) {
                                    }

                                    // A success with an amount of 0 or less records the order but
                                    // notifies nothing.
                                    if (amount > 0) {
                                        ThirdSdkPayNotifier.notifyPayResult(true, order.getFirstPay(), (int) amount);
                                    }
                                } else {
                                    // Only a first query that fails waits three more minutes on
                                    // this thread and queues one further query; later failures are
                                    // not retried.
                                    if (isFirst) {
                                        try {
                                            Thread.sleep(180000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        queryPayResult(false);
                                    }
                                    // The failure amount is sent negated, so a callback_amount of
                                    // 6 arrives as -6.
                                    ThirdSdkPayNotifier.notifyPayResult(false, false, (int) (amount * -1.0F));
                                }
                            } else {
                               // An empty body queues another query, so polling goes on as long as
                               // the server returns nothing.
                               queryPayResult(false);
                            }
                        } catch (Exception e) {
                            LogUtil.i("doQueryPayResult = ERROR");
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, new IHttpCallBack() {
                    @Override
                    public <T> void onSuccess(String uri, T model) {

                    }

                    @Override
                    public <T> void onFailed(String uri, T model) {

                    }
                }, CommonBean.class);
    }
}
