/*
 * Receives OkHttp WebSocket events for one WebSocketClient and updates that client's connection
 * flags: opening marks it connected and notifies every registered SocketCallback, binary frames
 * are forwarded to the same callbacks as byte arrays, and a failure reports to IDnowOrchestrator,
 * then reconnects unless the client was closed through disconnect.
 */
package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class SocketEventListener extends WebSocketListener {

    public WebSocketClient client;

    public SocketEventListener(WebSocketClient socketClient) {
        this.client = socketClient;
    }


    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close with normal closure code 1000 so the closing handshake
        // completes.
        webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        IDnowOrchestrator.getInstance().onWebSocketFailure();

        try {
            // Waits one second before the retry, blocking the OkHttp callback thread meanwhile.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.getMessage();
        }

        // Flags are cleared before reconnecting because connect returns early while connecting is
        // still true.
        client.connected = false;
        client.connecting = false;

        if (!client.manuallyClosed) {
            client.connect();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        String message = "message receveived: " + text;
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        client.connected = true;

        for (int i = 0; i < client.listeners.size(); i++) {
            client.listeners.get(i).onConnected();
        }

    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        //if message is empty, we discard
        if (bytes.size() == 0) return;

        byte[] reply = bytes.toByteArray();
        //if reply is empty, we discard
        if (reply == null) return;

        for (int i = 0; i < client.listeners.size(); i++) {
            client.listeners.get(i).onMessage(reply);
        }
    }
}
