/*
 * Holds user profile fields and serializes them to a JSON string with short keys such as dob,
 * ppID, ppDOI, ppPOI and addr, writing the two dates as plain long values.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtInfo {
    public String name;
    public long dateOfBirth;
    public String ppID;
    public long ppDateOfIssue;
    public String ppPlaceOfIssue;
    public String address;
    public String email;
    public String phone;
    public String jsonStr() {
        JSONObject jsonObject = new JSONObject();
        // A null string field is left out of the output, because put with a null value removes the
        // key.
        try {
            jsonObject.put("name", name);
            jsonObject.put("dob", dateOfBirth);
            jsonObject.put("ppID", ppID);
            jsonObject.put("ppDOI", ppDateOfIssue);
            jsonObject.put("ppPOI", ppPlaceOfIssue);
            jsonObject.put("addr", address);
            jsonObject.put("email", email);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
