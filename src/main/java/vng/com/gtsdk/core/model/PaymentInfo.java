/*
 * Mutable holder for a payment's IDs, amount and display name. It is filled through setters and
 * turned into a flat JSON object by toJsonString. amount, itemDisplayName and appTxID have setters
 * but no getters, so they are read back only through that JSON.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment request as the game hands it to the SDK.
 */
public class PaymentInfo extends ModelInfo {
    private String userID;
    private String serverID;
    private String addInfo;
    /**
     * Defaults to 0, so an amount that was never set still appears in the JSON as 0.
     */
    private int amount;
    private String appTransID;
    private String itemID;
    private String itemDisplayName;
    private String roleID;
    private String appTxID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setAppTxID(String appTxID) {
        this.appTxID = appTxID;
    }

    /**
     * This is a separate method, not an override of toJson, so saveModel on a PaymentInfo stores
     * the base "{}".
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // String fields that are null are left out, because JSONObject.put with a null value
            // removes the key; an unset serverID therefore gives no "serverID" entry.
            json.put("userID", userID);
            json.put("serverID", serverID);
            json.put("addInfo", addInfo);
            json.put("amount", amount);
            json.put("appTransID", appTransID);
            json.put("itemID", itemID);
            json.put("itemDisplayName", itemDisplayName);
            json.put("roleID", roleID);
            json.put("appTxID", appTxID);
        } catch (JSONException e) {
            // A failed put is printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
