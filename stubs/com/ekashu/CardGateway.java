// Stand-in for the card gateway's hosted payment (a billing service, not rebuilt here). It
// answers every charge unpaid; only a test's own call to setPaidCharge makes the next charges
// paid, with the values that a paid charge carries.
package com.ekashu;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class CardGateway {

	public interface Callback {
		void paid(Map<String, String> values);

		void unpaid();
	}

	private static Map<String, String> paidCharge;

	/** For tests: the values of a paid charge, or null to answer unpaid again. */
	public static void setPaidCharge(Map<String, String> values) {
		paidCharge = values;
	}

	/** Charges amount (hundredths) in currency; the answer comes on the main thread. */
	public static void charge(int amount, String currency, final Callback callback) {
		final Map<String, String> values = paidCharge == null ? null : new HashMap<String, String>(paidCharge);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					callback.unpaid();
				} else {
					callback.paid(values);
				}
			}
		});
	}
}
