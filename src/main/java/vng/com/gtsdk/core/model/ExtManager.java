/*
 * Keeps the extra-info form configuration from a server response in a shared singleton. setInfo
 * reads a bypass flag and an encrypted info string, decrypts the string with CryptionUtil, and
 * builds one InfoExtObject per top-level key. isShowFormInfo then reports whether any fields were
 * loaded; extInfo is null until setInfo has run.
 */
package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.Utils;

public class ExtManager {
    public static ExtManager shared = new ExtManager();
    private final static String PRIVATE_EXT_KEY = "YOUR_PRIVATE_EXT_KEY";
    public ArrayList<InfoExtObject> extInfo;
    public boolean byPass;

    public void setInfo(JSONObject json) {
        try {
            // The list is reset on every call, so fields from an earlier response never carry
            // over, even when decryption fails.
            extInfo = new ArrayList<>();
            if (json.has("bypass") && json.has("info")) {
                this.byPass = Boolean.parseBoolean(json.get("bypass").toString());
                String info = json.get("info").toString();

                if (info != null) {
                    String decryptData = CryptionUtil.decrypt(PRIVATE_EXT_KEY, info);
                    // A result equal to CryptionUtil.FAILED marks a failed decrypt: an alert is
                    // shown and the list stays empty.
                    if (decryptData.equalsIgnoreCase(CryptionUtil.FAILED)) {
                        Utils.showAlert("Please check this problem with server-side");
                    } else {
                        JSONObject jsonData = new JSONObject(decryptData);
                        // Entries are added in the JSON object's key order, not sorted by their
                        // index field.
                        Iterator<String> keys = jsonData.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject dt = jsonData.getJSONObject(key);
                            InfoExtObject extInfo = new InfoExtObject(dt);
                            this.extInfo.add(extInfo);
                        }
                    }
                }
            } else {
                // When bypass or info is missing, the form is bypassed and no fields are loaded.
                this.byPass = true;
            }

        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * True only when at least one field was decrypted and parsed.
     */
    public boolean isShowFormInfo() {
        return extInfo.size() != 0;
    }

    public class InfoExtObject {
        public int index;
        public String text;
        public String value;
        public String type;
        public boolean isRequired;

        /**
         * All five keys are required; a missing one goes to Utils.throwException and leaves the
         * fields after it at their defaults.
         */
        InfoExtObject(JSONObject json) {
            try {
                index = json.getInt("index");
                text = json.getString("text");
                value = json.getString("value");
                type = json.getString("type");
                isRequired = json.getBoolean("required");
            } catch (Exception ex) {
                Utils.throwException(ex);
            }
        }
    }
}
