/*
 * Runs repeated server verification of queued purchase receipts. addPurchase queues and saves a
 * receipt, then calls start. start sorts the pending list by due time and replaces the Timer with
 * a ProcessTimer that runs the due entries at once or waits for the earliest one. ProcessTimer
 * verifies each entry on its own thread. Success drops the entry; failure reschedules it through
 * ReceiptVerifyInfo.update until the retry limit. After each round, start runs again.
 */
package vng.com.gtsdk.gtpaymentkit.task;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

/**
 * Holds receipts waiting for verification and persists them under GT_VERIFY_DATA, together with
 * those whose verification is still running. It keeps one Timer that fires when the earliest entry
 * is due. The timer, the verify threads and the main thread share the lists under this object's
 * lock.
 */
public class VerifyTask {
    public static final String TAB_IAPVERIFY = "TAB_IAPVERIFY";
    PaymentAdapter paymentAdapter;
    private static VerifyTask instance;
    private Timer timer;
    private ArrayList<ReceiptVerifyInfo> mapPurchase;
    private final ArrayList<ReceiptVerifyInfo> verifying = new ArrayList<>();
    private static final String GT_VERIFY_DATA = "gtverifydata";


    /**
     * Lazily created singleton; once the instance exists, the adapter passed on later calls is
     * ignored.
     */
    public static VerifyTask getInstance(@NonNull PaymentAdapter adapter) {
        if (instance == null)
            instance = new VerifyTask(adapter);
        return instance;
    }

    public VerifyTask(@NonNull PaymentAdapter adapter) {
        Log.d(TAB_IAPVERIFY, "INIT");
        paymentAdapter = adapter;
        mapPurchase = new ArrayList<>();

        // Saved data replaces the empty list. updateLocalData also writes the verifying entries,
        // so receipts whose verification had not ended at the last save come back here as pending.
        String mapString = Utils.loadString(GT_VERIFY_DATA);
        if (mapString != null) {
            Type type = new TypeToken<ArrayList<ReceiptVerifyInfo>>() {
            }.getType();
            Gson gson = new Gson();
            mapPurchase = gson.fromJson(mapString, type);
            Log.d(TAB_IAPVERIFY, "get Data : + " + mapString);
        }

    }

    public synchronized void updateLocalData() {
        Log.d(TAB_IAPVERIFY, "UpdateLocalData with record numbers  is " + mapPurchase.size());
        Gson gson = new Gson();
        if (mapPurchase != null) {
            // Copies the pending list so that adding the running entries leaves it unchanged.
            ArrayList<ReceiptVerifyInfo> stored = new ArrayList<>(mapPurchase);
            stored.addAll(verifying);
            Utils.saveString(gson.toJson(stored), GT_VERIFY_DATA);
        }
    }

    /**
     * A verification has ended: the entry is no longer stored as running.
     */
    private synchronized void endVerify(ReceiptVerifyInfo info) {
        verifying.remove(info);
        updateLocalData();
    }

    public synchronized void addPurchase(@NonNull ReceiptVerifyInfo receiptVerifyInfo) {
        Log.d(TAB_IAPVERIFY,"Add new purrchase : " + receiptVerifyInfo.toJson());
        mapPurchase.add(receiptVerifyInfo);
        updateLocalData();
        start();
    }

    public synchronized void start() {
        Log.d(TAB_IAPVERIFY, "sTART");

        if (mapPurchase.size() > 0) {
            Log.d(TAB_IAPVERIFY, "sTART with " + mapPurchase.size());
            // Index 0 must be the earliest-due entry, because the delay below is taken from it.
            Collections.sort(mapPurchase);
            ArrayList<ReceiptVerifyInfo> verifyInfos = new ArrayList<>();
            long currentTime = Long.valueOf(Utils.getTimeStamp());
            for (ReceiptVerifyInfo receiptVerifyInfo : mapPurchase) {
                // An entry is due once the clock has reached its due time; an entry that has never
                // failed, or has failed only once, is due at once.
                if (currentTime >= receiptVerifyInfo.getTimeUpdate()) {
                    verifyInfos.add(receiptVerifyInfo);
                }
            }

            // init timer if timer is running then cancel timer
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }


            // Only one timer exists at a time, so any delayed run already scheduled is replaced by
            // one computed from the current list.
            timer = new Timer();
            ProcessTimer processTimer = new ProcessTimer();
            if (verifyInfos.size() > 0) {
                Log.d(TAB_IAPVERIFY, "starting now");
                processTimer.addPurchased(verifyInfos);
                timer.schedule(processTimer, 0);
            } else {
                Log.d(TAB_IAPVERIFY,"start after :" + (mapPurchase.get(0).getTimeUpdate() - currentTime) * 1000);
                // Nothing is due, so the task runs with an empty list after the gap to the
                // earliest entry. For example, now 1000 and earliest due 1060 gives 60000 ms. That
                // run only saves and calls start, which then finds the entry due.
                timer.schedule(processTimer, (mapPurchase.get(0).getTimeUpdate() - currentTime) * 1000);
            }


        } else {
            // With nothing pending, any scheduled run is dropped.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Looks only at pending entries; an entry whose verification is running sits in verifying and
     * is not found here.
     */
    public synchronized boolean isIteamHasNotVerified(String skuID)
    {
        if (mapPurchase != null)
        {
            for(ReceiptVerifyInfo receiptVerifyInfo : mapPurchase)
            {
                if (receiptVerifyInfo
                        .getReceiptParams()
                        .get("productID").equals(skuID))return true;
            }
        }

        return false;
    }


    class ProcessTimer extends TimerTask {

        private ArrayList<ReceiptVerifyInfo> listPurchaseVerify;

        public ProcessTimer() {
            listPurchaseVerify = new ArrayList<>();
        }

        public void addPurchased(@NonNull ArrayList<ReceiptVerifyInfo> listPurchaseVerify) {
            this.listPurchaseVerify = listPurchaseVerify;
        }

        /**
         * The work moves to a new thread so the Timer thread returns at once. Each verify then
         * runs on a further thread of its own, so the loop does not wait for results.
         */
        public void run() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listPurchaseVerify.size() > 0) {
                        Log.d(TAB_IAPVERIFY, "listPurchaseVerify =" + listPurchaseVerify.size());
                        for (final ReceiptVerifyInfo info : listPurchaseVerify) {
                            // Each entry moves to the running list before it is verified, so it
                            // stays stored. A success leaves it out, and a failure may add it back.
                            synchronized (instance) {
                                instance.mapPurchase.remove(info);
                                instance.verifying.add(info);
                            }
                            Log.d(TAB_IAPVERIFY, "remove .  mapPucharsed  =  " + instance.mapPurchase.size());

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.paymentAdapter.verifyProcess(info, new VerifyCallback() {
                                        @Override
                                        public void onVerifySuccess() {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Success :  " + info.getTimeUpdate() + " count : " + info.getCountVerified());
                                            instance.endVerify(info);
                                        }

                                        @Override
                                        public void onVerifyFail(ReceiptVerifyInfo receiptVerifyInfo, String msg) {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Fail");
                                            Log.d(TAB_IAPVERIFY,"Fail with count" + info.getCountVerified());

                                            if (receiptVerifyInfo != null) {
                                                receiptVerifyInfo.update();
                                                Log.d(TAB_IAPVERIFY,"reset Add again for " + receiptVerifyInfo.getCountVerified()+" Fail");
                                                // A receipt is re-added on its first six failures,
                                                // when the count after update is 0 to 5. It is
                                                // dropped on the seventh failure, when the count
                                                // reaches 6.
                                                if (receiptVerifyInfo.getCountVerified() <= ReceiptVerifyInfo.TimeVerify.FifththTimes) {
                                                    Log.d(TAB_IAPVERIFY,"reset Add again for " + receiptVerifyInfo.getCountVerified()+" Fail");
                                                    // Re-adding before endVerify keeps the entry in one
                                                    // of the two stored lists at every save; addPurchase
                                                    // also restarts the timer.
                                                    addPurchase(receiptVerifyInfo);
                                                }
                                            }
                                            instance.endVerify(info);

                                        }
                                    });
                                }


                            }).start();
                        }
                    }
                    // Saves the entries now in verifying, then lets start schedule what is left
                    // pending; entries under verification are out of the pending list, so start
                    // does not pick them again.
                    updateLocalData();
                    instance.start();
                }
            }).start();

        }

        public boolean cancel() {
            return super.cancel();

        }
    }
}
