/*
 * Robolectric tests of the payment path: Sdk.pay, the billing helper, the SDK notice dialog and
 * receipt verification against a local wallet server. Before each test a guest user 321-th is
 * saved, the adapter's processing flag is cleared, its wallet URL is pointed at the server, and
 * the player is set not to pay. The answer reference holds the server's reply, which defaults to
 * returnCode 1. The tests cover unlisted and cancelled products, a paid purchase and its signed
 * form, a receipt held in storage during verification, the retry queue across a restart, how
 * answers are sorted into success, queue or drop, and the growth of retry delays.
 */
package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belberio.plugin.Sdk;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Tracker;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.IabHelper;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private TestSupport.Server wallet;
    /**
     * Server threads read the reply while the test thread changes it, so it is held in an
     * AtomicReference.
     */
    private final AtomicReference<String> answer = new AtomicReference<>("{\"returnCode\":1,\"returnMessage\":\"ok\"}");

    @Before
    public void signInAndPointTheWalletHere() throws Exception {
        TestSupport.launchGame();
        TestSupport.nextStarted();
        new UserInfo("{\"userId\":\"321-th\",\"displayName\":\"Ann\",\"sessionId\":\"s\",\"type\":5,\"lastUpdateSession\":1}").save();
        wallet = new TestSupport.Server(form -> answer.get());
        // The adapter sits in a static field and outlives a single test, so its processing flag is
        // cleared before each one.
        adapter().isProcessing = false;
        adapter().setWalletUrl(wallet.url());
        // By default the purchase flow ends without payment.
        IabHelper.setPlayerPays(false);
    }

    @After
    public void stopWallet() {
        wallet.stop();
    }

    /**
     * pAdapter is a private static field, so reflection reads it with a null target.
     */
    private static PaymentAdapter adapter() throws Exception {
        Field field = GTPaymentManager.class.getDeclaredField("pAdapter");
        field.setAccessible(true);
        return (PaymentAdapter) field.get(null);
    }

    /** Pays through Sdk.pay and returns the SDK notice the player sees. */
    private static String pay(String productID) {
        // Remembering the current dialog lets the wait below notice only a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Sdk.pay(35, productID, "Gems", "zone1", "trans1", "role1", "Hero", "order1", "sign");
        TestSupport.startNext(MainActivity.class);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Presses the notice's positive button; the SDK screen must then finish.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(MainActivity.currentActivity.isFinishing());
    }

    @Test
    public void unpaidOrCancelledPurchaseEndsInTheErrorToast() {
        String notice = pay("gem_unlisted");
        // An unlisted product ends with this notice, and the toast repeats it after "pay error:".
        assertEquals("Vật phẩm chưa được đăng ký với Google In-app Billing", notice);
        ok();
        assertEquals("pay error:" + notice, ShadowToast.getTextOfLatestToast());

        // A listed product that the player does not pay for ends as a user cancel.
        IabHelper.listProduct("gem_cancel", "฿35.00", 35000000L, "THB");
        assertEquals("User cancel", pay("gem_cancel"));
        ok();
        assertEquals("pay error:User cancel", ShadowToast.getTextOfLatestToast());
        // Neither failure sends a verify request.
        assertTrue(wallet.forms.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedWithASignedReceipt() throws Exception {
        // The price is given in micros: 35000000 ÷ 1000000 gives the amount "35" sent in the form.
        IabHelper.listProduct("gem100", "฿35.00", 35000000L, "THB");
        IabHelper.setPlayerPays(true);
        assertEquals(TestSupport.app().getString(R.string.mess_notice_payment_success), pay("gem100"));
        ok();

        HashMap<String, String> form = wallet.forms.get(0);
        assertEquals("321-th", form.get("userID"));
        assertEquals("gem100", form.get("productID"));
        assertEquals("35", form.get("amount"));
        assertEquals("THB", form.get("currency"));
        assertTrue(form.get("receipt").contains("\"productId\":\"gem100\""));
        // Rebuilds the signature: the form fields except sig, sorted by key, have their values
        // joined and signed with HMAC-SHA256 using the game's secret key, and the result is
        // written as lowercase hex. b & 0xff drops the sign extension, and %02x pads single
        // digits.
        TreeMap<String, String> signed = new TreeMap<>(form);
        String sig = signed.remove("sig");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(GTSDK.shared.gameInfo.secrectKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(String.join("", signed.values()).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), sig);
        // The tracker recorded the purchase with its formatted price, amount, product and
        // currency.
        assertEquals("฿35.00|35|33|gem100|THB", Tracker.purchaseEvents.get(Tracker.purchaseEvents.size() - 1));

        // A purchase still owned from an earlier run is verified, with its fractional price.
        IabHelper.listProduct("gem099", "$0.99", 990000L, "USD");
        // Buying while the player pays leaves an owned purchase; after payment is turned off, pay
        // still verifies that owned receipt. 990000 micros give the amount "0.99".
        new IabHelper(TestSupport.app(), null).launchPurchaseFlow(Utils.getActivity(), "gem099", 1, (result, purchase) -> { }, "{}", null);
        IabHelper.setPlayerPays(false);
        assertEquals(TestSupport.app().getString(R.string.mess_notice_payment_success), pay("gem099"));
        assertEquals("0.99", wallet.forms.get(1).get("amount"));
    }

    @Test
    public void aReceiptStaysStoredWhileItsVerificationRuns() throws Exception {
        // The latch holds the server's reply so the test can look at storage while verification is
        // still running.
        CountDownLatch release = new CountDownLatch(1);
        wallet.stop();
        wallet = new TestSupport.Server(form -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return answer.get();
        });
        adapter().setWalletUrl(wallet.url());
        VerifyTask task = VerifyTask.getInstance(adapter());
        task.addPurchase(new ReceiptVerifyInfo(new HashMap<>(Map.of("productID", "gem400"))));
        // The request is out and the timer's run has ended; the app could be killed now.
        TestSupport.await(() -> wallet.forms.size() == 1 && TestSupport.field(task, "timer") == null);
        // The receipt stays under gtverifydata until the server answers.
        assertTrue(Utils.loadString("gtverifydata").contains("gem400"));
        release.countDown();
        // After the reply arrives, the stored list empties to "[]".
        TestSupport.await(() -> "[]".equals(Utils.loadString("gtverifydata")));
    }

    @Test
    public void failedVerificationIsQueuedRetriedAndKeptAcrossAStart() throws Exception {
        // -70 counts as a failed verification, which puts the receipt in the retry queue.
        answer.set("{\"returnCode\":-70,\"returnMessage\":\"wallet down\"}");
        IabHelper.listProduct("gem200", "฿70.00", 70000000L, "THB");
        IabHelper.setPlayerPays(true);
        assertEquals("wallet down", pay("gem200"));
        ok();
        // The first retry is due at once and fails too; the next one waits 10 s.
        TestSupport.await(() -> String.valueOf(Utils.loadString("gtverifydata")).contains("\"countVerified\":1"));
        assertEquals(2, wallet.forms.size());
        // Paying for the same product while its receipt is queued shows the "not verified yet"
        // notice.
        assertEquals(TestSupport.app().getString(R.string.mess_process_verify_dont_success), pay("gem200"));
        ok();

        // The next start reloads the queue; the receipt verifies and leaves it.
        answer.set("{\"returnCode\":1,\"returnMessage\":\"ok\"}");
        // Moves every stored due time to 3 s from now, so the reloaded queue retries soon.
        long due = Long.parseLong(Utils.getTimeStamp()) + 3;
        Utils.saveString(Utils.loadString("gtverifydata").replaceAll("\"timeCallVerify\":\\d+", "\"timeCallVerify\":" + due), "gtverifydata");
        // The old process ends, and its timer with it.
        ((Timer) TestSupport.field(VerifyTask.getInstance(adapter()), "timer")).cancel();
        // Clearing both statics and launching again stands for a new process, which reloads the
        // queue from storage.
        TestSupport.clearStatics(VerifyTask.class, "instance");
        TestSupport.clearStatics(GTPaymentManager.class, "pAdapter");
        TestSupport.launchGame();
        // The new adapter needs the wallet URL again.
        adapter().setWalletUrl(wallet.url());
        TestSupport.await(() -> wallet.forms.size() == 3 && "[]".equals(Utils.loadString("gtverifydata")));
        assertEquals("gem200", wallet.forms.get(2).get("productID"));
    }

    @Test
    public void verifyAnswersThatQueueAndThatDoNot() throws Exception {
        // Each row gives a reply and the start of the expected outcome: code 1 succeeds, -503, -8
        // and a reply without returnCode are queued, and -2 is dropped.
        String[][] cases = {
                {"{\"returnCode\":1,\"returnMessage\":\"ok\"}", "success"},
                {"{\"returnCode\":-503,\"returnMessage\":\"busy\"}", "queue busy"},
                {"{\"returnCode\":-8,\"returnMessage\":\"later\"}", "queue later"},
                {"{\"returnCode\":-2,\"returnMessage\":\"bad receipt\"}", "drop bad receipt"},
                {"{\"status\":1}", "queue"},
        };
        for (String[] c : cases) {
            answer.set(c[0]);
            List<String> result = new ArrayList<>();
            ReceiptVerifyInfo info = new ReceiptVerifyInfo(new HashMap<>());
            adapter().verifyProcess(info, new VerifyCallback() {
                @Override
                public void onVerifySuccess() {
                    result.add("success");
                }

                @Override
                public void onVerifyFail(ReceiptVerifyInfo receipt, String message) {
                    // If the callback gets the same receipt instance, the receipt is queued; if it
                    // gets a different one, the receipt is dropped.
                    result.add((receipt == info ? "queue " : "drop ") + message);
                }
            });
            TestSupport.await(() -> !result.isEmpty());
            // The outcome doubles as the failure message, to show which row failed.
            assertTrue(result.get(0), result.get(0).startsWith(c[1]));
        }
        // With the server stopped the request cannot connect, and the same receipt comes back to
        // be queued.
        wallet.stop();
        List<ReceiptVerifyInfo> failed = new ArrayList<>();
        ReceiptVerifyInfo info = new ReceiptVerifyInfo(new HashMap<>());
        adapter().verifyProcess(info, new VerifyCallback() {
            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onVerifyFail(ReceiptVerifyInfo receipt, String message) {
                failed.add(receipt);
            }
        });
        TestSupport.await(() -> !failed.isEmpty());
        assertSame(info, failed.get(0));
    }

    @Test
    public void retryDelaysGrowAndTheQueueSortsByDueTime() {
        ReceiptVerifyInfo info = new ReceiptVerifyInfo(new HashMap<>());
        long start = info.getTimeUpdate();
        // Each update adds the next delay in seconds. For example, after three updates the due
        // time is start + 0 + 10 + 60 = start + 70, and the eighth update adds 0.
        long[] added = {0, 10, 60, 15 * 60, 3600, 3 * 3600, 12 * 3600, 0};
        long due = start;
        for (long delay : added) {
            info.update();
            due += delay;
            assertEquals(due, info.getTimeUpdate());
        }
        ReceiptVerifyInfo fresh = new ReceiptVerifyInfo(new HashMap<>());
        List<ReceiptVerifyInfo> queue = new ArrayList<>(List.of(info, fresh));
        // Sorted by due time, the fresh receipt comes before the one pushed 16 h 16 min 10 s
        // ahead.
        Collections.sort(queue);
        assertSame(fresh, queue.get(0));
        // A receipt built from an empty map has no SKU.
        assertNull(fresh.getSkuID());
    }
}
