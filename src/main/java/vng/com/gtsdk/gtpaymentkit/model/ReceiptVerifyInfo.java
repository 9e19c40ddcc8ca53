/*
 * Holds one purchase receipt's request parameters queued for server verification, with the time it
 * next becomes due and how many retries it has had. update pushes that due time back on the
 * TimeVerify schedule. compareTo orders receipts by due time, so a sorted list starts with the
 * earliest. Gson stores the three fields under their SerializedName keys.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;

public class ReceiptVerifyInfo extends ModelInfo implements Comparable<ReceiptVerifyInfo> {
    @SerializedName("timeCallVerify")
    private long timeCallVerify = Long.valueOf(Utils.getTimeStamp());

    @SerializedName("countVerified")
    private int countVerified = -1;

    @SerializedName("receiptParams")
    private HashMap<String, String> receiptParams;

    public ReceiptVerifyInfo(HashMap<String, String> receiptParams) {

        this.receiptParams = receiptParams;
    }

    public long getTimeUpdate() {
        return timeCallVerify;
    }

    /**
     * The count starts at -1, so the first call brings it to 0, which TimeVerify maps to -1, and
     * no delay is added. Later calls go 0→1 (+10), 1→2 (+60), 2→3 (+900), 3→4 (+3600), 4→5
     * (+10800) and 5→6 (+43200). Delays add to the previous due time, not to the current clock.
     */
    public void update() {
        this.countVerified++;
        long timadd = TimeVerify.getTime(countVerified);
        if (timadd >= 0)
            timeCallVerify += timadd;
    }

    public int getCountVerified() {
        return countVerified;
    }

    public HashMap<String, String> getReceiptParams() {
        return receiptParams;
    }

    public void updateParams(){
        // ts is written before sig is built, so the signature covers the new timestamp.
        receiptParams.put("ts", Utils.getTimeStamp());
        receiptParams.put("sig", PaymentAdapter.buildSig(receiptParams));

    }

    public String getSkuID() {
        return receiptParams.get("productID");
    }

    @Override
    public int compareTo(@NonNull ReceiptVerifyInfo receiptVerifyInfo) {
        // Equal due times give 0 and a later due time sorts after, so an ascending sort puts the
        // earliest-due receipt at index 0.
        return getTimeUpdate() == receiptVerifyInfo.getTimeUpdate() ? 0 :
                getTimeUpdate() >= receiptVerifyInfo.getTimeUpdate() ? 1 : -1;
    }


    public static class TimeVerify {
        public static final int FirstTimes = 1;
        public static final long FirstTimeCallVerify = 10;
        public static final int SecondTimes = 2;
        public static final long SecondTimeCallVerify = 60;
        public static final int ThirdTimes = 3;
        public static final long ThirdTimeCallVerify = 15 * 60;
        public static final int FourthTimes = 4;
        public static final long FourthTimeCallVerify = 1 * 60 * 60;
        public static final int FifththTimes = 5;
        public static final long FifththTimeCallVerify = 3 * 60 * 60;
        public static final int SixthTimes = 6;
        public static final long SixthTimeCallVerify = 12 * 60 * 60;


        /**
         * Maps a retry count from 1 to 6 to its added delay in seconds; any other count, including
         * 0, yields -1.
         */
        public static long getTime(int couter) {
            long time = -1;
            switch (couter) {
                case FirstTimes:
                    time = FirstTimeCallVerify;
                    break;
                case SecondTimes:
                    time = SecondTimeCallVerify;
                    break;
                case ThirdTimes:
                    time = ThirdTimeCallVerify;
                    break;
                case FourthTimes:
                    time = FourthTimeCallVerify;
                    break;
                case FifththTimes:
                    time = FifththTimeCallVerify;
                    break;
                case SixthTimes:
                    time = SixthTimeCallVerify;
                    break;
            }
            return time;
        }
    }

    @Override
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"countVerified\":\"").append(countVerified).append("\",");
        sb.append("\"timeCallVerify\":\"").append(timeCallVerify).append("\",");
        sb.append("\"receiptParams\":\"").append(receiptParams.toString()).append("\"");
        sb.append("}");
        return sb.toString();
    }
}
