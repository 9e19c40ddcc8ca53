/*
 * Parses a boot response into ban, notice, login-channel and support-channel fields. Channel
 * entries carry line, index and name; parseChannels sorts them by line and then index, and groups
 * the names into one row per line. A parse failure in the constructor goes to Utils.throwException
 * and leaves the remaining fields at their defaults. The static shared field holds an instance for
 * use by other code.
 */
package vng.com.gtsdk.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class BootInfo {
    public boolean banBanned;
    public String[][] loginChannels;
    public boolean notifyShow;
    public String notifyMessage;
    public String banUrl;
    public String banNotify;
    public String banButton;
    public int banCounter;
    public String[][] supportChannels;
    public String isShowSupport;

    public BootInfo() {
    }

    public BootInfo(JSONObject dict) {
        try {
            JSONObject ban = dict.getJSONObject("bann");
            // banned is read through get().toString(), so a JSON boolean true or the string "true"
            // in any case sets the flag, and any other value gives false.
            banBanned = Boolean.parseBoolean(ban.get("banned").toString());
            banNotify = ban.getString("notify");
            banButton = ban.getString("button");
            banUrl = ban.getString("url");
            // counter must hold integer text; when the key is absent, banCounter is set to -1.
            if (ban.has("counter"))
                banCounter = Integer.parseInt(ban.getString("counter"));
            else
                banCounter = -1;

            JSONObject notify = dict.getJSONObject("notify");
            notifyShow = notify.getBoolean("show");
            notifyMessage = notify.getString("notify");

            // login_channel is optional; without it, loginChannels and supportChannels stay null
            // rather than empty.
            JSONObject login_channel = dict.optJSONObject("login_channel");
            if (login_channel != null) {
                JSONArray arr = login_channel.optJSONArray("list");
                // A missing list becomes an empty array, so loginChannels ends up as a zero-length
                // array.
                if (arr == null) {
                    arr = new JSONArray();
                }
                this.loginChannels = parseChannels(arr);

                JSONObject supportChannel = login_channel.optJSONObject("support");
                if (supportChannel!= null) {
                    arr = supportChannel.optJSONArray("list");
                    // Once a support object is present, is_show is required, and its absence
                    // throws before supportChannels is set.
                    isShowSupport = supportChannel.getString("is_show");
                    if (arr == null) {
                        arr = new JSONArray();
                    }

                    this.supportChannels = parseChannels(arr);
                }
            }
        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    public String[][] parseChannels(JSONArray arr) throws Exception {
        int size = arr.length();
        List<JSONObject> tmpList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            JSONObject obj = arr.getJSONObject(i);
            tmpList.add(obj);
        }

        // Sorts by line, then by index within the same line; a missing line or index goes to
        // Utils.throwException, and the pair compares as 0 if that call returns.
        Collections.sort(tmpList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                try {
                    int line1 = o1.getInt("line");
                    int line2 = o2.getInt("line");
                    if (line1 < line2)
                        return -1;
                    if (line1 == line2) {
                        int index1 = o1.getInt("index");
                        int index2 = o2.getInt("index");
                        return (index1 < index2) ? -1 : 1;
                    } else
                        return 1;
                } catch (Exception ex) {
                    Utils.throwException(ex);
                }

                return 0;
            }
        });

        ArrayList<ArrayList<String>> tmp1 = new ArrayList<ArrayList<String>>();
        ArrayList<String> tmp2 = null;
        // current starts at -1, so the first entry opens a new row unless its line is -1.
        int current = -1;
        for (int i = 0; i < size; i++) {
            JSONObject dict = tmpList.get(i);
            int line = dict.getInt("line");
            // Because the list is sorted, a change of line closes the previous row and starts a
            // new one, so all entries with the same line share one row.
            if (current != line) {
                if (tmp2 != null) {
                    tmp1.add(tmp2);
                }
                current = line;
                tmp2 = new ArrayList<String>();
            }
            // The name is taken through toString, so a non-string name is kept as its text.
            tmp2.add(dict.get("name").toString());
        }
        // The last row has no following line change, so it is added here; on empty input tmp2
        // stays null and the result is a zero-length array.
        if (tmp2 != null) {
            tmp1.add(tmp2);
        }

        String[][] result = new String[tmp1.size()][];
        int i = 0;
        for (ArrayList<String> tmp : tmp1) {
            int len = tmp.size();
            String[] arr1 = tmp.toArray(new String[len]);
            result[i] = arr1;
            ++i;
        }

        return result;
    }

    public static BootInfo shared;
}
