/*
 * Hosts every screen of the app in the R.id.fragment container under a bottom bar that shows login
 * state, balance, payment method, city and a notification badge. Session and user-info listeners
 * are registered only between onResume and onPause, and they drive the bar and the root menu:
 * sign-in starts the update service and loads the city configuration, and sign-out resets the bar.
 * Notification intents from onCreate or onNewIntent show a matching screen, after a login in the
 * background or through the login screen when no session exists. The disableSwitchToMainMenu flag,
 * shared between the notification login and getCityConfigurations, keeps the menu from replacing
 * that screen.
 */
package com.welreria.library.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.GCMIntentService;
import com.welreria.library.IntegraApp;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.api.QueryFinePaymentQuantityResponse;
import com.welreria.library.api.QueryLoginResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.SessionManager;
import com.welreria.library.model.ParkingDetails;
import com.welreria.library.model.UserInfo;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.UserLoginInformationSaver;

import java.util.ArrayList;

/**
 * Activity principal que aloja los fragments y la barra inferior.
 */
public class HomeActivity extends FragmentActivity implements FragmentsSwitcher,
        SessionManager.OnChangeUserSessionListener, UserModel.OnChangeUserInfoListener {
    /**
     * Back-stack name given to every addToBackStack call. Because every entry carries this name,
     * the inclusive pop in clearBackStack empties the whole stack.
     */
    private static final String MAIN_STACK = "mainstack";
    /**
     * Extras key holding the city id as a string. It is parsed with Integer.parseInt, and 0 is
     * used when the value is missing or not a number.
     */
    public static final String EXTRA_CITY_ID = "city_id";
    
    /**
     * Payment-method codes compared with getPaymentMethod in setBottomBarEnabledState; only these
     * two swap the balance text for an image.
     */
    public static final int VISA = 6;
    public static final int PAY_PAL = 7;
    private static final String TAG = "HomeActivity";
    
    private AQuery aq;
    private Activity activity;
    
    private FragmentManager fm;
    private FragmentManager resultFragmentManager;
    private IntegraApiClient client;
    private String lastAddFragment;
    /**
     * Set to true before a login that started from a notification. The next successful
     * getCityConfigurations reads it and resets it to false instead of showing the logged-in menu,
     * so the notification screen stays visible.
     */
    private boolean disableSwitchToMainMenu = false;

    /**
     * True from onSaveInstanceState until onRestoreInstanceState, and readable through
     * getSaveInstanceState.
     */
    private boolean saveInstance = false;

    /**
     * True after onBackPressed hands over to the default back handling, and false again after any
     * switchFragment call; read through backIsLastOperation.
     */
    private boolean backOperation = false;

    private ArrayList<String> fragmentsAddList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_bottom_bar);
        activity = this;
        aq = new AQuery(this);
        client = new IntegraApiClient(getApplicationContext());
        // Must be assigned before the sign-in check below, because the signed-out branch calls
        // onUserSessionSignOut, which passes this intent to stopService.
        updateService = new Intent(getApplicationContext(), UpdateInfoService.class);
        aq.id(R.id.app_version_string).text(IntegraApp.getAppVersion());
        
        aq.id(R.id.panel_login_logout).clicked(bottomMenuListener);
        aq.id(R.id.panel_balance).clicked(bottomMenuListener);
        aq.id(R.id.icon_information_notification).clicked(bottomMenuListener);
        
        // A stored session is restored only when it also allows saved info and the configuration
        // asks for that check. In that case the bar and the logged-in menu are set up from cached
        // user data, without a new login or city query. Any other case resets the UI to the
        // signed-out state.
        if (SessionManager.isSignedIn() && UserLoginInformationSaver.getInstance().getSaveInfo() && AppConfigurationManager.getInstance().getConfiguration().isCheckForSavedInfo()) {
            //sesión ya iniciada, previamente, y la opción de solicitar login almacenada activa
            onChangeBalance();
            onChangeNotifications();
            updateBottomBarLoginState(true);
            showUserLoggedMenu();
        } else {
            onUserSessionSignOut();
        }
        // Runs after the bar and root menu are set, so a notification screen opened here replaces
        // the menu that was just shown.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // An intent delivered to the running activity goes through the same routing as the one
        // that launched it.
        handleIntent(intent);
    }

	private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only the notification action is handled; intents with any other action leave the current
        // screen unchanged.
        if (GCMIntentService.ACTION_NOTIFICATION.equals(action)) {
            int notificationType = GCMIntentService.TYPE_NONE;
            // Integer.parseInt throws NumberFormatException on null as well, so a missing type
            // extra is also caught. The type then stays TYPE_NONE, and showPushNotificationScreen
            // ignores it.
            try {
                notificationType = Integer.parseInt(intent.getStringExtra(GCMIntentService.EXTRA_TYPE));
            } catch (NumberFormatException e) {
                com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
            }
            if (SessionManager.isSignedIn()) {
                showPushNotificationScreen(intent.getExtras(), notificationType);
            } else {
                //se hace login
                String userLogin = UserLoginInformationSaver.getInstance().getCurrentUserLogin();
                String password = UserLoginInformationSaver.getInstance().getCurrentUserPass();
                boolean keepSession = UserLoginInformationSaver.getInstance().getSaveInfo();
                // Autologin needs the save-info option and a non-empty stored login and password.
                // Without all three, the user gets the login screen, with the notification extras
                // passed on as its arguments.
                if (!UserLoginInformationSaver.getInstance().getSaveInfo() || TextUtils.isEmpty(userLogin) || TextUtils.isEmpty(password)) {
                    //si no hay valores guardados o no está permitido el almacenamiento de para autologin
                    //se manda al usuario a la pantalla de login
                    UserLoginFragment fr = new UserLoginFragment();
                    fr.setArguments(intent.getExtras());
                    // As in loginWithCityid: the city configuration that follows the login must
                    // not replace the notification's screen with the main menu.
                    disableSwitchToMainMenu = true;
                    switchFragment(fr);
                } else {
                    //si no, se muestra la pantalla tal cual y se hace login por trás
                    loginWithCityid(userLogin, password, keepSession, intent.getExtras(), notificationType);
                }
            }
        }
    }

    private void showPushNotificationScreen(Bundle bundle, int notificationType) {
        // Bundle.getInt returns 0 for an absent key, so the notification id is 0 when it is
        // missing. The city id also falls back to 0 when its string is unparseable.
        int cityId = 0;
        try {
            cityId = Integer.parseInt(bundle.getString(EXTRA_CITY_ID));
        } catch (NumberFormatException e) {
            com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
        }
        int notificationId = bundle.getInt("notificationId");
        // Fined notifications first query the fine amount. Exhausted and parked notifications both
        // open UserParkSummaryIncreaseFragment with ParkingDetails read from the same bundle.
        switch (notificationType) {
            case GCMIntentService.TYPE_FINED:
                showTicket(bundle, cityId, notificationId);
                break;
            case GCMIntentService.TYPE_PARKING_EXHAUSTED:
                showParkingTime(bundle, cityId, notificationId);
                break;
            case GCMIntentService.TYPE_PARKED:
                showParkingReceipt(bundle, cityId, notificationId);
                break;
            default:
                //no hacemos nada
                break;
        }

    }

    private void reportError(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }


    /**
     * Shows a modal progress dialog that cannot be cancelled, then logs in for the notification's
     * city, using 0 when the city id does not parse. On an OK result it opens the notification
     * screen. On a failed result or a server error it clears the flag, so a later sign-in shows
     * the menu again, and shows a toast.
     */
    private void loginWithCityid(String userName, String password, boolean keepSession, final Bundle bundle, final int notificationType) {
        String message = getString(R.string.ul_performing_login);
        final ProgressDialog pd = ProgressDialog.show(this, "", message, true, false);
        int cityId_int = 0;
        try {
            cityId_int = Integer.parseInt(bundle.getString(EXTRA_CITY_ID));
        } catch (NumberFormatException e) {
            com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
        }
        // Set before the login request so that the city-configuration step, which runs on sign-in,
        // does not replace the notification screen with the main menu. It is cleared again in
        // getCityConfigurations, or here when the login fails.
        disableSwitchToMainMenu = true;
        client.queryLoginWithId(userName, password, cityId_int, keepSession, new IntegraApiClient.ApiCallback<QueryLoginResponse>() {

            @Override
            public void callback(QueryLoginResponse response) {
                aq.dismiss(pd);
                if (response.result == ResultCode.OK) {
                    showPushNotificationScreen(bundle, notificationType);
                } else {
                    disableSwitchToMainMenu = false;
                    reportError(UiUtils.getErrorMessageId(response.result));
                }
            }

            public void error() {
                disableSwitchToMainMenu = false;
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are detached while paused, so session or balance changes in that time do not
        // update this bar, and they are not replayed when onResume re-registers.
        SessionManager.single().removeChangeUserSessionListener(this);
        UserModel.single().removeChangeUserInfoListener(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        SessionManager.single().addChangeUserSessionListener(this);
        UserModel.single().addChangeUserInfoListener(this);
    }

    @Override
    public void switchFragment(Fragment instance, boolean addToBackStack) {
        backOperation = false;
        if (instance instanceof UserLoggedFragment || instance instanceof UserMenuFragment) {
            clearBackStack();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        //estos fragments se reemplazan aunque ya se estén mostrando
        if (fragment == null || instance.getClass() != fragment.getClass()
                || instance instanceof UserParkSummaryIncreaseFragment
                || instance instanceof UserLoggedFragment ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.fragment, instance)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (addToBackStack) {
                ft.addToBackStack(MAIN_STACK);
            }
            ft.commit();
        }
    }

    public void switchFragment(Fragment instance) {
        switchFragment(instance, true);
    }

    @Override
    public void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack and an active session, back opens the login fragment, which is
        // added to the back stack, instead of leaving. Otherwise the default handling pops the top
        // entry, or finishes the activity when there is none.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && SessionManager.isSignedIn()) {
            //si ya no quedan pantallas y hay sesión iniciada se manda a UserLoginFragment
        	switchFragment(new UserLoginFragment());
        } else {
            backOperation = true;
            super.onBackPressed();
        }
    }
    
    /**
     * Whether the last fragment operation was a back navigation.
     * 
     * @return true if the last operation was a back navigation
     */
    public boolean backIsLastOperation(){
    	return backOperation;
    }
    
    @Override
    public void openMenu() {
        // The root menu depends on the session: the logged-in menu when signed in, the public menu
        // otherwise.
        switchFragment(SessionManager.isSignedIn() ? new UserLoggedFragment() : new UserMenuFragment(activity));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	saveInstance = true;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	saveInstance = false;
    }

    public boolean getSaveInstanceState(){
    	return saveInstance;
    }
    
    private void clearBackStack() {
        // Pops every entry at once, so the fragment added next is the only screen left.
        getSupportFragmentManager().popBackStackImmediate(MAIN_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showUserLoggedMenu() {
        // Not added to the back stack, so back from this root menu follows onBackPressed's
        // empty-stack rule.
        switchFragment(new UserLoggedFragment(), false);
    }

    private void showTicket(Bundle bundle, final int cityId, int notificationId) {
        // The fine number arrives under the key "f" in the notification extras.
        String fineNumber = bundle.getString("f");
        doFinePaymentQuantityRequest(fineNumber, cityId, notificationId);
    }

    /**
     * The ticket summary opens for any result code, with the code passed in its arguments. Only a
     * transport error() stays on the current screen with a toast.
     */
    private void doFinePaymentQuantityRequest(final String ticketNumber, final int cityId, final int notificationId) {
        String message = getString(R.string.pt_summary_query);
        final ProgressDialog pd = ProgressDialog.show(this, "", message, true, false);
        client.queryFinePaymentQuantity(ticketNumber, cityId, new IntegraApiClient.ApiCallback<QueryFinePaymentQuantityResponse>() {
            @Override
            public void callback(QueryFinePaymentQuantityResponse response) {
                aq.dismiss(pd);
                Fragment f = new TicketSummaryFragment();
                f.setArguments(TicketSummaryFragment.fillArgs(ticketNumber, response, response.result, cityId, notificationId));
                switchFragment(f);
            }

            public void error() {
                reportError(R.string.error_server);
                aq.dismiss(pd);
            }

        });
    }

    private void showParkingTime(Bundle bundle, int cityId, int notificationId) {
        ParkingDetails parkingDetails = ParkingDetails.fromBundle(bundle);
        Fragment f = new UserParkSummaryIncreaseFragment();
        f.setArguments(UserParkSummaryIncreaseFragment.fillArgs(parkingDetails, cityId, notificationId));
        switchFragment(f);
    }

    private void showParkingReceipt(Bundle bundle, int cityId, int notificationId) {
        ParkingDetails parkingDetails = ParkingDetails.fromBundle(bundle);
        Fragment f = new UserParkSummaryIncreaseFragment();
        f.setArguments(UserParkSummaryIncreaseFragment.fillArgs(parkingDetails, cityId, notificationId));
        switchFragment(f);
    }

    private void updateBottomBarLoginState(boolean isLogged) {
        setLoginLogoutIcon(isLogged ? R.drawable.ic_bottom_menu_safety_locked
                : R.drawable.ic_bottom_menu_safety);
        setBottomBarEnabledState(isLogged);
    }

    @Override
    public void onUserSessionSignIn() {

        // A user whose payment method is unknown is signed out at once and sent to the
        // register-info screen. Any other user gets the update service, a city-configuration query
        // and an enabled bar.
        if (UserModel.single().getUserInfo().getUserData().isPayMethodUnknown()) {
            SessionManager.single().signOut();
            switchFragment(new UserRegisterInfoFragment(R.string.urnf_title, R.string.urnf_message1, R.string.urnf_message2));
        } else {
            // onUserSessionSignOut stops the service by this same component, whichever instance
            // of the activity started it.
            startService(updateService);
            getCityConfigurations();
            updateBottomBarLoginState(true);
        }
    }
    
    private Intent updateService;
    
    @Override
    public void onUserSessionSignOut() {
        // Stops the update service, shows the public menu if it agrees to display, disables the
        // bar, shows "?" as the balance and hides the badge.
        stopService(updateService);
        UserMenuFragment f = new UserMenuFragment(activity);
        if (f.displayMenu()) {
            switchFragment(f, false);
        }
        updateBottomBarLoginState(false);
        setBalanceValue("?");
        setNotificationsCounter(0);
    }

    @Override
    public void onChangeBalance() {
        // The auto-recharge icon follows the user's auto-recharge setting each time the balance
        // changes.
        setBalanceValue(getBalanceWithCcyValue());
        if(UserModel.single().getUserInfo().getUserData().isAutoRecharged()) {
            aq.id(R.id.img_autorecharge).visible(); 
        } else {
            aq.id(R.id.img_autorecharge).gone();
        }
    }

    @Override
    public void onChangeNotifications() {
        setNotificationsCounter(getNumberOfNotifications());
    }

    /**
     * Enables or disables the bar panels. The city description appears only when it is non-empty
     * and the bar is enabled. When enabled with Visa or PayPal, the balance text is replaced by
     * that method's image; disabling restores the text. If there is no user data, the balance and
     * image visibility are left as they were.
     */
    private void setBottomBarEnabledState(boolean state) {
        aq.id(R.id.panel_login_logout).enabled(state);

        String cityDescription = null;
        final UserInfo.UserData userData;
        UserInfo userInfo = UserModel.single().getUserInfo();
        if (userInfo != null) {
            cityDescription = userInfo.getCityDescription();
            userData = userInfo.getUserData();
        } else {
            userData = null;
        }
        if (!TextUtils.isEmpty(cityDescription) && state) {
            aq.id(R.id.city_descr).visible().text(cityDescription);
        } else {
            aq.id(R.id.city_descr).gone();
        }
        if (userData != null) {
            int paymentMethod = userData.getPaymentMethod();
            if (state && (paymentMethod == VISA || paymentMethod == PAY_PAL)) {
                aq.id(R.id.balance).gone();
                aq.id(R.id.payMethod).visible();
                switch (paymentMethod) {
                case VISA:
                    aq.id(R.id.payMethod).image(R.drawable.visa);
                    break;
                case PAY_PAL:
                    aq.id(R.id.payMethod).image(R.drawable.paypal);
                    break;
                }
            } else if(!state) {
                aq.id(R.id.payMethod).gone();
                aq.id(R.id.balance).visible();
            }
        }
        aq.id(R.id.icon_balance).enabled(state);
        aq.id(R.id.icon_information_notification).enabled(state);
        aq.id(R.id.panel_balance).enabled(state);
    }

    private void setLoginLogoutIcon(int drawableId) {
        aq.id(R.id.icon_login_logout).getImageView().setImageResource(drawableId);
    }

    private void setBalanceValue(String balance) {
        aq.id(R.id.balance).getTextView().setText(balance);
    }

    private void setNotificationsCounter(int count) {

        // A count of zero hides the badge instead of showing "0".
        if (count == 0) {
            aq.id(R.id.text_notif_count).gone();
        } else {
            aq.id(R.id.text_notif_count).visible().text(String.valueOf(count));
        }

    }

    private View.OnClickListener bottomMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // This panel only signs out; it is disabled while logged out, so it is never used to
            // log in.
            if (viewId == R.id.panel_login_logout) {
                SessionManager.single().signOut();
                Toast.makeText(getApplicationContext(), R.string.bb_logout, Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.panel_balance) {
                // Recharge opens only when the city configuration enables it and the recharge
                // fragment agrees to display; otherwise a toast explains it is disabled.
                if (AppConfigurationManager.getInstance().getConfiguration().isRechOperEnabled()) {
                    UserRechargeFragment f = new UserRechargeFragment(activity);
                    if (f.displayMenu()) {
                        switchFragment(f);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.bb_recharge_disabled, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.icon_information_notification) {
                switchFragment(new NotificationsFragment());
            }
        }
    };

    /**
     * Returns 0 when there is no user info or no message list.
     */
    private int getNumberOfNotifications() {
        int n = 0;
        UserInfo userInfo = getUserInfo();
        if (userInfo != null && userInfo.getUserMessages() != null) {
            n = userInfo.getUserMessages().size();
        }
        return n;
    }

    /**
     * Needs a non-null UserInfo. The integer balance is turned into display text by
     * UiUtils.formatMoney.
     */
    private String getBalanceWithCcyValue() {
        UserInfo userInfo = getUserInfo();
        int balance = userInfo.getBalance();
        return UiUtils.formatMoney(balance);
    }
    
    private UserInfo getUserInfo() {
        return UserModel.single().getUserInfo();
    }
    
    /**
     * Queries the city configuration behind a modal dialog. On OK it stores the city data and the
     * app configuration, then either consumes the notification flag or shows the logged-in menu.
     * Other results and server errors only show a toast.
     */
    private void getCityConfigurations() {
        String message = getString(R.string.ul_city_configurations);
        final ProgressDialog pd = ProgressDialog.show(this, "", message, true, false);
        client.queryCity(new IntegraApiClient.ApiCallback<QueryCityResponse>() {
            @Override
            public void callback(QueryCityResponse response) {
                aq.dismiss(pd);
                if (response.result == ResultCode.OK) {
                    CityDataSaver.getInstance().saveCityData(response);
                    AppConfigurationManager.getInstance().saveAppConfiguration(new AppConfigurationManager.AppConfiguration(response.cityOpt));
                    //si el login se hizo desde una notificación no se cambia al menú principal
                    if (disableSwitchToMainMenu) {
                        disableSwitchToMainMenu = false;
                    } else {
                        showUserLoggedMenu();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), UiUtils.getErrorMessageId(response.result), Toast.LENGTH_LONG).show();
                }
            }

            public void error() {
                Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
                aq.dismiss(pd);
            }

        });
    }
}
