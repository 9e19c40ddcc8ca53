/*
 * Callback for Request.post, called on the main thread with the parsed body or an Error.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject object);

    void fail(Error error);
}
