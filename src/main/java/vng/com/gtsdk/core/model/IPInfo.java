/*
 * Holds country and language details parsed from JSON, either from a raw string that is also
 * passed to ModelInfo or from an already-parsed object, and writes them back with toJson. The two
 * constructors differ in which keys are required.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class IPInfo extends ModelInfo {
    public String country;
    public String country_language;
    public String default_lang;
    public String flag;

    /**
     * This constructor requires country, country_language and flag; default_lang falls back to
     * empty.
     */
    public IPInfo(String json) {
        super(json);
        try {
            JSONObject dict = new JSONObject(json);

            this.country = dict.getString("country");
            this.country_language = dict.getString("country_language");
            this.default_lang = dict.optString("default_lang", "");
            this.flag = dict.getString("flag");

        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    /**
     * Only country is required here; country_language falls back to default_lang, and flag falls
     * back to empty.
     */
    public IPInfo(JSONObject dict) {
        try {
            this.country = dict.getString("country");
            this.default_lang = dict.optString("default_lang", "");
            this.country_language = dict.optString("country_language", default_lang);
            this.flag = dict.optString("flag", "");

        } catch (Exception ex) {
            Utils.throwException(ex);
        }
    }

    @Override
    public String toJson() {
        // The keys match those the constructors read, so the output can be parsed again by either
        // constructor.
        String json = "{"
                + "\"country\":\"" + country + "\""
                + ",\"country_language\":\"" + country_language + "\""
                + ",\"default_lang\":\"" + default_lang + "\""
                + ",\"flag\":\"" + flag + "\""
                + "}";
        return json;
    }
}
