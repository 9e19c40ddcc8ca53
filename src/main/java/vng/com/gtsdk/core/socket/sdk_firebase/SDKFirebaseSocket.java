package vng.com.gtsdk.core.socket.sdk_firebase;

import org.json.JSONObject;

import vng.com.gtsdk.core.socket.GTWebSocket;

/**
 * The one analytics socket, in the SDK_GOOGLE mode, set up and connected on first use.
 */
public class SDKFirebaseSocket {
    private static SDKFirebaseSocket instance;
    private final GTWebSocket socket;

    private SDKFirebaseSocket() {
        socket = new GTWebSocket();
        socket.setMode(GTWebSocket.Mode.SDK_GOOGLE);
        socket.init();
        socket.connect();
    }

    public static synchronized SDKFirebaseSocket getInstance() {
        if (instance == null) {
            instance = new SDKFirebaseSocket();
        }
        return instance;
    }

    public void send(JSONObject jsonObject) {
        socket.sendMessage(jsonObject);
    }
}
