/*
 * Collects the mobile phone, email and password for a user account, prefilled from the account
 * held by UserAccountSaver. onCreateView wires a background touch handler that hides the keyboard,
 * one listener for the back and continue buttons, and one TextWatcher shared by all four fields.
 * Continue runs checkUserData, which marks every invalid field through reportError. Only when all
 * checks pass does it write the values into the shared UserAccount, save it and pass them on to
 * callConfirmUserQuickData. The TextWatcher clears a field's error once that field holds text
 * again.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.welreria.library.FontManager;
import com.welreria.library.R;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

public class FullBasicUserInformationFragment extends Fragment {

    /**
     * Loaded in onCreateView. checkUserData changes this same object before saving it, so it must
     * be set before continue can be pressed.
     */
    private UserAccount userAccount;

    //<editor-fold defaultstate="collapsed" desc="======== INIT ========">

    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the root's own layout params are ignored and the container
        // is not used.
        View fragmentView = inflater.inflate(R.layout.fr_basic_user_info, null);

        aq = new AQuery(fragmentView);
        userAccount = UserAccountSaver.getInstance().getUserAccount();

        // Touching the background hides the soft keyboard and clears focus. Returning true
        // consumes the event.
        aq.id(R.id.full_layout).getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
        });

        // This screen never reads the province field, so it is hidden.
        aq.id(R.id.license_province).gone();

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_continue).clicked(bottomButtonsListener);

        // Each field gets its stored value before the watcher is added, so prefilling does not
        // fire the watcher.
        aq.id(R.id.et_mobile_phone).text(userAccount.cellNumber).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
        aq.id(R.id.et_email).text(userAccount.email).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
        aq.id(R.id.et_password).text(userAccount.password).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
        // Confirm is prefilled with the stored password too, so an unchanged saved account passes
        // the match check.
        aq.id(R.id.et_confirm_password).text(userAccount.password).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);

        return fragmentView;
    }

    //</editor-fold>

    private void checkUserData() {
        final String cellPhoneNumber = aq.id(R.id.et_mobile_phone).getText().toString();
        final String email = aq.id(R.id.et_email).getText().toString();
        final String password = aq.id(R.id.et_password).getText().toString();
        final String confirmPassword = aq.id(R.id.et_confirm_password).getText().toString();

        // Every check runs even after a failure, so all bad fields show their errors at once.
        boolean correctData = true;

        if (TextUtils.isEmpty(cellPhoneNumber)) {
            reportError(R.id.et_mobile_phone, R.string.qs_mobile_phone_error);
            correctData = false;
        }
        if (TextUtils.isEmpty(email)) {
            reportError(R.id.et_email, R.string.qs_email_error);
            correctData = false;
        }
        // The mismatch check comes before the empty checks. With password "abc" and an empty
        // confirm field, both this check and the empty check set the same message on the confirm
        // field.
        if (!password.equals(confirmPassword)) {
            reportError(R.id.et_confirm_password, R.string.qs_confirm_password_error);
            correctData = false;
        }
        if (TextUtils.isEmpty(password)) {
            reportError(R.id.et_password, R.string.qs_password_error);
            correctData = false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            reportError(R.id.et_confirm_password, R.string.qs_confirm_password_error);
            correctData = false;
        }

        // Nothing is stored unless all five checks passed. The shared account is updated in place
        // and persisted before the follow-up call.
        if (correctData) {

            userAccount.cellNumber = cellPhoneNumber;
            userAccount.email = email;
            userAccount.password = password;
            UserAccountSaver.getInstance().saveUserAccount(userAccount);

            callConfirmUserQuickData(cellPhoneNumber, email, password);
        }
    }

    /**
     * Shows the string resource as the EditText's error popup. Needs the fragment attached, since
     * it goes through getActivity().
     */
    private void reportError(int componentId, int messageId) {
        final String message = getActivity().getResources().getString(messageId);
        aq.id(componentId).getEditText().setError(message);
    }

    private void callConfirmUserQuickData(String cellPhoneNumber, String email, String password) {
    }

    //<editor-fold defaultstate="collapsed" desc="======= LISTENERS ========">
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and dispatches on view id. Back relies on the
            // hosting activity implementing FragmentsSwitcher, or the cast fails.
            int id = v.getId();
            if (id == R.id.btn_back) {
                //go back to the previous element
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_continue) {
                checkUserData();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The Editable carries no reference to its field. The changed field is found by
            // comparing this hash with each field's current text hash, in the order below, and the
            // first match is used.
            int hash = s.hashCode();

            if (aq.id(R.id.et_mobile_phone).getText().hashCode() == hash) {
                // An error is cleared only when the field is non-empty. Emptying a field leaves
                // any error until the next validation.
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_mobile_phone).getEditText().setError(null);
                }
            } else if (aq.id(R.id.et_email).getText().hashCode() == hash) {
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_email).getEditText().setError(null);
                }
            } else if (aq.id(R.id.et_password).getText().hashCode() == hash) {
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_password).getEditText().setError(null);
                }
            } else if (aq.id(R.id.et_confirm_password).getText().hashCode() == hash) {
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_confirm_password).getEditText().setError(null);
                }
            }
        }
    };
    //</editor-fold>
}
