/*
 * Asks the user for an email code and an SMS code and submits them to the server. As soon as the
 * view is created, it calls confirmUserEmailPhone with the cellNumber and email stored in
 * UserAccountSaver, blocking the screen with a progress dialog until a reply or error arrives.
 * Continue runs checkUserData, which requires both codes to be non-empty and then calls
 * callValidateUserEmailPhoneCodes. Only a reply with ResultCode.OK moves the host on to
 * FullAdditionalUserInformation1Fragment; other replies show a toast. A shared TextWatcher clears
 * each code field's error once it has text.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.FontManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmUserEmailPhoneResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.ValidateUserEmailPhoneCodesResponse;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

public class FullUserValidationFragment extends Fragment {

    //<editor-fold defaultstate="collapsed" desc="======== INIT ========">

    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fr_user_validation, null);

        aq = new AQuery(fragmentView);

        // Reads the account saved by the previous step. Its cellNumber and email are sent each
        // time this view is created.
        UserAccount user = UserAccountSaver.getInstance().getUserAccount();

        callConfirmUserEmailPhone(user.cellNumber, user.email);

        // Touching the background hides the soft keyboard and clears focus. Returning true
        // consumes the touch.
        aq.id(R.id.full_layout).getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
        });

        // The code fields start empty; only the typeface and the error-clearing watcher are
        // applied.
        aq.id(R.id.et_email_code).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);
        aq.id(R.id.et_sms_code).typeface(FontManager.single().GENEVA).getEditText().addTextChangedListener(textWatcher);

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_continue).clicked(bottomButtonsListener);

        return fragmentView;
    }

    //</editor-fold>

    private void checkUserData() {
        final String emailCode = aq.id(R.id.et_email_code).getText().toString();
        final String smsCode = aq.id(R.id.et_sms_code).getText().toString();

        // Both checks always run, so two empty fields are flagged together. No length or format
        // check is made, and any non-empty text passes.
        boolean correctData = true;

        if (TextUtils.isEmpty(emailCode)) {
            reportError(R.id.et_email_code, R.string.uv_email_code_error);
            correctData = false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            reportError(R.id.et_sms_code, R.string.uv_sms_code_error);
            correctData = false;
        }

        if (correctData) {

            callValidateUserEmailPhoneCodes(emailCode, smsCode);
        }
    }

    /**
     * Looks up the message through getActivity(), so it needs the fragment attached.
     */
    private void reportError(int componentId, int messageId) {
        final String message = getActivity().getResources().getString(messageId);
        aq.id(componentId).getEditText().setError(message);
    }

    //<editor-fold defaultstate="collapsed" desc="======= ACTIONS ========">

    private void callConfirmUserEmailPhone(String cellNumber, String email) {
        // The dialog is indeterminate and not cancelable, so it closes only from the callback or
        // error handler below.
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        // A new client is built for each call, from the view's context.
        IntegraApiClient apiClient = new IntegraApiClient(aq.getContext());
        apiClient.confirmUserEmailPhone(cellNumber, email, new IntegraApiClient.ApiCallback<ConfirmUserEmailPhoneResponse>() {
            @Override
            public void callback(ConfirmUserEmailPhoneResponse response) {
                // The dialog is dismissed first, whatever the response holds.
                aq.dismiss(pd);

                // The result reported by the server decides whether the request succeeded
                if (response != null && response.result == ResultCode.OK) {

                }
            }

            @Override
            public void error() {
                aq.dismiss(pd);
            }
        });
    }

    private void callValidateUserEmailPhoneCodes(String emailCode, String smsCode) {
        String message = getString(R.string.pt_summary_query);
        // Same blocking dialog as the first request, held until the validation reply or error.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        IntegraApiClient apiClient = new IntegraApiClient(aq.getContext());
        apiClient.validateUserEmailPhoneCodes(emailCode, smsCode, new IntegraApiClient.ApiCallback<ValidateUserEmailPhoneCodesResponse>() {
            @Override
            public void callback(ValidateUserEmailPhoneCodesResponse response) {
                // Dismissing before branching keeps the dialog from staying over the next fragment
                // or the toast.
                aq.dismiss(pd);

                // The result reported by the server decides whether the codes are accepted
                if (response != null && response.result == ResultCode.OK) {
                    ((FragmentsSwitcher) getActivity()).switchFragment(new FullAdditionalUserInformation1Fragment());
                } else {
                    // A null response shows the generic server error. Otherwise UiUtils maps the
                    // result code to a message id, so each failure code can show its own text.
                    Toast.makeText(getActivity(), response == null ? R.string.error_server : UiUtils.getErrorMessageId(response.result), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void error() {
                // A transport failure only closes the dialog. The typed codes stay in place, so
                // continue can be pressed again.
                aq.dismiss(pd);
            }
        });
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="======= LISTENERS ========">
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // One listener serves both buttons. Back casts the activity to FragmentsSwitcher, so
            // the host must implement it.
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
            // The changed field is found by comparing this hash with each code field's text hash.
            // The email field is checked first, and an error is cleared only when the text is
            // non-empty.
            int hash = s.hashCode();

            if (aq.id(R.id.et_email_code).getText().hashCode() == hash) {
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_email_code).getEditText().setError(null);
                }
            } else if (aq.id(R.id.et_sms_code).getText().hashCode() == hash) {
                if (!TextUtils.isEmpty(s.toString())) {
                    aq.id(R.id.et_sms_code).getEditText().setError(null);
                }
            }
        }
    };
    //</editor-fold>
}
