/*
 * Provides the login entry points. showLogin, autoLogin and directLogin store the activity and
 * listener, wait for MainActivity to report ready, then create a login view controller by class
 * name and either present it or start a login of one type. The listener is kept on the shared
 * singleton and handed to each form presented later, so a new call replaces the listener used by
 * earlier flows. Guest accounts go through a protect form or a server-driven notification popup
 * before onSuccess is called. Also builds guest adapters by reflection and loads event button data
 * from the root URL.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Defines;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;

public class GTLoginManager {
	/**
	 * Created eagerly in the static block, so it exists before any static method runs.
	 */
	public static GTLoginManager shared;
	/**
	 * Set from UserInfo.stringType before a login of a known type starts.
	 */
	public static String currentloginType = "";
	private LoginListener loginListener;
	/**
	 * Kept static so onActivityResult can forward results. Only login(boolean) stores its form
	 * here; login(int, LoginListener) uses a local one.
	 */
	private static BaseLoginViewController loginForm = null;

	static {
		shared = new GTLoginManager();
	}

	public static void showLogin(final Activity act, final LoginListener listener) {
		Utils.setActivity(act);
		shared.loginListener = listener;

		MainActivity.show(act, new MainActivity.MainActivityStatus() {
			@Override
			public void onReady() {
				GTLoginManager.login(false);
			}
		});
	}

	public static void autoLogin(final Activity act, final LoginListener listener) {
		Utils.setActivity(act);
		shared.loginListener = listener;

		MainActivity.show(act, new MainActivity.MainActivityStatus() {
			@Override
			public void onReady() {
				GTLoginManager.login(true);
			}
		});
	}

	public static void directLogin(final Activity act, final int loginType, final LoginListener listener) {
		Utils.setActivity(act);
		shared.loginListener = listener;

		MainActivity.show(act, new MainActivity.MainActivityStatus() {
			@Override
			public void onReady() {
				GTLoginManager.login(loginType);
			}
		});
	}

	/**
	 * Goes through stored user types 1 to 6 but skips 5, so types 1, 2, 3, 4 and 6 are each loaded
	 * and logged out if present. The last-login-type key is removed afterwards.
	 */
	public static void logout() {
		GTSocialManager.shared.logout();
		for (int i = 1; i <= 6; i++) {
			if (i != 5) {
				UserInfo userInfo = UserInfo.loadUserWithType(i);
				if (userInfo != null) {
					userInfo.logout();
				}
			}
		}
		Utils.removeModel(Defines.KEY_LAST_LOGIN_TYPE);
	}

	/**
	 * Only reaches the form created by login(boolean).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (loginForm != null) {
			loginForm.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * For an auto login, a stored user of any type other than 0 is logged in straight away with
	 * that type and no form is shown. With no stored user, type 0, or a manual call, the login
	 * form is presented. For example, a stored type 0 user still sees the form.
	 */
	public static void login(final boolean isAutoLogin) {
		String loginClass = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
		loginForm = BaseLoginViewController.create(loginClass);
		if (loginForm != null) {
			loginForm.listener = shared.loginListener;
		} else {
			Utils.throwException(new Exception(loginClass + " not found."));
		}
		loginForm.isAutoLogin = isAutoLogin;

		if (isAutoLogin) {
			UserInfo userInfo = UserInfo.currentUser();
			if (userInfo == null) {
				GTSDK.shared.presentController(loginForm);
			} else if (userInfo.type != 0) {
				currentloginType = UserInfo.stringType(userInfo.type);
				loginForm.login(userInfo.type);
			} else {
				GTSDK.shared.presentController(loginForm);
			}
		} else {
			GTSDK.shared.presentController(loginForm);
		}
	}

	/**
	 * Keeps the listener already stored on the singleton.
	 */
	public static void login(final int loginType) {
		currentloginType = UserInfo.stringType(loginType);
		GTLoginManager.login(loginType, shared.loginListener);
	}

	public static void login(final int loginType, final LoginListener listener) {
		shared.loginListener = listener;

		String loginClass = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
		// This form is local and is not stored in the static loginForm, so onActivityResult does
		// not forward results to it.
		BaseLoginViewController loginForm = BaseLoginViewController.create(loginClass);
		if (loginForm != null) {
			loginForm.listener = listener;
		} else {
			Utils.throwException(new Exception(loginClass + " not found."));
		}

		loginForm.login(loginType);
	}

	/**
	 * The hud is hidden after the form has been presented.
	 */
	public static void showUpdateGuestForm() {
		UpdateGuestViewController updateViewController = new UpdateGuestViewController(R.layout.gt_update_guest_form);
		GTSDK.shared.presentController(updateViewController);
		updateViewController.listener = shared.loginListener;
		GTSDK.shared.hideHud();
	}

	/**
	 * With isAuto, only a guest (type 5) that is not mapped is counted. The counter is saved
	 * before the comparison, and this method only ever increments it. For example, if
	 * GUEST_LOGIN_MAX were 3, the fourth counted auto login would show the protect form, while
	 * earlier ones go to the notification check. Without isAuto, the form is always shown.
	 */
	public static void showProtectGuestForm(boolean isAuto) {
		UserInfo userInfo = UserInfo.currentUser();
		if (isAuto) {
			if (userInfo.type == 5 && !userInfo.map) {
				// userInfo comes from UserInfo.currentUser, so a current user must exist when
				// isAuto is true.
				int guestLoginCount = Utils.loadInt(Defines.KEY_COUNTER_GUEST_LOGIN);
				guestLoginCount += 1;
				Utils.saveInt(guestLoginCount, Defines.KEY_COUNTER_GUEST_LOGIN);
				if (guestLoginCount > Defines.GUEST_LOGIN_MAX) {
					ProtectGuestViewController protectViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
					protectViewController.setup(isAuto, UserInfo.currentUser(), shared.loginListener);
					GTSDK.shared.presentController(protectViewController);
					GTSDK.shared.hideHud();
				} else {
					showUserNotification(userInfo);
				}
			} else {
				showUserNotification(userInfo);
			}
		} else {
			ProtectGuestViewController protectViewController = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
			protectViewController.setup(isAuto, UserInfo.currentUser(), shared.loginListener);
			GTSDK.shared.presentController(protectViewController);
			GTSDK.shared.hideHud();
		}
	}

	public static void showUserNotification(String url, final UserNotificationListener userNotificationListener) {
		UserNotificationViewController userNotificationViewController =
				new UserNotificationViewController(R.layout.gt_webview, url, userNotificationListener);
		// Presented with presentControllerFullUI rather than presentController.
		GTSDK.shared.presentControllerFullUI(userNotificationViewController);
	}

	/**
	 * Shows the hud first. A null response, no popup, a completed or failed popup and a failed
	 * request all end in onSuccess with userId cut at the first "-", for example "123-abc" becomes
	 * "123".
	 */
	public static void showUserNotification(final UserInfo userInfo) {
		GTSDK.shared.showHub();

		// The request carries the user id before it is cut at "-"; only the value passed to
		// onSuccess is shortened.
		HashMap<String, String> params = new HashMap<>();
		params.put("do", "Popup.show");
		params.put("os", "android");
		params.put("lang", Utils.getLocaleLanguage());
		params.put("userID", userInfo.userId);
		params.put("package", Utils.getActivity().getPackageName());

		Request.post(Utils.getRootURL(), params, new RequestListener() {
			@Override
			public void success(JSONObject object) {
				if (object == null) {
					userInfo.userId = userInfo.userId.split("-")[0];// loai bo phan phia sau userId
					GTLoginManager.shared.loginListener.onSuccess(userInfo);
					GTSDK.shared.close();
				} else {
					GTSDK.shared.hideHud();
					// optString returns an empty string for a missing key, so whether the popup
					// opens depends on the show flag.
					boolean isShow = object.optBoolean("show");
					String url = object.optString("notify");
					if (isShow && url != null) {
						GTLoginManager.showUserNotification(url, new UserNotificationListener() {
							@Override
							public void onComplete() {
								userInfo.userId = userInfo.userId.split("-")[0];// loai bo phan phia sau userId
								GTLoginManager.shared.loginListener.onSuccess(userInfo);
								GTSDK.shared.close();
							}

							@Override
							public void onError(Error error) {
								// A popup error is routed to onComplete, so the listener still
								// gets onSuccess.
								onComplete();
							}
						});
					} else {
						userInfo.userId = userInfo.userId.split("-")[0];// loai bo phan phia sau userId
						GTLoginManager.shared.loginListener.onSuccess(userInfo);
						GTSDK.shared.close();
					}
				}
			}

			@Override
			public void fail(Error error) {
				userInfo.userId = userInfo.userId.split("-")[0];// loai bo phan phia sau userId
				GTLoginManager.shared.loginListener.onSuccess(userInfo);
				GTSDK.shared.close();
			}
		});
	}

	public static void showRecoveryGuestForm() {
		RecoveryGuestViewController recoveryViewController = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
		recoveryViewController.listener = shared.loginListener;
		GTSDK.shared.presentController(recoveryViewController);
		GTSDK.shared.hideHud();
	}

	public static void showForgotPasswordForm() {
		ForgotPasswordViewController forgotViewController = new ForgotPasswordViewController(R.layout.gt_forgot_password_form);
		GTSDK.shared.presentController(forgotViewController);
	}

	public static void showSupportForm() {
		SupportViewController supportCTRL = new SupportViewController(R.layout.gt_support_form);
		GTSDK.shared.presentController(supportCTRL);
	}

    // Khoi tao ProtectAdapter cho Protect guest account view
	public static ProtectGuestAdapter initAdapterProtectAccount(String name) {
		// An empty name gives the default adapter. Otherwise the named class is built through its
		// public no-argument constructor, and any of the five reflective failures caught below is
		// printed and gives null. A class that is not a ProtectGuestAdapter throws
		// ClassCastException, which is not caught here.
		ProtectGuestAdapter adapter = null;
		if (name.isEmpty()) {
			adapter = new ProtectGuestAdapter();
		} else {
			Class<?> klass;
			try {
				klass = Class.forName(name);
				Constructor<?> constructor = klass.getConstructor();
				constructor.setAccessible(true);
				adapter = (ProtectGuestAdapter)constructor.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
		}
		return adapter;
	}

	public static RecoveryGuestAdapter initAdapterRecoverAccount(String name) {
		// Works the same way as initAdapterProtectAccount but for RecoveryGuestAdapter: an empty
		// name gives the default and a caught reflective failure gives null.
		RecoveryGuestAdapter adapter = null;
		if (name.isEmpty()) {
			adapter = new RecoveryGuestAdapter();
		} else {
			Class<?> klass;
			try {
				klass = Class.forName(name);
				Constructor<?> constructor = klass.getConstructor();
				constructor.setAccessible(true);
				adapter = (RecoveryGuestAdapter)constructor.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
		}
		return adapter;
	}

	public static void showEventButton(Activity activity, EEventButtonPosition position) {
		// Sends an empty userID when there is no current user.
		String userID = "";
		if (GTSDK.currentUserInfo() != null) {
			userID = GTSDK.currentUserInfo().userId;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("do", "EventButton.show");
		params.put("os", "android");
		params.put("userID", userID);

		final String url = Utils.getRootURL();
		Request.post(url, params, new RequestListener() {
			@Override
			public void success(final JSONObject object) {
				String showEventButton = object == null ? "" : object.optString("show");
				// Only a show value equal to "true", ignoring case, builds the buttons, so "TRUE"
				// passes and a null response or a missing key does not.
				if (!TextUtils.isEmpty(showEventButton) && showEventButton.equalsIgnoreCase("true")) {
					ArrayList<EventButtonItem> listButton = new ArrayList<>();
					try {
						// A missing data array throws JSONException, which is logged, and no
						// button is shown. Fields missing from an entry become empty strings
						// through optString.
						JSONArray res = object.getJSONArray("data");
						for (int i = 0; i < res.length(); i++) {
							JSONObject button = res.getJSONObject(i);
							EventButtonItem temp = new EventButtonItem();
							temp.show = button.optString("show");
							temp.timeStamp = button.optString("timestamp");
							temp.link = button.optString("link");
							temp.index = button.optString("index");
							temp.imageLink = button.optString("image");
							temp.imageReddotLink = button.optString("image_reddot");
							listButton.add(temp);
						}
						// Shows the buttons only after every entry has been parsed, so one bad
						// entry stops the whole list.
						EventButton.getInstance().show(activity, position, listButton);
					} catch (JSONException e) {
						Utils.printLog("showEventButton: " + e.getMessage());
					}
				} else {
					Utils.printLog("showEventButton: " + showEventButton);
				}
			}

			@Override
			public void fail(Error error) {
				Utils.printLog("Error: " + error.getMessage());
			}
		});
	}

	public static void hideEventButton() {
		// Hides the button shown through the EventButton singleton.
		EventButton.getInstance().hide();
	}
}
