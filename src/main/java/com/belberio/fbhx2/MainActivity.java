/*
 * Launch activity of the game, built on Unity's native activity. onCreate checks the storage
 * permissions. When they are held, entry initialises speech input, crash reporting, Sdk, the
 * engine helpers and immersive mode. Otherwise it opens PermissionActivity and ends the process.
 * Lifecycle, key, result and permission callbacks are forwarded to Sdk when mUseSdk is set.
 * notInit makes entry run only once, with onResume calling delayEntry as a second path into it.
 */
package com.belberio.fbhx2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.belberio.permission.AndPermission;
import com.belberio.plugin.Sdk;
import com.belberio.plugin.YeahPermission;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ImagePickerHelper;
import org.cocos2dx.lib.SpeechHelper;
import org.cocos2dx.lib.SystemUtil;

@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerNativeActivity {
    private SpeechHelper mSpeechHelper = null;
    private SystemUtil mSystemUtil = null;
    /**
     * Never reassigned in this class, so every Sdk forwarding branch here runs.
     */
    private boolean mUseSdk = true;
    /**
     * Request code of the splash result that onActivityResult checks.
     */
    private static final int SPLASH_REQUSET_CODE = 17899;
    /**
     * Stays true until entry has completed, and guards against running entry twice.
     */
    private boolean notInit = true;

    /**
     * Returns a new array one element longer with ele appended; for example, {A,B} with C gives
     * {A,B,C}.
     */
    private static String[] insertPermission(String[] arrays, String ele) {
        int len = arrays.length;
        String[] tempArr = new String[len + 1];
        System.arraycopy(arrays, 0, tempArr, 0, len);
        tempArr[len] = ele;
        return tempArr;
    }

    /**
     * Both storage permissions must be granted before entry runs.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    List<String> mPermissionList = new ArrayList<>();
    AlertDialog mPermissionDialog;
    /**
     * Set in entry and compared against the current process name to decide where crash reports are
     * uploaded.
     */
    static String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("MainActivity id:", "" + getTaskId());
        //keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (AndPermission.hasPermissions(this, permissions)) {
            entry();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }

        } else {
            // Without the permissions, the app opens PermissionActivity, finishes every activity
            // in this task and kills its own process, so entry never runs in this process.
            startActivity(new Intent(MainActivity.this, PermissionActivity.class));
            MainActivity.this.overridePendingTransition(0, R.anim.splash_anim);
            ActivityCompat.finishAffinity(MainActivity.this);
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (am != null) {
                am.killBackgroundProcesses(getPackageName());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void entry() {
        //初始化 iFly
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.speechapp_id));

        packageName = getPackageName();
        String processName = getProcessName(android.os.Process.myPid());

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Uploads happen only from the main process; for example, a process named after the
        // package plus ":remote" does not upload, while an unreadable name (null) does.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(BuildConfig.FLAVOR);
        strategy.setAppVersion(BuildConfig.VERSION_NAME);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG, strategy);

        // Sdk is initialised before the helpers so that later lifecycle forwarding has something
        // to act on.
        if (mUseSdk) {
            Sdk.init(this);
        }

        mSpeechHelper = new SpeechHelper(this);

        Cocos2dxHelper.init(this);

        mSystemUtil = new SystemUtil(this);
        SystemUtil.registerBatteryReceiver(this);

        // This call only installs a listener; the bars are hidden when visibility changes or when
        // focus is gained.
        hideBottomUIMenu();

        notInit = false;
    }

    /**
     * Called from onResume, so entry still runs if onCreate skipped it; entry clears notInit
     * itself.
     */
    private void delayEntry() {
        Log.e("PERMI", "delayEntry");
        if (notInit) {
            entry();
            notInit = false;
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. Trim strips the trailing NUL padding, because
     * NUL is below space. Any read failure yields null.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Shutdown order is Sdk, speech, battery receiver, system utilities, then the Unity
        // player, and System.exit(0) finally ends the process.
        super.onDestroy();
        if (mUseSdk) {
            Sdk.onDestroy();
        }
        mSpeechHelper.destroy();
        SystemUtil.unregisterBatteryReceiver(this);
        mSystemUtil.destroy();

        mUnityPlayer.quit();
        System.exit(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mUseSdk) {
            Sdk.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mUseSdk) {
            Sdk.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs before Sdk.onResume, so Sdk has been initialised by the time it is resumed.
        delayEntry();
        if (mUseSdk) {
            Sdk.onResume();
        }
        //get photo
        if (ImagePickerHelper.getIsPickerComplete()) {
            ImagePickerHelper.callLuaFunction();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUseSdk) {
            Sdk.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        // Only the first Back event starts the exit flow; repeated events from a held key, and
        // other keys, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mUseSdk) {
                Sdk.exitGame();
            } else {
                exitGame();
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //splash
        if (requestCode == SPLASH_REQUSET_CODE) {

            // A non-OK splash result returns early, which skips the permission, Sdk and image
            // handlers for this call.
            if (resultCode != RESULT_OK)
                return;

            boolean frag = data.getBooleanExtra("frag", false);
            // A missing or false "frag" extra closes every activity and kills the process.
            if (!frag) {

                ActivityCompat.finishAffinity(MainActivity.this);
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    am.killBackgroundProcesses(getPackageName());
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        //permission
        YeahPermission.onActivityResult(this, requestCode, resultCode);

        if (mUseSdk) {
            Sdk.onActivityResult(requestCode, resultCode, data);
        }
        //get photo
        ImagePickerHelper.handleResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mUseSdk) {
            Sdk.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mUseSdk) {
            // Sdk sees permission results before the base class does.
            Sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void hideBottomUIMenu() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(visibility);
            }
        });
    }

    /**
     * Whenever the fullscreen bit is cleared, for example after a swipe reveals the bars, the
     * hide-navigation and fullscreen flags are applied again. Sticky immersive mode is used on 4.4
     * and later, and low profile on older versions.
     */
    protected void setHideVirtualKey(int visibility) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On 4.4 and later, gaining focus applies the same flag set that setHideVirtualKey uses
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
