/*
 * Hosts the SDK's own views. show either reuses the live instance, or stores the caller and a
 * pending callback in statics and starts the activity. onCreate builds a FrameLayout root with a
 * hidden, centred ProgressBar hud and then fires that callback. Presented controllers form a stack
 * in which only the top view is attached, and dismissing the last one finishes the activity. While
 * it lives, the instance is both currentActivity and Utils' activity; onDestroy gives Utils back
 * to the caller.
 */
package vng.com.gtsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.helper.Utils;

/**
 * The SDK's own screen host. It shows the top of a stack of presented controllers over a hud, and
 * is Utils' activity while it is open.
 */
public class MainActivity extends Activity {
    public static MainActivity currentActivity;
    /**
     * Passed from show to the next onCreate and cleared there.
     */
    private static MainActivityStatus pendingStatus;
    /**
     * Restored into Utils when the current instance is destroyed.
     */
    private static Activity caller;

    private final ArrayList<ViewController> controllers = new ArrayList<>();
    private FrameLayout root;
    private ProgressBar hud;

    public interface MainActivityStatus {
        void onReady();
    }

    /**
     * Starts the screen host, or reuses the open one, then calls onReady.
     */
    public static void show(Activity act, MainActivityStatus status) {
        // A finishing instance is not reused, because it is about to be destroyed; a new one is
        // started instead.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            Utils.setActivity(currentActivity);
            status.onReady();
            return;
        }
        caller = act;
        pendingStatus = status;
        act.startActivity(new Intent(act, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        Utils.setActivity(this);
        root = new FrameLayout(this);
        hud = new ProgressBar(this);
        hud.setVisibility(View.GONE);
        root.addView(hud, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Taken and cleared before the call, so a later onCreate of a recreated activity does not
        // run it again.
        MainActivityStatus status = pendingStatus;
        pendingStatus = null;
        if (status != null) {
            status.onReady();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes Utils' activity back whenever this screen returns to the front, because other code
        // may have set it in the meantime.
        Utils.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is still current clears the static, so a newer instance created
        // before this one is destroyed keeps its registration.
        if (currentActivity == this) {
            currentActivity = null;
            if (caller != null) {
                Utils.setActivity(caller);
            }
        }
    }

    public void present(ViewController controller, boolean fullUI) {
        // Only the top view is attached. The old top's view is removed, but its controller stays
        // on the stack.
        if (!controllers.isEmpty()) {
            root.removeView(top().view);
        }
        controllers.add(controller);
        attach(controller, fullUI);
    }

    public void dismiss() {
        // Pops the top, then either finishes on an empty stack or re-attaches the new top at
        // WRAP_CONTENT. For example, presenting A full-UI, then B, then dismissing shows A again
        // at wrap size, not full size.
        if (!controllers.isEmpty()) {
            root.removeView(controllers.remove(controllers.size() - 1).view);
        }
        if (controllers.isEmpty()) {
            finish();
        } else {
            attach(top(), false);
        }
    }

    public ViewController top() {
        // Returns null on an empty stack.
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
    }

    private void attach(ViewController controller, boolean fullUI) {
        View view = controller.view;
        // A view can have only one parent, so it is first detached from any earlier one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        int size = fullUI ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Index 0 puts the view below the hud, which was added in onCreate.
        root.addView(view, 0, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    public void showHub() {
        hud.setVisibility(View.VISIBLE);
        // Raised to the last child so that it draws over the presented view.
        hud.bringToFront();
    }

    public void hideHud() {
        hud.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        ViewController controller = top();
        // Back dismisses unless the top controller disallows it; with nothing presented it also
        // dismisses, which finishes the activity.
        if (controller == null || controller.allowBackButton) {
            dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GTLoginManager.shared.onActivityResult(requestCode, resultCode, data);
        // Login always receives the result; payments receive it only when GTPaymentManager.shared
        // exists.
        if (GTPaymentManager.shared != null) {
            GTPaymentManager.shared.onActivityResult(requestCode, resultCode, data);
        }
    }
}
