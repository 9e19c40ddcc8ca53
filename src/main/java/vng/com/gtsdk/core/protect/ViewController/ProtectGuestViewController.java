/*
 * Lets a guest account attach an email and password. setup stores the mode, user and listener,
 * picks the protect adapter and wires the agree and back buttons. The agree handler reads the text
 * fields that setupLocalizable binds, so those fields must be bound before the button is tapped.
 * Input is checked for email, then password, then confirmation. Only valid input reaches
 * adapter.mappingGuest, whose reply decides which alert is shown and whether the stored user is
 * marked as mapped.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    private boolean isAuto;
    protected LoginListener listener;


    private TextView txtEmail;
    private TextView txtPass;
    private TextView txtRePass;
    private UserInfo userInfo;
    private ProtectGuestAdapter adapter;


    private ProtectGuestViewController self = null;

    public ProtectGuestViewController(int layoutID) {
        super(layoutID);
    }

    public void setup(boolean isAuto, UserInfo userInfo, LoginListener listener) {
        this.isAuto = isAuto;
        this.userInfo = userInfo;
        this.listener = listener;

        // The adapter comes from the game's configured adapterProtectAccount and is kept in a
        // field so the click handler can call mappingGuest on it.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);

        Button btnAgree = view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hub shown here is hidden on every exit path: after a failed check, at the
                // end of success, and in fail.
                GTSDK.shared.showHub();
                // self points at the outer instance so the nested listener and dialog callbacks
                // can reach its fields.
                self = ProtectGuestViewController.this;
                // Only the email is trimmed, so leading or trailing spaces in the password are
                // kept and checked.
                final String email = self.txtEmail.getText().toString().trim();
                final String pass = self.txtPass.getText().toString();
                // Each check returns null when the input is valid and a message otherwise. Nesting
                // means only the first failing message is shown; for example, a bad email skips
                // both password checks.
                String message = Utils.checkEmail(email);
                if (message == null) {
                    message = Utils.checkPassword(pass);
                    if (message == null) {
                        String confirmPass = self.txtRePass.getText().toString();
                        message = Utils.confirmPassword(pass, confirmPass);
                    }
                }
                if (message != null) {
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    self.adapter.mappingGuest(email, pass, new RequestListener() {
                        @Override
                        public void success(JSONObject data) {
                            try {
                                int returnCode = data.getInt("returnCode");
                                // A returnCode of 1 means the mapping succeeded. The local user
                                // record is changed only inside the dialog action, not as soon as
                                // the reply arrives.
                                if (returnCode == 1) {
                                    String title = Utils.getActivity().getString(R.string.title_annouce);
                                    String mess = Utils.getActivity().getString(R.string.mess_protect_account_success, email);
                                    String btnOK = Utils.getActivity().getString(R.string.button_ok);
                                    Utils.showAlert(title, mess, btnOK, new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            // Marking the user as mapped with the new email, then
                                            // saving, comes before showUserNotification so that
                                            // the notification is given the updated record.
                                            self.userInfo.map = true;
                                            self.userInfo.email = email;
                                            self.userInfo.save();
                                            GTLoginManager.showUserNotification(self.userInfo);
                                        }
                                    });
                                } else if (returnCode == -2 && data.getString("message").contains("@")) {
                                    String mess = data.getString("message");
                                    Utils.showAlert(Utils.getString(R.string.mess_email_wrong, mess));
                                } else {
                                    String mess = data.getString("message");
                                    Utils.showAlert(mess);
                                }

                            } catch (Exception ex) {
                                Utils.throwException(ex);
                            }
                            GTSDK.shared.hideHud();
                        }

                        @Override
                        public void fail(Error error) {
                            Utils.showAlert(error.getMessage());
                            GTSDK.shared.hideHud();
                        }
                    });
                }
            }
        });

        TextView lblBack = view.findViewById(R.id.tvBack);
        // In auto mode the system back is blocked, the label reads "play continue", and the arrow
        // is hidden with its margin removed so the text moves left.
        if (isAuto) {
            allowBackButton = false;
            lblBack.setText(R.string.button_play_continue);
            ImageView imgBack = view.findViewById(R.id.imgBack);
            imgBack.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lblBack.getLayoutParams();
            params.leftMargin = 0;
            lblBack.setLayoutParams(params);

        } else {
            allowBackButton = true;
            lblBack.setText(R.string.button_back);
        }
        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAuto is the setup argument, captured when setup ran. In auto mode the button
                // moves on to the user notification instead of dismissing the screen.
                if(isAuto){
                    GTLoginManager.showUserNotification(userInfo);
                } else {
                    GTSDK.shared.dismissController();
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        // These fields are the ones the agree handler reads, so the handler depends on them being
        // bound here.
        TextView lbl = view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.screen_protect);

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);
        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);
        txtRePass = view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.hint_enter_repassword);
    }
}
