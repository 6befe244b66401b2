/*
 * Waits for a payment result pushed over a WebSocket and reports it to the pay and order
 * notifiers. onStartCommand calls scheduleConnect, which opens the socket on a new thread and
 * posts checkRunnable to run every 10 seconds. The check replaces a closed client and shuts
 * everything down after ten minutes. Messages containing "order_notify" are parsed as
 * QueryOrderBean, added to the stored pay totals on success, and reported. An event equal to
 * "order_notify" then cancels the checks and closes the socket. The handler, socketClient and
 * elapsedMillis are shared by the check, the connect thread and the socket callbacks.
 */
package com.ralrirex.mobile.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.config.ApiConfig;
import com.ralrirex.mobile.info.AppInfo;
import com.ralrirex.mobile.model.QueryOrderBean;
import com.ralrirex.mobile.record.OrderRecorder;
import com.ralrirex.mobile.thirdSDK.ThirdSdkOrderNotifier;
import com.ralrirex.mobile.thirdSDK.pay.ThirdSdkPayNotifier;
import com.ralrirex.mobile.utils.LogUtil;
import com.ralrirex.mobile.utils.json.GsonUtil;
import com.ralrirex.mobile.utils.sp.SpHelperUtil;

import java.net.URI;
import java.net.URLEncoder;

/**
 * 支付结果查询服务
 */
public class PayResultWebSocketService extends Service {

    /**
     * The notification channel id is the app name and is read once, when the class loads.
     */
    private static final String channelId = AppInfo.getInstance().getAppName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra("startForeground", false)) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(channelId, "main_service", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this).setChannelId(channelId).getNotification();
                // Android does not accept 0 as a foreground notification id, so 1 is used when the
                // app ID is 0.
                startForeground(TfzSDK.getInstance().getAppID() == 0 ? 1 : TfzSDK.getInstance().getAppID(), notification);
                stopForeground(true);
            }
            // A fresh start connects without an order_id.
            scheduleConnect(false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created on the thread that builds the service, so checkRunnable runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Non-null only while a connection is held; every close path resets it to null so the next
     * check or scheduleConnect builds a new one.
     */
    TfzWebSocketClient socketClient;
    /**
     * Milliseconds counted by checkRunnable in 10-second steps since the last reset; onClose also
     * resets it to 0.
     */
    long elapsedMillis;

    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (socketClient != null) {
                LogUtil.i("client.isClosed() = " + socketClient.isClosed());
                // A closed client is dropped and a reconnect is started with isReconnect true, so
                // the stored order_id is sent along.
                if (socketClient.isClosed()) {
                    try {
                        if (socketClient != null) {
                            socketClient.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        socketClient = null;
                    }
                    scheduleConnect(true);
                }
            } else {
                // With no client at all, the connection is opened again without an order_id.
                scheduleConnect(false);
                LogUtil.i("initSocketClient");
            }
            // Each run adds 10 seconds, so sixty runs without a close reach the ten-minute limit
            // below.
            elapsedMillis = elapsedMillis + 10 * 1000;

            LogUtil.i("TIME = " + elapsedMillis);
            // scheduleConnect above may have queued this check already: one stays at most
            handler.removeCallbacks(this);
            // Once the limit is reached the client is closed and no further check is posted, so
            // nothing is watched until scheduleConnect runs again.
            if (elapsedMillis >= 10 * 60 * 1000) {
                elapsedMillis = 0;
                try {
                    if (socketClient != null) {
                        socketClient.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    socketClient = null;
                }
            } else {
                handler.postDelayed(this, 10 * 1000);
            }
        }
    };

    /**
     * The socket work runs on a new thread, while the check timer is reset on the calling thread
     * to fire in 10 seconds.
     */
    private void scheduleConnect(final boolean isReconnect) {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = ApiConfig.baseUrl;
                        // The stored session id is URL-encoded for the query string, and an empty
                        // string is used when none is saved.
                        String sessionId = URLEncoder.encode(SpHelperUtil.getInstance(TfzSDK.getInstance().getApplication()).get("session_id", ""));
                        String orderId = "";
                        if (isReconnect) {
                            // Only reconnects append the saved order_id, for example
                            // "&order_id=123" right after the session id.
                            String id = SpHelperUtil.getInstance(TfzSDK.getInstance().getApplication()).get("order_id", "");
                            if (!TextUtils.isEmpty(id)) {
                                orderId = orderId + "&order_id=" + id;
                            }
                        }
                        // Only the host of baseUrl is reused, with the ws scheme, port 9067 and a
                        // fixed socket_connect path carrying the session id.
                        URI uri = URI.create("ws://" + URI.create(url).getHost() + ":9067/" + "pay/order/socket_connect?session_id=" + sessionId + orderId);
                        LogUtil.e("onStartCommand = " + uri.toString());
                        // If a client already exists, no new socket is made.
                        if (socketClient == null) {
                            socketClient = new TfzWebSocketClient(uri) {
                                @Override
                                public void onClose(int code, String reason, boolean remote) {
                                    super.onClose(code, reason, remote);
                                    // Resetting the count on close gives a reconnected socket a
                                    // fresh ten-minute window.
                                    elapsedMillis = 0;
                                }

                                @Override
                                public void onMessage(String s) {
                                    super.onMessage(s);
                                    // The substring test filters messages before the Gson parse.
                                    if (!TextUtils.isEmpty(s) && s.contains("order_notify")) {
                                        QueryOrderBean order = GsonUtil.getInstance().toModel(s, QueryOrderBean.class);
                                        if (order != null) {
                                            // callback_amount must parse as a float, or the
                                            // exception leaves onMessage before anything is
                                            // reported.
                                            float amount = Float.parseFloat(order.getCallback_amount());
                                            if (order.getResult().equals("1")) {
                                                //统计充值上报
                                                try {
                                                    OrderRecorder.getInstance(TfzSDK.getInstance().getContext()).record(order.getUsername(), order.getAmount(), order.getOrderId());
                                                    SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(TfzSDK.getInstance().getApplication());
                                                    // Same totals as the polling service: pay_amount
                                                    // adds the order amount, and pay_times counts
                                                    // successes; errors are ignored.
                                                    String payAmount = String.valueOf(Float.parseFloat(order.getAmount()) + Float.parseFloat(spHelperUtil.get("pay_amount", "0")));
                                                    spHelperUtil.put("pay_amount", payAmount);
                                                    String payTimes = String.valueOf(Integer.parseInt(spHelperUtil.get("pay_times", "0")) + 1);
                                                    spHelperUtil.put("pay_times", payTimes);
                                                } catch (Exception e) {
                                                }

                                                if (amount > 0) {
                                                    ThirdSdkPayNotifier.notifyPayResult(true, order.getFirstPay(), (int) amount);
                                                    ThirdSdkOrderNotifier.notifyOrder(order.getOrderId(), amount, true);
                                                }
                                                // notifyComplete runs on every success, even when
                                                // the amount is 0 and nothing else was notified.
                                                ThirdSdkPayNotifier.notifyComplete();
                                            } else {
                                                // A failure sends the negated amount to the pay
                                                // notifier but the plain amount to the order
                                                // notifier.
                                                ThirdSdkPayNotifier.notifyPayResult(false, false, (int) (amount * -1.0F));
                                                ThirdSdkOrderNotifier.notifyOrder(order.getOrderId(), amount, false);
                                            }
                                            // Only an event exactly equal to "order_notify" closes
                                            // the socket; a message that merely contains the text
                                            // elsewhere is reported but keeps the connection open.
                                            boolean isOrderNotify = !TextUtils.isEmpty(order.getEvent()) && order.getEvent().equals("order_notify");
                                            if (isOrderNotify) {
                                                // The check is cancelled first, so it cannot
                                                // reconnect after this deliberate close.
                                                handler.removeCallbacks(checkRunnable);
                                                try {
                                                    if (socketClient != null) {
                                                        socketClient.close();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    socketClient = null;
                                                }
                                                LogUtil.e("onMessage = close");
                                            }
                                        }
                                    }
                                }
                            };
                            // Waits on the connect thread until the handshake ends, and any
                            // exception is only printed.
                            socketClient.connectBlocking();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Removing before posting keeps at most one check queued, however often
            // scheduleConnect is called.
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 10 * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the check stops it from reconnecting after the service is gone.
        handler.removeCallbacks(checkRunnable);
        if (socketClient != null) {
            socketClient.close();
        }
        super.onDestroy();
    }

    public static void start2(Context context) {
        Intent intent = new Intent(context, PayResultWebSocketService.class);
        // From API 26 the service has to be started with startForegroundService, and the extra
        // tells onStartCommand to call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra("startForeground", true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
