/*
 * Shows a sign-up form for a new user, checks that all five text fields are filled, and sends them
 * with the chosen country's id to the API client while a progress dialog is shown. onCreateView
 * picks one of two layouts and runs commonInit through initLargeScreen or initPartialScreen. Only
 * then does it look up the fields, because the AQuery helper those lookups use is created in
 * commonInit. The spinner listener keeps selectedCountryItem current, and checkUserData reads it
 * when Confirm is pressed. The host activity is cast to FragmentsSwitcher to move on to an info
 * fragment on success or to go back on failure.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmUserDataResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.utils.CountriesLoader;

public class UserRegisterNewFragment extends Fragment {
    /**
     * Child indexes for the ViewSwitcher in the split layout: 0 is the first page and 1 is the
     * second.
     */
    public static final int FIRST_LAYOUT_PART = 0;
    public static final int SECOND_LAYOUT_PART = 1;

    private CountriesLoader.Country selectedCountryItem;
    private ViewSwitcher switcher;
    private Spinner spinner;
    private EditText edtFirstName, edtLastName, edtLicenseNumber, edtCellNumber, edtEmail;

    private AQuery aq;
    private IntegraApiClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;

        DisplayMetrics metrics = new DisplayMetrics();
        Activity hostActivity = getActivity();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Any density other than low gets the single-page layout. Low-density screens get the
        // layout split into two pages, with Next and part-Back buttons.
        boolean isLargeScreen = metrics.densityDpi != DisplayMetrics.DENSITY_LOW;

        if(isLargeScreen) {
            result = inflater.inflate(R.layout.fr_user_register_new, null);
            // Tapping the background hides the soft keyboard and drops focus. Returning true
            // consumes the touch, so the view's own touch handling does not run.
            result.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.clearFocus();
                    return true;
                }
            });
            initLargeScreen(result);
        } else {
            result = inflater.inflate(R.layout.fr_user_register_new_parts, null);
            initPartialScreen(result);
        }

        // Both layouts must contain these five ids. The same watcher serves all of them and works
        // out which field changed.
        edtFirstName = aq.id(R.id.et_first_name).getEditText();
        edtFirstName.addTextChangedListener(textWatcher);
        edtLastName = aq.id(R.id.et_last_name).getEditText();
        edtLastName.addTextChangedListener(textWatcher);
        edtLicenseNumber = aq.id(R.id.et_drivers_license_number).getEditText();
        edtLicenseNumber.addTextChangedListener(textWatcher);
        edtCellNumber = aq.id(R.id.et_cell_number).getEditText();
        edtCellNumber.addTextChangedListener(textWatcher);
        edtEmail = aq.id(R.id.et_email).getEditText();
        edtEmail.addTextChangedListener(textWatcher);

        return result;
    }

    /**
     * Shared setup for both layouts: binds AQuery to the inflated root, creates the API client
     * from its context, fills the country spinner and hooks the Back and Confirm buttons, which
     * both layouts have.
     */
    private void commonInit(View root) {
        aq = new AQuery(root);
        client = new IntegraApiClient(aq.getContext());

        spinner = (Spinner) aq.id(R.id.s_area_code).getView();

        ArrayAdapter<CountriesLoader.Country> dataAdapter = new ArrayAdapter<CountriesLoader.Country>(root.getContext(),
            android.R.layout.simple_spinner_item, CountriesLoader.getCountries(getResources()));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // The default position comes from CountriesLoader. In this class, selectedCountryItem is
        // assigned only by the listener below when it reports a selection.
        spinner.setSelection(CountriesLoader.getDefaultCountryPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountryItem = (CountriesLoader.Country) spinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);
    }

    private void initLargeScreen(View root) {
        commonInit(root);
    }

    private void initPartialScreen(View root) {
        commonInit(root);

        // Next and part-Back are hooked only on this split-layout path, and the switcher field is
        // set only here. bottomButtonsListener uses the switcher only for these two buttons.
        aq.id(R.id.btn_next).clicked(bottomButtonsListener);
        aq.id(R.id.btn_part_back).clicked(bottomButtonsListener);

        switcher = (ViewSwitcher) aq.id(R.id.switcher).getView();
        // Starts on the first page regardless of the switcher's layout default.
        switcher.setDisplayedChild(FIRST_LAYOUT_PART);
    }

    /**
     * Checks every field rather than stopping at the first gap, so all empty fields show an error
     * at once. For example, an empty first name and an empty email mark both fields and send
     * nothing. The request goes out only when all five fields are non-empty, and no format check
     * is made here. The country code comes from the spinner selection, not from a text field.
     */
    private void checkUserData() {
        boolean isUserDataCorrect = true;

        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();
        String driverLicense = edtLicenseNumber.getText().toString();
        String userCellNumber, userEmail;
        int countryCode = selectedCountryItem.getId();
        userCellNumber = edtCellNumber.getText().toString();
        userEmail = edtEmail.getText().toString();

        if(TextUtils.isEmpty(firstName)) {
            reportError(R.id.et_first_name, R.string.urs_error_first_name);
            isUserDataCorrect = false;
        }

        if(TextUtils.isEmpty(lastName)) {
            reportError(R.id.et_last_name, R.string.urs_error_last_name);
            isUserDataCorrect = false;
        }

        if(TextUtils.isEmpty(driverLicense)) {
            reportError(R.id.et_drivers_license_number, R.string.urs_error_license_number);
            isUserDataCorrect = false;
        }

        if(TextUtils.isEmpty(userCellNumber)) {
            reportError(R.id.et_cell_number, R.string.urs_error_cell_number);
            isUserDataCorrect = false;
        }

        if(TextUtils.isEmpty(userEmail)) {
            reportError(R.id.et_email, R.string.urs_error_email);
            isUserDataCorrect = false;
        }

        if(isUserDataCorrect) {
            doRequest(firstName, lastName, driverLicense, countryCode, userCellNumber, userEmail);
        }
    }

    /**
     * Toast form, used for server replies where there is no field to mark.
     */
    private void reportError(int msgId) {
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks one field inline. textWatcher clears the mark once that field has text again.
     */
    private void reportError(int idView, int errorId) {
        aq.id(idView).getEditText().setError(getActivity().getResources().getString(errorId));
    }

    private void doRequest(String firstName, String lastName, String driverLicense, int countryCode, String userCellNumber,
                           String userEmail) {
        String message = getString(R.string.pt_summary_query);
        // The dialog is indeterminate and not cancelable (the last two arguments), so it stays up
        // until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", message, true, false);

        client.confirmUserData(firstName, lastName, driverLicense, countryCode, userCellNumber, userEmail,
                new IntegraApiClient.ApiCallback<ConfirmUserDataResponse>() {
                    @Override
                    public void callback(ConfirmUserDataResponse response) {
                        // Any result other than OK stays on this screen, and UiUtils turns the
                        // code into a message string.
                        if(response.result == ResultCode.OK) {
                            ((FragmentsSwitcher)getActivity()).switchFragment(new UserRegisterInfoFragment(R.string.uri_title, R.string.uri_message1, R.string.uri_message2));
                        } else {
                            reportError(UiUtils.getErrorMessageId(response.result));
                        }

                        aq.dismiss(progressDialog);
                    }

                    @Override
                    public void error() {
                        // A failed call, as opposed to a non-OK reply, shows a server-error toast,
                        // closes the dialog and leaves this screen.
                        reportError(R.string.error_server);
                        aq.dismiss(progressDialog);
                        ((FragmentsSwitcher)getActivity()).back();
                    }
                });
    }

    /**
     * Finds the changed field by comparing the changed Editable's hashCode with each field's
     * current text, in form order, and stops at the first match. An error is cleared only when the
     * new text is non-empty. Emptying a field adds no error until Confirm is pressed again.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable edt) {
            int textHash = edt.hashCode();
            if(edtFirstName.getText().hashCode() == textHash) {
                if(!TextUtils.isEmpty(edt.toString()))
                    edtFirstName.setError(null);
                return;
            }
            if(edtLastName.getText().hashCode() == textHash) {
                if(!TextUtils.isEmpty(edt.toString()))
                    edtLastName.setError(null);
                return;
            }
            if(edtLicenseNumber.getText().hashCode() == textHash) {
                if(!TextUtils.isEmpty(edt.toString()))
                    edtLicenseNumber.setError(null);
                return;
            }
            if(edtCellNumber.getText().hashCode() == textHash) {
                if(!TextUtils.isEmpty(edt.toString()))
                    edtCellNumber.setError(null);
                return;
            }
            if(edtEmail.getText().hashCode() == textHash) {
                if(!TextUtils.isEmpty(edt.toString()))
                    edtEmail.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }
    };

    /**
     * Dispatches on the clicked view's id for the four bottom buttons. Next and part-Back only
     * flip the switcher page, Confirm runs validation, and Back returns through the host activity.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_back) {
                ((FragmentsSwitcher)getActivity()).back();
            } else if (id == R.id.btn_next) {
                switcher.setDisplayedChild(SECOND_LAYOUT_PART);
            } else if (id == R.id.btn_part_back) {
                switcher.setDisplayedChild(FIRST_LAYOUT_PART);
            } else if (id == R.id.btn_confirm) {
                checkUserData();
            }
        }
    };
}
