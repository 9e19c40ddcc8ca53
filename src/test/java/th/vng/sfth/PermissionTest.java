/*
 * Robolectric tests for the game's runtime-permission flows. The first is the storage gate: at
 * launch it kills the process and reopens through a gate activity. The second is the plugin's
 * request queue, which parks calls made during the startup flow and replays them later. The third
 * is the SDK permission screen, with its explain, deny and settings dialogs. Every test starts
 * from the state set in reset, and each system prompt is answered through the bridge activity or
 * screen that raised it. Callbacks append to the shared results list, so the order of its entries
 * proves the order in which the flows finished.
 */
package th.vng.sfth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.belberio.fbhx2.MainActivity;
import com.belberio.permission.runtime.BridgeActivity;
import com.belberio.plugin.YeahPermission;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Single-permission array for runtime requests outside the startup set; it is also compared
     * element by element with what the bridge prompts for.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * Log of callback outcomes, such as "audio ok", "init fail", "complete" or "fail <code>".
     * JUnit builds a new test object per method, so it starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Runs before every test. The plugin's static state and the killed-process record outlive a
     * test instance, so both are cleared. The four permissions are then denied so that every flow
     * starts with nothing granted.
     */
    @Before
    public void reset() {
        TestSupport.resetYeahPermission();
        ShadowProcess.clearKilledProcesses();
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds a callback that logs success or failure under the given name. Several requests in one
     * test can then be told apart by their order in results.
     */
    private YeahPermission.PermissionsCallBack record(final String name) {
        return new YeahPermission.PermissionsCallBack() {
            @Override
            public void onSucceed() {
                results.add(name + " ok");
            }

            @Override
            public void onFailure() {
                results.add(name + " fail");
            }
        };
    }

    /** The player answers the system prompt that the bridge activity shows. */
    private static void answer(String[] permissions, boolean grant) {
        // The bridge is the next activity started. answerPrompt returns the permissions the bridge
        // asked for, which must match the expected array in content and order. The bridge must
        // also finish itself once answered.
        BridgeActivity bridge = TestSupport.startNext(BridgeActivity.class);
        assertArrayEquals(permissions, TestSupport.answerPrompt(bridge, grant));
        assertTrue(bridge.isFinishing());
    }

    /**
     * Starting MainActivity with the launcher intent while storage is denied must kill the process
     * and start the gate. The gate is returned so a test can check that it finishes and can feed
     * it activity results.
     */
    private static com.belberio.fbhx2.PermissionActivity launchWithoutStorage() {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).create();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        return TestSupport.startNext(com.belberio.fbhx2.PermissionActivity.class);
    }

    private static void assertStarted(Class<? extends Activity> cls) {
        assertEquals(cls.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    /**
     * First confirms the latest alert is the plugin's rationale dialog by its fixed message text,
     * then clicks the given button. The idle call runs the work the click posts before the test
     * asserts anything.
     */
    private static void clickYeahDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("为了游戏的正常运行，请授予相关权限保证正常使用", shadowOf(dialog).getMessage().toString());
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }

    @Test
    public void storageGateGrantedStartsTheGameAgain() {
        com.belberio.fbhx2.PermissionActivity gate = launchWithoutStorage();
        answer(TestSupport.STORAGE, true);
        assertStarted(MainActivity.class);
        assertTrue(gate.isFinishing());
    }

    /**
     * With no rationale, a denial counts as final. The positive button opens the app-details
     * settings page for result with request code 0x3a04. Both returns from settings carry
     * RESULT_CANCELED, so the gate must decide by re-checking the grant, not by the result code.
     */
    @Test
    public void storageDeniedForGoodOpensSettingsAndTheReturnChecksAgain() {
        com.belberio.fbhx2.PermissionActivity gate = launchWithoutStorage();
        answer(TestSupport.STORAGE, false);
        clickYeahDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(0x3a04, settings.requestCode);

        // Back from settings still denied for good: the request runs again.
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The re-check asks again through a new bridge. Denying it brings back the same rationale
        // dialog, whose positive button opens settings a second time.
        answer(TestSupport.STORAGE, false);
        clickYeahDialog(DialogInterface.BUTTON_POSITIVE);
        settings = shadowOf(gate).getNextStartedActivityForResult();

        // Granted in settings: the game starts.
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.STORAGE);
        // The result code is still RESULT_CANCELED, yet the game starts, because storage is now
        // granted.
        shadowOf(gate).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertStarted(MainActivity.class);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void storageDeniedAsksAgainOrCancelEndsTheGate() {
        // Rationale is on, so a denial is a soft one: the positive button asks again through
        // another bridge, and the negative button ends the gate.
        for (String permission : TestSupport.STORAGE) {
            shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        com.belberio.fbhx2.PermissionActivity gate = launchWithoutStorage();
        answer(TestSupport.STORAGE, false);
        clickYeahDialog(DialogInterface.BUTTON_POSITIVE);
        answer(TestSupport.STORAGE, false);
        clickYeahDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(gate.isFinishing());
        // Nothing else was started, so cancelling leaves the game closed.
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void runtimeRequestAsksAndReportsTheAnswer() {
        // A plain activity with no startup flow running. Each request goes straight to its own
        // bridge and reports the answer, and a denial here raises no rationale dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YeahPermission.requestPermissions(activity, AUDIO, record("audio"));
        answer(AUDIO, false);
        YeahPermission.requestPermissions(activity, AUDIO, record("audio"));
        answer(AUDIO, true);
        assertEquals(List.of("audio fail", "audio ok"), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void requestsMadeDuringTheStartupFlowAreParkedAndReplayed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // initPermissions opens the startup flow. Its bridge intent is only peeked, not taken, so
        // the next check can show that the two calls that follow start no bridge of their own.
        YeahPermission.initPermissions(activity, TestSupport.STORAGE, record("init"));
        Intent initBridge = shadowOf(TestSupport.app()).peekNextStartedActivity();
        YeahPermission.requestPermissions(activity, AUDIO, record("audio"));
        YeahPermission.onResumePermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, record("resume"));
        assertEquals(initBridge, shadowOf(TestSupport.app()).peekNextStartedActivity());

        // After the startup answer, the parked calls replay in the order the results show: the
        // resume request, made later, completes ahead of the audio request.
        answer(TestSupport.STORAGE, true);
        answer(new String[]{Manifest.permission.GET_ACCOUNTS}, true);
        answer(AUDIO, true);
        assertEquals(List.of("init ok", "resume ok", "audio ok"), results);

        // The replayed request is done: a later startup flow replays nothing.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // Accounts is denied again so the new startup flow has something to ask. Only one bridge
        // and one new result are expected, so no parked request was left to replay.
        YeahPermission.initPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, record("again"));
        answer(new String[]{Manifest.permission.GET_ACCOUNTS}, true);
        assertEquals(List.of("init ok", "resume ok", "audio ok", "again ok"), results);
    }

    @Test
    public void grantedRuntimeCallLeavesTheStartupDialogAndParkedRequestAlone() {
        // Rationale is on for storage, so denying the startup request leaves the rationale dialog
        // open. During that time the accounts request is parked. Audio is already granted, so its
        // request succeeds at once without touching the dialog or the queue, which is why "audio
        // ok" is logged first.
        for (String permission : TestSupport.STORAGE) {
            shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YeahPermission.initPermissions(activity, TestSupport.STORAGE, record("init"));
        answer(TestSupport.STORAGE, false);
        YeahPermission.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, record("parked"));
        shadowOf(TestSupport.app()).grantPermissions(AUDIO);
        YeahPermission.requestPermissions(activity, AUDIO, record("audio"));

        // The positive button asks for storage again; after that is granted, the parked accounts
        // request replays through its own bridge.
        clickYeahDialog(DialogInterface.BUTTON_POSITIVE);
        answer(TestSupport.STORAGE, true);
        answer(new String[]{Manifest.permission.GET_ACCOUNTS}, true);
        assertEquals(List.of("audio ok", "init ok", "parked ok"), results);
    }

    @Test
    public void sdkPermissionScreenAsksForWhatIsMissing() {
        // Storage is granted by launchGame, so only accounts is missing and the SDK screen opens
        // with its explain dialog; accepting that dialog raises the system prompt.
        TestSupport.launchGame();
        vng.com.gtsdk.core.PermissionActivity screen = TestSupport.startNext(vng.com.gtsdk.core.PermissionActivity.class);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_header_explaination_permission),
                ((TextView) explain.findViewById(R.id.tvTitle)).getText().toString());
        explain.findViewById(R.id.btnAccept).performClick();
        // The system interrupts the prompt: nothing is granted, and the screen asks again.
        screen.onRequestPermissionsResult(9, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, TestSupport.answerPrompt(screen, true));
        assertTrue(screen.isFinishing());
    }

    /**
     * The static setup has to run before the activity is created, since the screen reads the extra
     * list and listener it stores. The listener logs "complete" or "fail <code>" into results.
     * Passing null as the list is the not-set-up case.
     */
    private vng.com.gtsdk.core.PermissionActivity sdkScreen(ArrayList<String> extra) {
        vng.com.gtsdk.core.PermissionActivity.setup(extra, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                results.add("complete");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                results.add("fail " + errorCode);
            }
        });
        return Robolectric.buildActivity(vng.com.gtsdk.core.PermissionActivity.class).setup().get();
    }

    /**
     * The rationale flag is set before the denial, and it decides the screen's next dialog: true
     * gives the retry dialog, while false leads the next accept to settings.
     */
    private static void denyOnce(vng.com.gtsdk.core.PermissionActivity screen, boolean askAgain) {
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, askAgain);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        TestSupport.answerPrompt(screen, false);
    }

    @Test
    public void sdkPermissionScreenDenialRetriesOpensSettingsOrFails() {
        // Storage is granted, so only accounts is asked for. A soft denial shows the denied
        // dialog; its accept dismisses the dialog and asks again.
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.STORAGE);
        vng.com.gtsdk.core.PermissionActivity screen = sdkScreen(new ArrayList<>());
        denyOnce(screen, true);
        Dialog deny = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_header_permission_denied),
                ((TextView) deny.findViewById(R.id.tvTitle)).getText().toString());
        deny.findViewById(R.id.btnAccept).performClick();
        assertFalse(deny.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        TestSupport.answerPrompt(screen, false);
        // Rationale is turned off after the second denial, so this accept opens app-details
        // settings with request code 153 instead of prompting again.
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(153, settings.requestCode);

        // Cancel on the dialog still showing reports CODE_PERMISSION_DENY through the listener and
        // finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of("fail " + GTSDK.CODE_PERMISSION_DENY), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdkPermissionScreenChecksTheCallersListAndCancel() {
        // Storage and accounts are granted, so only the caller's RECORD_AUDIO is missing. Cancel
        // on its dialog fails with the deny code.
        shadowOf(TestSupport.app()).grantPermissions(TestSupport.STORAGE);
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ArrayList<String> extra = new ArrayList<>(List.of(Manifest.permission.RECORD_AUDIO));
        vng.com.gtsdk.core.PermissionActivity screen = sdkScreen(extra);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(List.of("fail " + GTSDK.CODE_PERMISSION_DENY), results);

        // Once audio is granted, a second screen completes straight away without a dialog. The
        // finishing check is made on the first screen.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        sdkScreen(extra);
        assertEquals("complete", results.get(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sdkPermissionScreenWithoutSetupAsksToReopen() {
        // Without a list from setup, the screen shows an alert naming the app, and its positive
        // button kills the process.
        vng.com.gtsdk.core.PermissionActivity screen = sdkScreen(null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.mess_killapp_openagain, screen.getString(R.string.app_name)),
                shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
