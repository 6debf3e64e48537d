/*
 * A login screen fragment that reads a user name and password, checks them, and sends them to the
 * server through IntegraApiClient. The login uses a city id when one is known (from the fragment
 * arguments, the saved selection or the city spinner). Otherwise it detects the device location
 * first, trying the last used location, then network, then GPS, and finally offers a
 * settings-or-list dialog. A successful login stores the credentials, the save flag and the plate
 * numbers; a login that began from a notification also replays that notification to HomeActivity.
 * The fields cityid, notifyIntent and forgotType hold the state shared across these callbacks. The
 * forgot-password mode swaps layouts and sends a recovery request instead of a login.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.FontManager;
import com.welreria.library.GCMIntentService;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ForgetPasswordResponse;
import com.welreria.library.api.ForgetUsernameResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryLoginResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;
import com.welreria.library.utils.UserLoginInformationSaver;
import com.welreria.library.view.CitiesAdapter;

public class UserLoginFragment extends Fragment {
    private static final String TAG = UserLoginFragment.class.getCanonicalName();
    
	public static final String CITY_ID = "CityId";
    /**
     * Argument keys read in onCreateView; a non-empty user name here means the fragment was not
     * opened from a notification.
     */
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    
    /**
     * 0 means the login layout is showing. forgotPassword sets it to FORGOT_PASSWORD and
     * displayLoginLayout resets it to 0; the back button and doForgotRequest both branch on it.
     */
    private int forgotType = 0;
    public static final int FORGOT_PASSWORD = 1;
    public static final int FORGOT_USERNAME = 2;
    
    private String userLogin;
    private String userPassword;
    /**
     * Built only when the arguments carry no user name. When it is non-null, a successful city-id
     * login passes it to HomeActivity.onNewIntent.
     */
    private Intent notifyIntent;
    /**
     * Null means no city is known, so doLogin goes through location detection; otherwise
     * loginWithCityid is used.
     */
    private Integer cityid;
    
    private AQuery aq;
    private IntegraApiClient client;
    private SharedPreferences prefs;

    private LinearLayout selectCityLayout;
    private Spinner spinnerCities;

    private CheckBox savePassword;

    private float lastScrollY = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_user_login, null);
        
        // AQuery is bound to the inflated view, so every later aq.id lookup searches this
        // fragment's layout.
        aq = new AQuery(view);
        client = new IntegraApiClient(view.getContext());

        Bundle b = getArguments();
        if (b != null) {
            userLogin = b.getString(USER_NAME);
            userPassword = b.getString(USER_PASSWORD);
            if (TextUtils.isEmpty(userLogin)) {
                // When no user name is passed, the arguments must hold the city id as a numeric
                // string; Integer.parseInt throws NumberFormatException on null or non-numeric
                // text.
                cityid = Integer.parseInt(b.getString(HomeActivity.EXTRA_CITY_ID));
                // The intent copies all the arguments as extras and uses the notification action,
                // so replaying it after login gives HomeActivity the same data it would have
                // received from the notification.
                notifyIntent = new Intent(getActivity(), HomeActivity.class);
                notifyIntent.setAction(GCMIntentService.ACTION_NOTIFICATION);
                notifyIntent.putExtras(b);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // Kept so that fillCities can reveal the city picker when the configuration enables it.
        selectCityLayout = (LinearLayout) aq.id(R.id.ll_select_city).getView();
        spinnerCities = aq.id(R.id.sp_city).getSpinner();
        
        // Runs before the saved-credential restore and the listeners; a city from notification
        // arguments is kept, else the saved city selection is taken.
        fillCities();
        
        // Must be assigned before putUserInfoInFieldsIfNeed, which sets its checked state, and
        // before any login callback reads it.
        savePassword = aq.id(R.id.chbx_save_password).getCheckBox();
        
        // setup button click listeners
        aq.id(R.id.btn_back).clicked(clickListener);
        // All four views share clickListener, which dispatches on the clicked view's id.
        aq.id(R.id.btn_login).clicked(clickListener);
        aq.id(R.id.text_forgot_password).clicked(clickListener);
        aq.id(R.id.btn_request).clicked(clickListener);

        // pressing 'enter' key on keyboard
        aq.id(R.id.edit_password).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enterPressed = false;
                // The event is null when the IME sends an editor action, so it is read only when
                // present.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    enterPressed = true;

                    // hide keyboard
                    hideKeyboard();

                    doLogin();
                }
                // True consumes the action; any other action or key, including the key-up of
                // Enter, returns false and keeps the default handling.
                return enterPressed;
            }
        });

        // apply font: Geneva
        aq.id(R.id.text_user_name).typeface(FontManager.single().GENEVA);
        aq.id(R.id.text_password).typeface(FontManager.single().GENEVA);
        aq.id(R.id.btn_back).typeface(FontManager.single().GENEVA);
        aq.id(R.id.btn_login).typeface(FontManager.single().GENEVA);
        aq.id(R.id.text_forgot_password).typeface(FontManager.single().GENEVA);
        
        // Runs after fillCities and after savePassword is bound, so the fields and checkbox start
        // from the argument values or the saved values.
        putUserInfoInFieldsIfNeed();
        
        // hide keyboard when user click on inactive screen part
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float currentY = event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard();
                        v.clearFocus();
                        lastScrollY = currentY;
                        break;
                }
                // Returning true consumes every touch on the root view, but only ACTION_DOWN hides
                // the keyboard, clears focus and records the Y position.
                return true;
            }
        });

        return view;
    }

    /**
     * Fills the fields by precedence. The saved password appears only when the save flag is on. A
     * user name from the arguments wins over the saved login, which is used only when the argument
     * name is empty. The checkbox always mirrors the saved flag.
     */
    private void putUserInfoInFieldsIfNeed() {
        UserLoginInformationSaver informationSaverInstance = UserLoginInformationSaver.getInstance();
        if (informationSaverInstance.getSaveInfo()) {
            String userPass = informationSaverInstance.getCurrentUserPass();
            aq.id(R.id.edit_password).text(userPass == null ? "" : userPass);
        }
        savePassword.setChecked(informationSaverInstance.getSaveInfo());
        
        // restoring saved maybe user name
        if (TextUtils.isEmpty(userLogin)) {
            userLogin = informationSaverInstance.getCurrentUserLogin(); 
        }        
        aq.id(R.id.edit_user_name).text(userLogin != null ? userLogin : "");
        
        // password passed in the fragment arguments overrides the saved one
        if (!TextUtils.isEmpty(userPassword)) {
            aq.id(R.id.edit_password).text(userPassword);
        }
    }

    /**
     * Checks in a fixed order: an empty name, then an empty password, each shown as a toast with
     * focus moved to the field. Only then does it choose between location detection (cityid null)
     * and the city-id login.
     */
    private void doLogin() {
        String userName = aq.id(R.id.edit_user_name).getText().toString();
        String password = aq.id(R.id.edit_password).getText().toString();
        
        // Stored before validation, so the checkbox state is kept even when the login stops on an
        // empty field.
        UserLoginInformationSaver.getInstance().setSaveInfo(savePassword.isChecked());

        if (TextUtils.isEmpty(userName)) {
            reportError(R.string.ul_error_empty_user_name);
            aq.id(R.id.edit_user_name).getView().requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            reportError(R.string.ul_error_empty_password);
            aq.id(R.id.edit_password).getView().requestFocus();
        } else if (cityid == null) {
            // detect current location and login.
            detectCoordinatesAndLogin(userName, password);
        } else {
            loginWithCityid(userName, password, cityid, savePassword.isChecked());
        }
    }

    /**
     * The host activity must be a HomeActivity, because the cast fails otherwise.
     */
    private void returnToNotification() {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.onNewIntent(notifyIntent);
    }
    
    /**
     * Shows an indeterminate progress dialog that cannot be cancelled and dismisses it in both
     * callbacks. On OK it saves the plate numbers, credentials, save flag and city, so the next
     * fillCities preselects this city. The keepSession value comes from the checkbox at call time.
     */
    private void loginWithCityid(final String userName, final String password, final Integer cityid, final boolean keepSession) {
        final String message = getString(R.string.ul_performing_login);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.queryLoginWithId(userName, password, cityid, keepSession, new IntegraApiClient.ApiCallback<QueryLoginResponse>() {
            @Override
            public void callback(QueryLoginResponse result) {
                aq.dismiss(pd);
                if (result.result == ResultCode.OK) {
                    mergePlateNumbersData();
                    UserLoginInformationSaver.getInstance().saveUserData(userName, password);
                    UserLoginInformationSaver.getInstance().setSaveInfo(savePassword.isChecked());
                    UserLoginInformationSaver.getInstance().saveUserCitySelection(cityid);
                    // Set only when the fragment was opened from a notification; a normal login
                    // ends here without navigation.
                    if (notifyIntent != null) {
                    	returnToNotification();
                    }

                } else if (result.result == ResultCode.ERROR_INVALID_AUTHENTICATION) {
                    reportError(R.string.ul_error_fail);
                } else {
                    // Every code other than OK and invalid authentication is mapped to a message
                    // by UiUtils.
                    reportError(UiUtils.getErrorMessageId(result.result));
                }
            }

            @Override
            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }
        });
    }

    /**
     * Called only after an OK result. It copies the plate numbers held in UserModel's user info
     * into PlateNumbersManager's storage.
     */
    private void mergePlateNumbersData() {
        PlateNumbersManager manager = PlateNumbersManager.getInstance(getActivity());
        manager.savePlateNumbers(UserModel.single().getUserInfo().getUserPlateNumbers());
    }

    /**
     * Method responsible for data detecting and data procesing.
     * First of all, we try to detect last used data in phone
     * Controller check the GPS and Netowrk settings of device:
     *  - if location allowed(GPS or Network location( Or BOTH ) then data is 
     *  loaded with using it.
     *  - if location settings DISABLED(BOTH location disabled) data loaded 
     *  using city ID. User see dialog asking to go to the settings or select 
     *  from list
     *  - after location or selection from list, user login is performed with 
     *  loaded city ID or location.
     * */
    private void detectCoordinatesAndLogin(final String userName, final String password) {
        String message = getString(R.string.ul_detecting_location);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        final LocationManager locationManager = new LocationManager(getActivity());
        // A stored location skips any new request, and the progress dialog closes at once.
        Location lastUsedLocation = locationManager.getLastUsedLocation();

        if (lastUsedLocation != null) {
            // last used location from phone
            aq.dismiss(pd);
            loginWithOtherLocation(userName, password, lastUsedLocation);
        } else if (locationManager.isNetworkEnabled()) {
            // network location from another source
            locationManager.requestNetworkLocation(new LocationManager.LocationUpdateListener() {
                @Override
                public void onLocationUpdated(final Location location) {
                    // Location updates are stopped before the login starts, so this listener does
                    // not run a second login.
                    locationManager.stop();
                    aq.dismiss(pd);
                    loginWithOtherLocation(userName, password, location);
                }
            });
        } else if (locationManager.isGpsEnabled()) {
            // GPS location from another source
            locationManager.requestLocation(new LocationManager.LocationUpdateListener() {
                @Override
                public void onLocationUpdated(final Location location) {
                    locationManager.stop();
                    aq.dismiss(pd);
                    loginWithOtherLocation(userName, password, location);
                }
            }, 5 * 1000);
            
        } else {
            // location not avalible. asking which city to select
            Log.i(TAG, "Location NOT enabled via network.. show dialog");
            aq.dismiss(pd);
            locationNotAvailable(userName, password);
        }
    }

    /**
     * A non-null location logs in at once. A null location with GPS off shows the settings-or-list
     * dialog; a null location with GPS on goes to the city list. For example, a network fix that
     * arrives as null while GPS is off ends in the dialog.
     */
    private void loginWithOtherLocation(final String userName, final String password, Location location) {
        // location detected
        if (location != null) { 
            Log.i(TAG, "Location detected via network");
            loginUser(userName, password, location, savePassword.isChecked());

        } else { 
            LocationManager manager = new LocationManager(getActivity());
            if (location == null && !manager.isGpsEnabled()) {
                // ok.. show dialog cause no location at all
                Log.i(TAG, "Location NOT detected via network");
                locationNotAvailable(userName, password);
                
            } else {
                // GPS enabled but no location: let the user pick a city
                showCitiesList(userName, password);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            doLogin();
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: one button opens the location settings,
     * whose return triggers onActivityResult, and the other goes to the city list.
     */
    private void locationNotAvailable(final String userName, final String password) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ul_dialog_title);
        builder.setMessage(R.string.ul_dialog_messege).setCancelable(false).setPositiveButton(R.string.ul_dialog_go_to_settings,
                new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // With NO_HISTORY the settings screen does not stay in the back stack once the
                // user leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(i, 0);
            }
        }).setNegativeButton(R.string.ul_dialog_select_from_list, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                showCitiesList(userName, password);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Without a saved city list, the login goes ahead with a null location. With a list, the
     * spinner is filled and cityid is set up for the next press of Login; no login is sent from
     * here.
     */
    private void showCitiesList(String userName, String password) {
        QueryLoginResponse.Cities cities = UserModel.single().loadCities();

        if (cities == null) {
            loginUser(userName, password, null, savePassword.isChecked());
        } else {
            // asking user to select city from list
            fillCities();            
        }
    }

    /**
     * Does nothing without a saved city list, so the login goes by location. A city already set
     * (from a notification) is kept, else the saved selection is taken; a negative saved id means
     * no choice yet and defaults to the first city.
     */
    private void fillCities() {
        QueryLoginResponse.Cities cities = UserModel.single().loadCities();                
        if (cities == null) {
            return;
        }
        if (cityid == null) {
            cityid = UserLoginInformationSaver.getInstance().getSavedUserCitySelection();
        }
        CitiesAdapter adapter = new CitiesAdapter(getActivity(), cities.getCities());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCities.setAdapter(adapter);
        spinnerCities.setPrompt(getResources().getString(R.string.ul_select_city));
        // Looks up the saved id in the list. For example, id 7 in cities [3, 7, 9] selects
        // position 1. An id not in the list leaves the spinner at its default while cityid keeps
        // that id.
        if (cityid >= 0) {
            for (int i = 0; i < cities.getCities().size(); ++i) {
                QueryLoginResponse.City city = cities.getCities().get(i);
                if (city.getId() == cityid) {
                    spinnerCities.setSelection(i);
                    break;
                }
            }
        } else {
            // A negative id falls back to the first city, so the list must not be empty here.
            cityid = cities.getCities().get(0).getId();
            spinnerCities.setSelection(0); // first item
        }
        spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerCities.setSelection(position);
                // The spinner's item id for the position, cast to int, becomes the city id used by
                // the next doLogin.
                cityid = (int) spinnerCities.getItemIdAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        // A non-zero configuration value reveals the city picker; nothing here hides it again.
        int citySelection = AppConfigurationManager.getInstance().getConfiguration().getCitySelectionEnabled();
        if ( citySelection != 0 ) {
            aq.id(selectCityLayout).visible();
        }        
    }

    /**
     * The location may be null when it comes from showCitiesList. Unlike loginWithCityid, an OK
     * result saves neither the city nor replays a notification. ERROR_INVALID_CITY fills the city
     * list so the user can pick a city and retry, and shows no toast.
     */
    private void loginUser(final String userName, final String password, Location location, final boolean keepSession) {
        String message = getString(R.string.ul_performing_login);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.queryLogin(userName, password, location, keepSession, new IntegraApiClient.ApiCallback<QueryLoginResponse>() {
            @Override
            public void callback(QueryLoginResponse result) {
                aq.dismiss(pd);
                if (result.result == ResultCode.OK) {
                    mergePlateNumbersData();
                    UserLoginInformationSaver.getInstance().saveUserData(userName, password);
                    UserLoginInformationSaver.getInstance().setSaveInfo(savePassword.isChecked());
                } else if (result.result == ResultCode.ERROR_INVALID_AUTHENTICATION) {
                    reportError(R.string.ul_error_fail);
                } else if (result.result == ResultCode.ERROR_INVALID_CITY) {
                    fillCities();
                } else {
                    reportError(UiUtils.getErrorMessageId(result.result));
                }
            }

            @Override
            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }
        });
    }

    /**
     * The forgot layout becomes invisible, keeping its space, while the request button is removed.
     * Resetting forgotType makes the back button leave the fragment again.
     */
    private void displayLoginLayout() {
        aq.id(R.id.login_layout).visible();
        aq.id(R.id.btn_login).visible();
        aq.id(R.id.forgot_layout).invisible();
        aq.id(R.id.btn_request).gone();
        forgotType = 0;
    }

    /**
     * The id is a string resource, shown as the prompt above the recovery input field.
     */
    private void fillForgotLayout(final int id) {
        aq.id(R.id.login_layout).gone();
        aq.id(R.id.btn_login).gone();
        aq.id(R.id.text_forgot_parameter).getTextView().setText(id);
        aq.id(R.id.forgot_layout).visible();
        aq.id(R.id.btn_request).visible();
    }

    /**
     * Set after the layout switch; doForgotRequest reads it to choose which recovery request to
     * send.
     */
    private void forgotPassword() {
        fillForgotLayout(R.string.ul_forgot_password_message);
        forgotType = FORGOT_PASSWORD;
    }

    /**
     * Hides the keyboard first for every click. Back leaves through the host's FragmentsSwitcher
     * in login mode, or returns to the login layout in forgot mode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hideKeyboard();

            int i = v.getId();
            if (i == R.id.btn_back) {
                if (forgotType == 0) {
                    FragmentsSwitcher switcher = (FragmentsSwitcher) getActivity();
                    switcher.back();
                } else {
                    displayLoginLayout();
                }
            } else if (i == R.id.btn_login) {
                doLogin();
            } else if (i == R.id.text_forgot_password) {
                forgotPassword();
            } else if (i == R.id.btn_request) {
                doForgotRequest();
            }
        }
    };

    /**
     * An empty value shows an inline error on the field and sends nothing. FORGOT_PASSWORD sends a
     * password request; any other forgotType sends a username request.
     */
    private void doForgotRequest() {
        String parameter = aq.id(R.id.edit_forgot_parameter).getText().toString();
        if (TextUtils.isEmpty(parameter)) {
            aq.id(R.id.edit_forgot_parameter).getEditText()
                    .setError(getActivity().getResources().getString(R.string.ul_error_empty_request_parameter));
        } else {
            if (forgotType == FORGOT_PASSWORD) {
                requestPassword(parameter);
            } else {
                requestUsername(parameter);
            }
        }
    }

    /**
     * On OK the check-email message is shown as a toast through reportError, and the host
     * navigates back out of this fragment.
     */
    private void requestPassword(final String username) {
        String message = getString(R.string.ul_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.forgetPassword(username, new IntegraApiClient.ApiCallback<ForgetPasswordResponse>() {
            @Override
            public void callback(final ForgetPasswordResponse result) {
                aq.dismiss(pd);
                if (result.result == ResultCode.OK) {
                    reportError(R.string.ul_check_email);
                    FragmentsSwitcher switcher = (FragmentsSwitcher) getActivity();
                    switcher.back();
                } else if (result.result == ResultCode.ERROR_INVALID_AUTHENTICATION) {
                    reportError(R.string.ul_error_fail);
                } else {
                    reportError(UiUtils.getErrorMessageId(result.result));
                }
            }

            @Override
            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);

            }
        });
    }

    /**
     * Follows requestPassword, with the entered text sent to forgetUsername.
     */
    private void requestUsername(final String text) {
        String message = getString(R.string.ul_query);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.forgetUsername(text, new IntegraApiClient.ApiCallback<ForgetUsernameResponse>() {
            @Override
            public void callback(final ForgetUsernameResponse result) {
                aq.dismiss(pd);
                if (result.result == ResultCode.OK) {
                    reportError(R.string.ul_check_email);
                    FragmentsSwitcher switcher = (FragmentsSwitcher) getActivity();
                    switcher.back();
                } else if (result.result == ResultCode.ERROR_INVALID_AUTHENTICATION) {
                    reportError(R.string.ul_error_fail);
                } else {
                    reportError(UiUtils.getErrorMessageId(result.result));
                }
            }

            @Override
            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The password field is used only for its window token, which identifies the window whose
        // soft keyboard is hidden.
        imm.hideSoftInputFromWindow(aq.id(R.id.edit_password).getView().getWindowToken(), 0);
    }

    /**
     * Used for success messages as well as errors, such as the check-email notice; it always shows
     * a long toast.
     */
    private void reportError(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }
}
