package com.ralrirex.mobile.service;

import com.ralrirex.mobile.utils.LogUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 支付结果推送的WebSocket客户端，子类处理消息
 */
public class TfzWebSocketClient extends WebSocketClient {

    public TfzWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        LogUtil.i("socket open " + getURI());
    }

    @Override
    public void onMessage(String message) {
        LogUtil.i("socket message = " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.i("socket close code = " + code + " reason = " + reason + " remote = " + remote);
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.e("socket error = " + ex);
    }
}
