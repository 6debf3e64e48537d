/*
 * Lets the user pick a subscription type and a payment method with two pairs of radio buttons,
 * then writes both choices into the stored user account and moves on to the card screen.
 * onCreateView reads the saved account to preset the buttons and the two selected-id fields. The
 * shared click listener flips each pair and records the picked button's id, and checkUserData maps
 * those ids back to the account's numeric codes. The hosting activity must implement
 * FragmentsSwitcher, because Back and Continue cast it to that type.
 */
package com.welreria.library.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.control.CardCallFragment;
import com.welreria.library.control.FragmentsSwitcher;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

public class QuickFullSubscriptionPaymentMethodFragment extends Fragment {

    public static final int SUBSCRIPTION_METHOD = 1;
    public static final int PAYMENT_METHOD = 2;

    private UserAccount userAccount;
    private AQuery aq;
    /**
     * Resource id of the checked subscription button, or null until one is known;
     * subscriptionMethod and paymentMethod must both be non-null before Continue does anything.
     */
    private Integer subscriptionMethod;
    private Integer paymentMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_subscribtion_payment, null);
        aq = new AQuery(v);
        boolean isPrepayment = false;
        boolean isTransactional = false;
        boolean isCreditCard = false;
        boolean isPayPal = false;
        userAccount = UserAccountSaver.getInstance().getUserAccount();
        // A saved type of 1 or 2 presets the button and the field. Any other number leaves both
        // subscription buttons unchecked and the field null.
        if (userAccount.subscriptionType != null) {
            if (userAccount.subscriptionType == 1) {
                isPrepayment = true;
                subscriptionMethod = R.id.radio_prepayment;
            } else if (userAccount.subscriptionType == 2) {
                isTransactional = true;
                subscriptionMethod = R.id.radio_transaction;
            }
        } else {
            isTransactional = true;
        }
        if (userAccount.paymeth != null) {
            if (userAccount.paymeth == 1) {
                isCreditCard = true;
                paymentMethod = R.id.radio_credit_card;
            } else if (userAccount.paymeth == 2) {
                isPayPal = true;
                paymentMethod = R.id.radio_paypal;
            }
        } else {
            isCreditCard = true;
        }
        // Every radio button and both action buttons share one clickListener, which tells them
        // apart by view id.
        aq.
                id(R.id.radio_prepayment).clicked(clickListener).
                checked(isPrepayment);
        aq.
                id(R.id.radio_transaction).clicked(clickListener).
                checked(isTransactional);
        aq.
                id(R.id.radio_credit_card).clicked(clickListener).
                checked(isCreditCard);
        aq.
                id(R.id.radio_paypal).clicked(clickListener).
                checked(isPayPal);
        aq.id(R.id.btn_back).clicked(clickListener);
        aq.id(R.id.btn_continue).clicked(clickListener);

        return v;
    }

    /**
     * Field initialisers run when the fragment is constructed, so this listener already exists
     * when onCreateView attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // library resource ids are not constants, so no switch here
            int id = v.getId();
            if (id == R.id.radio_prepayment) {
                changeRadioButtonSelection(R.id.radio_prepayment, R.id.radio_transaction, SUBSCRIPTION_METHOD);
            } else if (id == R.id.radio_transaction) {
                changeRadioButtonSelection(R.id.radio_transaction, R.id.radio_prepayment, SUBSCRIPTION_METHOD);
            } else if (id == R.id.radio_credit_card) {
                changeRadioButtonSelection(R.id.radio_credit_card, R.id.radio_paypal, PAYMENT_METHOD);
            } else if (id == R.id.radio_paypal) {
                changeRadioButtonSelection(R.id.radio_paypal, R.id.radio_credit_card, PAYMENT_METHOD);
            } else if (id == R.id.btn_back) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_continue) {
                checkUserData();
            }
        }
    };

    /**
     * Checks one button and explicitly unchecks its partner, then the third argument chooses which
     * field stores the checked id; for example, clicking radio_paypal sets paymentMethod to
     * R.id.radio_paypal.
     */
    private void changeRadioButtonSelection(int checkRadioButtonId, int uncheckRadioButtonId, int subscriptionOrPaymentMethod) {
        ((RadioButton) aq.id(checkRadioButtonId).getView()).setChecked(true);
        ((RadioButton) aq.id(uncheckRadioButtonId).getView()).setChecked(false);
        if (subscriptionOrPaymentMethod == SUBSCRIPTION_METHOD) {
            subscriptionMethod = checkRadioButtonId;
        } else {
            paymentMethod = checkRadioButtonId;
        }
    }

    private void checkUserData() {
        // If either choice is still null, the click is ignored with no feedback.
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
            // The account is saved before switching fragments, so the new codes are stored by the
            // time CardCallFragment is shown.
            UserAccountSaver.getInstance().saveUserAccount(userAccount);
            ((FragmentsSwitcher) getActivity()).switchFragment(new CardCallFragment());
        }
    }
}
