/*
 * Collects a fine number from an on-screen keypad or the soft keyboard, formats it with a '-'
 * separator and looks it up with the user's city id. Every change passes a 16-character length
 * limit and KeyNumberFilter, which allows digits and '-' only. The keypad listener adds a '-'
 * after two characters, and a TextWatcher rebuilds the text with a '-' before the last digit once
 * it is longer than five characters. On confirm the separators are stripped and
 * queryFinePaymentQuantity is called. Any response it returns is handed to TicketSummaryFragment.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.welreria.library.api.QueryFinePaymentQuantityResponse;
import com.welreria.library.model.UserModel;

public class TicketNumberFragment extends Fragment {

    /**
     * Separator inserted into the displayed number and removed again by checkUserInput before the
     * request.
     */
    private static final String FINE_NUMBER_SEPARATOR = "-";

    private AQuery aq;

    /**
     * Created in onCreateView and reused by doRequest, so a request needs the view to have been
     * created first.
     */
    private IntegraApiClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_ticket_keynumber, null);
        aq = new AQuery(rootView);
        client = new IntegraApiClient(aq.getContext());



        aq.id(R.id.btn_number_0).clicked(keypadListener);
        aq.id(R.id.btn_number_1).clicked(keypadListener);
        aq.id(R.id.btn_number_2).clicked(keypadListener);
        aq.id(R.id.btn_number_3).clicked(keypadListener);
        aq.id(R.id.btn_number_4).clicked(keypadListener);
        aq.id(R.id.btn_number_5).clicked(keypadListener);
        aq.id(R.id.btn_number_6).clicked(keypadListener);
        aq.id(R.id.btn_number_7).clicked(keypadListener);
        aq.id(R.id.btn_number_8).clicked(keypadListener);
        aq.id(R.id.btn_number_9).clicked(keypadListener);
        aq.id(R.id.btn_net).clicked(keypadListener);
        aq.id(R.id.btn_del).clicked(keypadListener);

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);

        EditText editNumber = aq.id(R.id.edit_number).getEditText();
        editNumber.requestFocus();
        showKeyboard();

        editNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // The event is null for IME actions, so it is read only when present.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    checkUserInput();
                    handled = true;
                }
                return handled;
            }
        });
        // The filters apply to every edit of the text, keypad appends included. So the '#' from
        // btn_net is replaced by an empty string in KeyNumberFilter and never appears.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(16);
        FilterArray[1] = new KeyNumberFilter();
        editNumber.setFilters(FilterArray);

        editNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is enabled only while the text is non-empty. Its starting
                // state before the first edit is not set here.
                if (s.length() == 0) {
                    aq.id(R.id.btn_confirm).enabled(false);
                } else {
                    aq.id(R.id.btn_confirm).enabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than five characters whose second-to-last character is not '-' is
                // rebuilt from its digits, with one '-' before the last digit. Example: "12-345"
                // becomes "1234-5". clear and append re-enter this method, but then charAt(4) is
                // '-', which stops the loop.
                int length = s.length();
                if (length > 5 && s.charAt(length-2) != '-') {
                    String number = s.subSequence(0, length).toString().replaceAll("[^0-9]", "");
                    StringBuilder sb = new StringBuilder(number);
                    sb.insert(sb.length() - 1, '-');
                    s.clear();
                    s.append(sb);
                }
            }
        });

        // A touch outside the field hides the keyboard and clears focus. Returning true consumes
        // the touch.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
        });

        return rootView;
    }

    /**
     * Digit buttons append their character. btn_del removes the last character, or two characters
     * when the text is exactly "12-" style.
     */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText edit = aq.id(R.id.edit_number).getEditText();
            int id = v.getId();
            if (id == R.id.btn_number_0) {
                edit.append("0");
            } else if (id == R.id.btn_number_1) {
                edit.append("1");
            } else if (id == R.id.btn_number_2) {
                edit.append("2");
            } else if (id == R.id.btn_number_3) {
                edit.append("3");
            } else if (id == R.id.btn_number_4) {
                edit.append("4");
            } else if (id == R.id.btn_number_5) {
                edit.append("5");
            } else if (id == R.id.btn_number_6) {
                edit.append("6");
            } else if (id == R.id.btn_number_7) {
                edit.append("7");
            } else if (id == R.id.btn_number_8) {
                edit.append("8");
            } else if (id == R.id.btn_number_9) {
                edit.append("9");
            } else if (id == R.id.btn_net) {
                edit.append("#");
            } else if (id == R.id.btn_del) {
                String editText = edit.getText().toString();
                if (!TextUtils.isEmpty(editText)) {
                    // When the text is "12-", deleting also removes the auto-added '-' along with
                    // the digit before it. Otherwise one character is removed.
                    edit.setText(editText.substring(0, editText.length() - (editText.length() == 3 && editText.charAt(2) == '-' ? 2 : 1)));
                }
            }

            // Runs after every key. Two characters of text get the separator appended, for example
            // typing 1 then 2 gives "12-", or deleting down from "123" to "12" gives "12-".
            if (edit.getText().toString().length() == 2) {
                edit.append("-");
            }
        }
    };

    /**
     * Hides the keyboard before navigating back or sending the request.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();

            int id = v.getId();
            if (id == R.id.btn_back) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_confirm) {
                checkUserInput();
            }
        }
    };

    /**
     * Empty text shows an error and stops. Otherwise every '-' is removed, for example "1234-5"
     * becomes "12345", and the number is sent with the city id from UserModel.
     */
    private void checkUserInput() {
        String fineNumber = aq.id(R.id.edit_number).getText().toString();
        if (TextUtils.isEmpty(fineNumber)) {
            reportError(R.string.tkeys_error_empty_fine_number);
        } else {
            fineNumber = fineNumber.replace(FINE_NUMBER_SEPARATOR, "");
            doRequest(fineNumber, UserModel.single().getUserInfo().getIntCityId());
        }
    }

    /**
     * Every response, including non-OK results, goes to TicketSummaryFragment. It receives the
     * separator-free number, the response and its result code, and only a failed call shows a
     * toast.
     */
    private void doRequest(final String fineNumber, int cityId) {
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        client.queryFinePaymentQuantity(fineNumber, cityId, new IntegraApiClient.ApiCallback<QueryFinePaymentQuantityResponse>() {
            @Override
            public void callback(QueryFinePaymentQuantityResponse response) {
                aq.dismiss(pd);
                Fragment f = new TicketSummaryFragment();
                f.setArguments(TicketSummaryFragment.fillArgs(fineNumber,response,response.result));
                ((FragmentsSwitcher) getActivity()).switchFragment(f);
            }

            @Override
            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }
        });
    }

    private void reportError(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
    }

    /**
     * toggleSoftInput flips the keyboard's visibility rather than forcing it shown.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aq.id(R.id.edit_number).getView().getWindowToken(), 0);
    }


    private class KeyNumberFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the inserted text as typed. If any character is neither a digit
            // nor '-', the whole inserted range is replaced by its digits alone, which drops its
            // '-' too. Example: pasting "12-a3" inserts "123".
            StringBuilder builder = null;
            int maxStartIndex = end;
            for (int i=start;i<end;i++){
                char ch = source.charAt(i);
                if(!Character.isDigit(ch) && ch != '-'){
                    maxStartIndex = i;
                    break;
                }
            }

            if(maxStartIndex < end){
                builder = new StringBuilder();

                char[] v = new char[end - start];
                TextUtils.getChars(source, start, end, v, 0);
                String s = new String(v);

                builder.append(s.replaceAll("[^0-9]",""));
            }

            return builder;
        }
    }
}
