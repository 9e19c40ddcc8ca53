/*
 * Sends JSON event records to an ingestion endpoint over an OkHttp WebSocket. The expected order
 * is setMode if needed, then init, then connect, because init builds the request from whatever
 * mode and token are current at that moment. sendMessage adds device and game fields to each
 * record before sending. If the current socket is marked as not connected, sendMessage reopens it
 * with the stored request. The close and failure callbacks clear the connected flag so that the
 * next send reconnects.
 */
package vng.com.gtsdk.core.socket;

import android.os.Build;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class GTWebSocket extends WebSocketListener {

    /**
     * The mode path is appended to this base, for example baseWSS + "/sdk".
     */
    private static final String baseWSS = "wss://data-ingestion.example";
    public static final String TAB_SENDLOG = "GTSDK_Socket";

    public static final class Mode{
        public static final String SDK = "/sdk";
        public static final String SDK_GOOGLE = "/sdk-google";
    }

    private WebSocket webSocket;
    private Request request = null;
    private boolean isConnect = false;
    private String mode = Mode.SDK;
    /**
     * The default token belongs to the /sdk mode and is read from GTSDK.shared.gameInfo when the
     * object is constructed.
     */
    private String token = GTSDK.shared.gameInfo.clientToken;
    public void init() {
        String url = baseWSS + mode;
        request = new Request.Builder().
                addHeader("connection", "Upgrade").
                addHeader("upgrade", "websocket").
                addHeader("authorization", token).
                url(url).
                build();
    }

    /**
     * An unknown mode leaves both mode and token unchanged. A null argument throws
     * NullPointerException in the String switch. The new values only take effect on the next init.
     */
    public void setMode(String _mode) {
        switch (_mode) {
            case Mode.SDK:
                this.mode = Mode.SDK;
                this.token = GTSDK.shared.gameInfo.clientToken;
                break;
            case Mode.SDK_GOOGLE:
                this.mode = Mode.SDK_GOOGLE;
                this.token = GTSDK.shared.gameInfo.googleFirebaseClientToken;
                break;
        }
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Returns false when init has not been called. isConnect is set as soon as the socket is
     * requested, before it actually opens.
     */
    public boolean connect() {
        if (request != null) {
            isConnect = true;
            OkHttpClient client = new OkHttpClient();
            webSocket = client.newWebSocket(request, this);
            client.dispatcher().executorService().shutdown();
            return isConnect;
        } else return false;
    }

    /**
     * This method relies on init having set request. Each call builds a new client and replaces
     * webSocket.
     */
    public void reConnect() {
        isConnect = true;
        OkHttpClient client = new OkHttpClient();
        webSocket = client.newWebSocket(request, this);
    }

    public void disconnect() {
        // The flag is cleared before closing, so a send that follows will reconnect. Code 1000 is
        // the normal-closure status.
        isConnect = false;
        if (webSocket != null)
            webSocket.close(1000, "network error");
    }

    public void sendMessage(JSONObject jsonObject) {
        Calendar calendar = Calendar.getInstance();
        // EventTime uses the device's default time zone and has the form yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = sdf.format(calendar.getTime());
        String model =  Build.BRAND + "-" + Build.MODEL;
        try {
            jsonObject.put("EventTime", strDate);
            jsonObject.put("GameID", GTSDK.shared.gameInfo.gameID);
            jsonObject.put("Platform", "Android");
            jsonObject.put("OsVersion", Build.VERSION.RELEASE);
            jsonObject.put("DeviceModel", model);
            jsonObject.put("IPClient", Utils.getIpAddress(Utils.getActivity()));
            jsonObject.put("NetworkType", Utils.getNetworkType(Utils.getActivity()));
            jsonObject.put("Advertising_ID", Utils.getAdID());
            jsonObject.put("AppsflyerID", GTSDK.shared.gameInfo.appsFlyerDevKey);
            // A null webSocket means connect was never called, so the record is logged as dropped.
            // After a reconnect the send goes to the new socket, and OkHttp queues it until that
            // socket opens.
            if (webSocket != null) {
                if (isConnect) {
                    webSocket.send(jsonObject.toString());
                }else{
                    reConnect();
                    webSocket.send(jsonObject.toString());
                }
            } else Log.d(TAB_SENDLOG, "webSocketNull");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAB_SENDLOG, e.getMessage());
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Opening only logs here. isConnect was already set when connect or reConnect ran.
        Log.d(TAB_SENDLOG, "Connection : " + response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAB_SENDLOG, "Received message : " + text);
    }

    /**
     * Close and failure of the current socket both clear isConnect, so the next send reconnects. A
     * replaced socket's late callback leaves the current one alone.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAB_SENDLOG, "onClosed connection");
        if (webSocket == this.webSocket)
            disconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        Log.d(TAB_SENDLOG, "onFailure");

        if (webSocket == this.webSocket)
            disconnect();
    }

}
