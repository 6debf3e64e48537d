/*
 * Lets the user pick a subscription type (the radio_prepayment or radio_transaction button) and a
 * payment method (the radio_credit_card or radio_paypal button), then asks the server what amount
 * and currency apply. onCreateView preselects one button in each pair from the stored account and
 * wires every button to one shared listener. Each click records the checked button's view id in
 * subscriptionMethod or paymentMethod. On continue, checkUserData turns those ids back into
 * account codes and looks up a location, then callGetUserAmountCurrency makes the request. On
 * success it saves the returned values and moves on to a credit purchase screen or a card screen.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.GetSubPayOptionsResponse;
import com.welreria.library.api.GetUserAmountCurrencyResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.Log;
import com.welreria.library.utils.UserAccountSaver;

public class QuickFullSubscriptionPaymentMethodFragment extends Fragment {

    /**
     * Tags passed to changeRadioButtonSelection to pick which field, subscriptionMethod or
     * paymentMethod, receives the clicked id.
     */
    public final static int SUBSCRIPTION_METHOD = 1;
    public final static int PAYMENT_METHOD = 2;

    private AQuery aq;

    /**
     * Holds a radio button view id, not the server code. onCreateView leaves it unassigned when
     * the account holds a value other than null, 1 or 2, and checkUserData then goes back instead
     * of continuing.
     */
    private Integer paymentMethod;
    private Integer subscriptionMethod;
    private UserAccount userAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_subscribtion_payment, null);
        aq = new AQuery(rootView);

        boolean prepaid = false;
        boolean transaction = false;
        boolean creditCard = false;
        boolean paypal = false;

        Log.d("QuickFullSubscription", "onCreateView");

        // The account is read once here, changed in place by checkUserData and the server
        // callback, and then saved back.
        userAccount = UserAccountSaver.getInstance().getUserAccount();
        Log.d("userAccount.subscriptionType: ", String.valueOf(userAccount.subscriptionType));
        Log.d("userAccount.paymentMethod: ", String.valueOf(userAccount.paymeth));
        // Code 1 maps to prepayment and code 2 to transaction. A null type defaults to prepayment,
        // while any other number leaves both buttons unchecked and subscriptionMethod unset.
        if (userAccount.subscriptionType != null) {
            if (userAccount.subscriptionType == 1) {
                prepaid = true;
                subscriptionMethod = R.id.radio_prepayment;
            } else if (userAccount.subscriptionType == 2) {
                transaction = true;
                subscriptionMethod = R.id.radio_transaction;
            }

        } else {
            transaction = false;
            prepaid = true;
            subscriptionMethod = R.id.radio_prepayment;
        }
        // Same mapping for payment: 1 is credit card, 2 is paypal, and null defaults to credit
        // card.
        if (userAccount.paymeth != null) {
            if (userAccount.paymeth == 1) {
                creditCard = true;
                paymentMethod = R.id.radio_credit_card;
            } else if (userAccount.paymeth == 2) {
                paypal = true;
                paymentMethod = R.id.radio_paypal;
            }

        } else {
            creditCard = true;
            paypal = false;
            paymentMethod = R.id.radio_credit_card;
        }

        // The AQuery checked() call and the direct setChecked call below set the same state.
        // Keeping each pair to one checked button is left to changeRadioButtonSelection.
        aq.id(R.id.radio_prepayment).clicked(clickListener).checked(prepaid);
        aq.id(R.id.radio_transaction).clicked(clickListener).checked(transaction);
        ((RadioButton) aq.id(R.id.radio_transaction).getView()).setChecked(transaction);

        ((RadioButton) aq.id(R.id.radio_prepayment).getView()).setChecked(prepaid);

        aq.id(R.id.radio_paypal).clicked(clickListener).checked(paypal);

        aq.id(R.id.radio_credit_card).clicked(clickListener).checked(creditCard);

        ((RadioButton) aq.id(R.id.radio_credit_card).getView()).setChecked(creditCard);

        ((RadioButton) aq.id(R.id.radio_paypal).getView()).setChecked(paypal);

        //navigation
        aq.id(R.id.btn_back).clicked(clickListener);
        aq.id(R.id.btn_continue).clicked(clickListener);
        return rootView;
    }

    /**
     * One listener serves all four radio buttons and both navigation buttons, choosing its action
     * by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.radio_prepayment) {
                changeRadioButtonSelection(R.id.radio_prepayment, R.id.radio_transaction, QuickFullSubscriptionPaymentMethodFragment.SUBSCRIPTION_METHOD);
            } else if (id == R.id.radio_transaction) {
                changeRadioButtonSelection(R.id.radio_transaction, R.id.radio_prepayment, QuickFullSubscriptionPaymentMethodFragment.SUBSCRIPTION_METHOD);
            } else if (id == R.id.radio_credit_card) {
                changeRadioButtonSelection(R.id.radio_credit_card, R.id.radio_paypal, QuickFullSubscriptionPaymentMethodFragment.PAYMENT_METHOD);
            } else if (id == R.id.radio_paypal) {
                changeRadioButtonSelection(R.id.radio_paypal, R.id.radio_credit_card, QuickFullSubscriptionPaymentMethodFragment.PAYMENT_METHOD);
            } else if (id == R.id.btn_back) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_continue) {
                checkUserData();
            }
        }
    };

    /**
     * Checks checkedId, unchecks its partner and stores checkedId; any method other than
     * SUBSCRIPTION_METHOD writes paymentMethod. Example: a click on radio_paypal passes
     * (radio_paypal, radio_credit_card, PAYMENT_METHOD), so paymentMethod becomes
     * R.id.radio_paypal.
     */
    private void changeRadioButtonSelection(int checkedId, int notCheckedId, int method) {

        ((RadioButton) aq.id(checkedId).getView()).setChecked(true);
        ((RadioButton) aq.id(notCheckedId).getView()).setChecked(false);

        if (method == SUBSCRIPTION_METHOD) {
            subscriptionMethod = checkedId;
        } else {
            paymentMethod = checkedId;
        }
    }

    private void checkUserData() {
        String message = getString(R.string.pt_summary_query);


        // Both selections must be set. Otherwise the fragment navigates back without touching the
        // account.
        if (subscriptionMethod != null && paymentMethod != null) {
            if (subscriptionMethod == R.id.radio_prepayment) {
                userAccount.subscriptionType = 1;
            } else if (subscriptionMethod == R.id.radio_transaction) {
                userAccount.subscriptionType = 2;
            }
            if (paymentMethod == R.id.radio_credit_card) {
                userAccount.paymeth = 1;
            } else if (paymentMethod == R.id.radio_paypal) {
                userAccount.paymeth = 2;
            }
            // This dialog covers only the location lookup. Every branch dismisses it before
            // callGetUserAmountCurrency, which shows its own dialog.
            final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
            final LocationManager locationManager = new LocationManager(getActivity());
            // Location sources are tried in order: the last used location, then a network fix,
            // then GPS with a 5000 ms argument, and finally no location at all (null is passed
            // on).
            Location location = locationManager.getLastUsedLocation();
            if (location != null) {
                aq.dismiss(pd);
                callGetUserAmountCurrency(userAccount.subscriptionType, userAccount.country, location);
            } else if (locationManager.isNetworkEnabled()) {
                locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
                    @Override
                    public void onLocationUpdated(Location loc) {
                        // The manager is stopped inside the callback before the server request is
                        // made from it.
                        locationManager.stop();
                        aq.dismiss(pd);
                        callGetUserAmountCurrency(userAccount.subscriptionType, userAccount.country, loc);
                    }
                });
            } else if (locationManager.isGpsEnabled()) {
                locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
                    @Override
                    public void onLocationUpdated(Location loc) {
                        locationManager.stop();
                        aq.dismiss(pd);
                        callGetUserAmountCurrency(userAccount.subscriptionType, userAccount.country, loc);
                    }
                }, 5000L);
            } else {
                aq.dismiss(pd);
                location = null;
                callGetUserAmountCurrency(userAccount.subscriptionType, userAccount.country, location);
            }
        } else {
            ((FragmentsSwitcher) getActivity()).back();
        }
    }

    /**
     * Shows progress and asks the server for the amount and currency for this subscription type,
     * country and location. A non-OK result shows the message from UiUtils.getErrorMessageId. A
     * failed call shows error_server.
     */
    private void callGetUserAmountCurrency(Integer subscriptionType, Integer country, Location locationCoord) {
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        IntegraApiClient client = new IntegraApiClient(aq.getContext());
        client.getUserAmountCurrency(subscriptionType, country, locationCoord, new IntegraApiClient.ApiCallback<GetUserAmountCurrencyResponse>() {
            @Override
            public void callback(GetUserAmountCurrencyResponse response) {
                aq.dismiss(pd);
                if (response.result == ResultCode.OK) {
                    // The returned refund money, quantity and currency are copied into the account
                    // and saved before navigating, so the next screen can read them from
                    // UserAccountSaver.
                    userAccount.RefundMoney = response.RefundMoney;
                    userAccount.ccchargedquantity = response.quantity;
                    userAccount._currency = response.currency;
                    UserAccountSaver.getInstance().saveUserAccount(userAccount);
                    // A quantity of 0 opens BuyCreditFragment with the server's default recharge
                    // and auto-recharge values. Any other quantity, for example 3, opens
                    // CardCallFragment with that quantity and currency.
                    if (response.quantity == 0) {
                        ((FragmentsSwitcher) getActivity()).switchFragment(new BuyCreditFragment(response.rechdefvalues.value,response.val_autamo.value,response.val_autbelow.value, response.currency));
                    } else {
                        ((FragmentsSwitcher) getActivity()).switchFragment(new CardCallFragment(response.quantity,response.currency));
                    }
                } else {
                    reportError(UiUtils.getErrorMessageId(response.result));
                }
            }

            @Override
            public void error() {
                aq.dismiss(pd);
                reportError(R.string.error_server);
            }
        });
    }

    /**
     * Shows a long toast from a string resource id.
     */
    private void reportError(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
    }

    private void getSubPayOptions() {
        IntegraApiClient client = new IntegraApiClient(getActivity());
        client.getSubPayOptions(new IntegraApiClient.ApiCallback<GetSubPayOptionsResponse>() {
            @Override
            public void callback(GetSubPayOptionsResponse response) {

            }

            @Override
            public void error() {

            }
        });
    }
}
