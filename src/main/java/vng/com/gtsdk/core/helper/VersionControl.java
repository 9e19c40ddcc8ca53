/*
 * Runs one-time data migrations when the SDK starts. START compares the version saved by the
 * previous run with each entry of a version table, invokes the matching update method by
 * reflection, then records the current SDK version. The single update copies login data from two
 * private SharedPreferences files into the SDK's own storage: counters and last login type go
 * through Utils, and each parsable account goes through UserInfo.save. Two helpers parse the JSON
 * account records, one per record format. START must set the stored context before any update
 * runs.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.UserInfo;

public class VersionControl {
    /**
     * Set by START and read by the update methods to open SharedPreferences; being static, it is
     * shared across all calls.
     */
    private static Context mContext;
    private static final String LAST_VERSION = "mto_latest_version";
    /**
     * Parallel to s_function: entry i is the version whose update is s_function[i], and START
     * refuses to run if the lengths differ.
     */
    private static final String[] s_version = {
            "1.0.0"
    };
    /**
     * Each name must be a no-argument static method declared in this class, because START finds it
     * with getDeclaredMethod and invokes it with a null receiver.
     */
    private static final String[] s_function = {
            "update_1_0_0"
    };

    private static final String ML = "ML";
    private static final String SG = "SG";
    private static final String TH = "TH";
    private static final String VN = "VN";
    private static final String INDO = "INDO";
    private static final String OT  = "OT";

    /**
     * Maps lowercase country names to the short codes used in stored key prefixes.
     */
    private static HashMap<String, String> mapCountry = new HashMap<String, String>() {{
        put("malaysia", ML);
        put("singapore", SG);
        put("thailand", TH);
        put("vietnam", VN);
        put("indo", INDO);
        put("other", OT);
    }};

    public static final void START(Context pContext) {
        mContext = pContext;
        String lastVersion = Utils.loadString(LAST_VERSION);
        // A missing saved version counts as 0.0.0, so a first run applies every update.
        if (lastVersion == null || lastVersion.length() == 0) {
            lastVersion = "0.0.0";
        }
        int count = s_version.length;
        if (count != s_function.length) {
            throw new RuntimeException("s_version and s_function are not same");
        } else {
            for (int i = 0; i < count; ++i) {
                String v = s_version[i];
                // Plain String comparison: an update runs when the saved version sorts at or
                // before its version. For example, "0.0.0".compareTo("1.0.0") is -1, so
                // update_1_0_0 runs, and a saved "1.0.0" gives 0, so it runs again.
                if (lastVersion.compareTo(v) < 1) {
                    String methodName = s_function[i];
                    try {
                        Method method = VersionControl.class.getDeclaredMethod(methodName);
                        method.invoke(null);
                    } catch (Exception e) {
                        // Any lookup or invocation failure, including an exception thrown inside
                        // an update, aborts START with only the message kept, and the version
                        // below is not saved.
                        throw new RuntimeException( e.getMessage());
                    }
                }
            }
        }
        // Reached only after every update succeeds, so the next START compares against this SDK
        // version.
        Utils.saveString(GTSDK.getVersion(), LAST_VERSION);
    }

    private static final void update_1_0_0() {
        String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";
        String NEWEST_LOGIN_DATA_CHANNEL = "NEWEST_LOGIN_DATA_CHANNEL";
        String DATA = ".3382743";
        // The array index is the login type passed to parseUser_1_0_0 and saved as the last login
        // type.
        String[] listType = new String[] { "Unknown", "FB_VN", "ZL_VN", "GG_VN", "ZM_VN", "GU_VN"};
        String IS_PROTECT = ".IS_PROTECTED";
        String FILE_STORAGE_OLD = ".315f915464392a8c35b8a59b84166667";
        SharedPreferences oldSP = mContext.getSharedPreferences(FILE_STORAGE_OLD, Context.MODE_PRIVATE);

        String FILE_STORAGE_NEW = ".338273";
        SharedPreferences newSP = mContext.getSharedPreferences(FILE_STORAGE_NEW, Context.MODE_PRIVATE);
        //-----------------------------------------------------------------------------------------------------------------------------------
        String COUNTER = "counter";
        String newCounter = newSP.getString(COUNTER, null);
        // The counter from the new file wins, and the old file is read only when the new one has
        // none. A non-numeric value makes parseInt throw, which ends START.
        if(newCounter == null){
            String oldCounter = oldSP.getString(COUNTER, null);
            if(oldCounter != null){
                int iOldCounter = Integer.parseInt(oldCounter);
                Utils.saveInt(iOldCounter, Defines.KEY_COUNTER_GUEST_LOGIN);
            }
        }else{
            int iNewCounter = Integer.parseInt(newCounter);
            Utils.saveInt(iNewCounter, Defines.KEY_COUNTER_GUEST_LOGIN);
        }
        //-----------------------------------------------------------------------------------------------------------------------------------
        for (int i = 0; i < listType.length; ++i) {
            String type = listType[i];
            String newData = newSP.getString(type, null);
            UserInfo info = null;
            // A stored value of "1" is treated like a missing one, so the old file is tried for
            // that type.
            if(newData != null && !newData.equals("1")){
                info = parseUser_1_0_0(newData, i);
            }
            if(info != null){
                //Lay mapping
                String checkMapping = newSP.getString(IS_PROTECT, "");
                if(checkMapping.equals("true")){
                    info.map = true;
                }else{
                    info.map = false;
                }
                //Stored user id is shifted by 100 per character
                String userSea = newSP.getString(DATA, "");
                // After the shift the text needs at least one dash, because the first two
                // dash-separated parts are joined: a decoded "a-b-c" gives userId "a-b".
                if(!userSea.isEmpty()){
                    char newCharArr[] = userSea.toCharArray();
                    for(int j = 0; j < newCharArr.length;++j){
                        newCharArr[j] = (char) (newCharArr[j] - 100);
                    }
                    String newString = new String(newCharArr);
                    String[] split = newString.split("-");
                    info.userId = split[0] + "-" + split[1];
                }
                info.save();
            }else{
                //vao day la get data cu roi
                String oldData = oldSP.getString(type, null);
                // Reached when the new file has no usable record for this type; old records get
                // neither the mapping flag nor the user id rewrite above.
                if (oldData != null) {
                    info = parseUser_1_0_0(oldData, i);
                    if(info != null) {
                        info.save();
                    }
                }
            }
        }
        //-----------------------------------------------------------------------------------------------------------------------------------
        //Luu lai data login gan nhat
        //Luu lai thang login neu co
        //Luu lai data cua userlogin
        String newL = newSP.getString(NEWEST_LOGIN_CHANNEL, null);
        // 0 is the Unknown slot and is saved when neither file names a channel; a name not found
        // in listType is saved as -1 by findIndexArray.
        int loginType = 0;
        if(newL == null){
            String oldL = oldSP.getString(NEWEST_LOGIN_CHANNEL, null);
            if(oldL != null){
                //co ID se co UserInfo
                loginType = findIndexArray(listType, oldL);
                Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
            }else{
                //khong co ID, trong truong hop Unknown, co ID tinh loginType = 0
                Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
            }
        }else{
            //co ID se co UserInfo
            loginType = findIndexArray(listType, newL);
            Utils.saveInt(loginType, Defines.KEY_LAST_LOGIN_TYPE);
        }
        //--------------------------
        String dataNewestZaloForm = newSP.getString(NEWEST_LOGIN_DATA_CHANNEL, null);
        if(dataNewestZaloForm != null){
            // Parsed as type 0, but a channel field in the JSON overrides that inside
            // parseUser_1_0_0.
            UserInfo info = parseUser_1_0_0(dataNewestZaloForm, 0);
            if(info != null){
                info.save();
            }
        }
        //-----------------------------------------------------------------------------------------------------------------------------------
        String COUNTRY_LOGIN = "country_login";
        // A missing country passes through as null, and string concatenation then builds keys such
        // as "FB_null_".
        String countryLogin = getCountryCode(newSP.getString(COUNTRY_LOGIN, null));
        // The index is again the type passed to the parser, with the LINE prefix added as type 6.
        String[] listLineLoginType = new String[] { "Unknown", "FB_" + countryLogin + "_", "ZL_" + countryLogin + "_", "GG_" + countryLogin + "_", "ZM_" + countryLogin + "_", "GU_" + countryLogin + "_", "LINE_" + countryLogin + "_"};
        for (int i = 0; i < listLineLoginType.length; ++i) {
            String type = listLineLoginType[i];
            String newData = newSP.getString(type, null);
            UserInfo info = null;
            if(newData != null && !newData.equals("1")){
                info = parseLineUser_1_0_0(newData, i);
                if(info != null){
                    info.save();
                }
            }
        }
    }

    private static String getCountryCode(String country) {
        // Looked up twice; a null or unmapped name comes back unchanged.
        return mapCountry.get(country) != null ? mapCountry.get(country) : country;
    }

    private static UserInfo parseLineUser_1_0_0(String data, int type) {
        UserInfo info = null;
        try {
            JSONObject obj = new JSONObject(data);

            // A fixed suffix is appended to the stored id. UserID and SessionID are required, so a
            // record lacking either throws and yields null, while the other fields default to
            // empty or 0.
            String userID = obj.getString("UserID") + "-nikkithai";
            String sessionID = obj.getString("SessionID");
            String socialID = "";
            if (obj.has("userIDLine")) {
                socialID = obj.getString("userIDLine");
            }
            int isMapping = 0;
            if (obj.has("isMapping")) {
                isMapping = obj.getInt("isMapping");
            }
            String displayName = "";
            if (obj.has("profileName")) {
                displayName = obj.getString("profileName");
            }

            info = new UserInfo();
            info.userId = userID;
            info.socialId = socialID;
            info.sessionId = sessionID;
            // Any non-zero isMapping counts as mapped.
            if(isMapping == 0) {
                info.map = false;
            }else{
                info.map = true;
            }
            info.type = type;
            info.displayName = displayName;
        } catch (Exception e) {
            info = null;
        }
        return info;
    }
    private static UserInfo parseUser_1_0_0(String data, int type) {
        UserInfo info = null;
        try {
            JSONObject obj = new JSONObject(data);
            String userID = obj.getString("UserID");
            String sessionID = obj.getString("SessionID");
            // All of UserID, SessionID and OauthCode are required; a missing one throws
            // JSONException, and the method returns null.
            String oauthCode = obj.getString("OauthCode");
            String socialID = "";
            if(obj.has("socialID")) {
                socialID = obj.getString("socialID");
            }
            info = new UserInfo();
            info.userId = userID;
            info.socialId = socialID;
            info.sessionId = sessionID;
            info.oauthen = oauthCode;
            info.type = type;

            if(obj.has("channel")){
                String sType = obj.getString("channel");
                // Channel codes map to the same indexes as listType in update_1_0_0, except that
                // the code for 5 here is GU_ZL.
                HashMap<String, Integer> listType = new HashMap<String, Integer>() {{
                    put("Unknown", 0);
                    put("FB", 1);
                    put("ZL", 2);
                    put("GG", 3);
                    put("ZM", 4);
                    put("GU_ZL", 5);
                }};
                info.type = listType.get(sType);
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     * Exact, case-sensitive linear search that returns the first matching index, or -1 when
     * nothing matches.
     */
    private static int findIndexArray(String[] listType, String textFind){
        for(int i = 0; i < listType.length; ++i){
            if(listType[i].equals(textFind)){
                return i;
            }
        }
        return -1;
    }
}
