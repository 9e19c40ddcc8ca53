package vng.com.gtsdk.gtloginkit.ViewController;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Random;
import java.util.UUID;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * Stand-in for the login kit and its account server (a sign-in service that can't be had here).
 * Its form is a name field and a guest button. A login reuses the stored user of that type, or
 * signs up a new one with the typed name as the account server would, saves it and goes on to the
 * SDK's protect-guest step. Only guest login (type 5) is offered.
 */
public class LoginViewController extends BaseLoginViewController {
    public static final int TYPE_GUEST = 5;
    public EditText txtName;
    public Button btnGuest;

    public LoginViewController() {
        super(0);
        Activity activity = Utils.getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        txtName = new EditText(activity);
        txtName.setHint("Name");
        btnGuest = new Button(activity);
        btnGuest.setText("Guest");
        btnGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(TYPE_GUEST);
            }
        });
        layout.addView(txtName);
        layout.addView(btnGuest);
        view = layout;
    }

    @Override
    public void login(int type) {
        UserInfo userInfo = UserInfo.loadUserWithType(type);
        if (userInfo == null) {
            String name = txtName.getText().toString().trim();
            if (type != TYPE_GUEST) {
                listener.onFail(new Error("Login type " + UserInfo.stringType(type) + " is not available."));
                return;
            }
            if (name.isEmpty()) {
                listener.onFail(new Error("Enter a name to play as a guest."));
                return;
            }
            userInfo = new UserInfo();
            userInfo.userId = (100000 + new Random().nextInt(900000)) + "-" + Utils.getActivity().getPackageName();
            userInfo.displayName = name;
            userInfo.sessionId = UUID.randomUUID().toString();
            userInfo.type = type;
            userInfo.oauthen = "";
            userInfo.socialId = "";
            userInfo.email = "";
            userInfo.tokenForBusiness = "";
        }
        userInfo.lastupdateSession = System.currentTimeMillis() / 1000.0;
        userInfo.save();
        GTLoginManager.showProtectGuestForm(true);
    }
}
