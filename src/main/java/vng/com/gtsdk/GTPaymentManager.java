/*
 * Starts payments through an adapter created by class name and forwards activity results to it.
 * init creates the shared instance and the adapter. pay creates the adapter itself if it is still
 * missing, waits for MainActivity to be ready, and starts only when the adapter is not already
 * processing. A second pay during a running one is skipped without any call to its listener.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class GTPaymentManager {
	public static GTPaymentManager shared = null;
	private static BasePaymentAdapter pAdapter = null;
	private static EnviromentMode currentMode = EnviromentMode.PRODUCTION;
	private static final String PAYMENT_ADAPTER_CLASS = "vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter";

	public enum EnviromentMode{
		DEVELOPMENT,
		PRODUCTION,
		SANBOX
	}

	public static void init() {
		shared = new GTPaymentManager();

		if (pAdapter == null) {
			pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
		}
	}

	public static void pay(final Activity act, @NonNull final PaymentInfo paymemtInfo, @NonNull final PaymentListener listener) {
		Utils.setActivity(act);

		MainActivity.show(act, new MainActivity.MainActivityStatus() {
			@Override
			public void onReady() {
				// A null result from create leads to throwException below instead of a start.
				if (pAdapter == null) {
					pAdapter = BasePaymentAdapter.create(PAYMENT_ADAPTER_CLASS);
				}
				if (pAdapter != null) {
					if (!pAdapter.isProcessing) {
						pAdapter.start(paymemtInfo, listener);
					}
				} else {
					Utils.throwException(new Exception("Hasnt implementation gtpaymentKit"));
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("GTSDK_LOG", "Payment onActivityResult");
		// Results are dropped when no adapter has been created yet.
		if (pAdapter != null) {
			pAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}
}
