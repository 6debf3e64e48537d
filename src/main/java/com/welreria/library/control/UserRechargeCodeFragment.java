/*
 * Lets the user type a recharge code and redeem it through the API client as a coupon-number
 * recharge. The field takes focus and the keyboard opens on creation. Input is limited to at most
 * 16 letters or digits. The done action, Enter, D-pad center and the confirm button all go through
 * checkUserInput, which rejects an empty code before doRequest sends it. Success opens the
 * recharge summary with the code and the response; failure shows a server error toast.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryRechargeRequest;
import com.welreria.library.api.QueryRechargeResponse;

public class UserRechargeCodeFragment extends Fragment {
    private AQuery aq;
    private IntegraApiClient client;

    private EditText editNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fr_user_recharge_code, null);
        aq = new AQuery(fragmentView);
        client = new IntegraApiClient(aq.getContext());

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);

        editNumber = aq.id(R.id.edit_number).getEditText();
        editNumber.requestFocus();
        showKeyboard();
        editNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done matches whatever the event is; hardware keys match only on key down.
                // Returning true consumes the action, so the keyboard's default handling does not
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction()==KeyEvent.ACTION_DOWN &&
                        (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
                    checkUserInput();
                    return true;
                }
                return false;
            }
        });

        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(16);
        // Rejects the whole inserted chunk if any character in it is not a letter or digit, so
        // pasting "AB-12" inserts nothing rather than "AB12". Returning null keeps the input as
        // typed.
        filters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int k = start; k < end; k++) {
                    if (!Character.isLetterOrDigit(source.charAt(k))) {
                        return "";
                    }
                }
                return null;
            }
        };
        editNumber.setFilters(filters);

        // A touch anywhere on the background hides the keyboard and clears focus; returning true
        // consumes the touch.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
                return true;
            }
        });

        return fragmentView;
    }

    /**
     * A field initializer, so the listener already exists when onCreateView registers it on both
     * buttons.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            int id = v.getId();
            if (id == R.id.btn_back) {
                // Before leaving, back also drops focus from the field and hides the keyboard
                // using the field's own window token.
                editNumber.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editNumber.getWindowToken(), 0);
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_confirm) {
                checkUserInput();
            }
        }
    };

    private void checkUserInput() {

        String rechargeCode = aq.id(R.id.edit_number).getText().toString();
        // Only an empty field is rejected here; length and characters are already limited by the
        // input filters.
        if (TextUtils.isEmpty(rechargeCode)) {
            reportError(R.string.tkeys_error_empty_fine_number);
        } else {
            doRequest(rechargeCode);
        }
    }

    private void doRequest(final String rechargeCode) {
        String message = getString(R.string.pt_summary_query);
        // Indeterminate and not cancelable; each callback dismisses it.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        client.queryRecharge(QueryRechargeRequest.TYPE_COUPON_NUMBER, rechargeCode, new IntegraApiClient.ApiCallback<QueryRechargeResponse>() {
            @Override
            public void callback(QueryRechargeResponse response) {
                aq.dismiss(pd);
                Fragment summaryFragment = new UserRechargeSummaryFragment();
                summaryFragment.setArguments(UserRechargeSummaryFragment.fillArgs(rechargeCode, response));
                ((FragmentsSwitcher) getActivity()).switchFragment(summaryFragment);
            }

            @Override
            public void error() {
                // The code stays in the field, so the user can retry after the server error toast.
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }
        });
    }

    private void reportError(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so it opens only if it was hidden at
        // that moment.
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Hides the keyboard using the window token of the code field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aq.id(R.id.edit_number).getView().getWindowToken(), 0);
    }
}
