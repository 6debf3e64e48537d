/*
 * Shows the saved account's email after account creation and offers two buttons. The menu button
 * swaps in the user menu; the login button first fetches the city list, stores it in the user
 * model and only then opens the login screen with the saved email and password as arguments. The
 * hosting activity has to implement FragmentsSwitcher, since both paths cast getActivity() to it.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.GetListOfCitiesResponse;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserModel;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

public class AccountCreatedFragment extends Fragment {
  private AQuery aq;
  private UserAccount userAccount;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fr_account_created, null);

    aq = new AQuery(rootView);

    // Read once per view creation; the login callback later takes the credentials from this same
    // object.
    userAccount = UserAccountSaver.getInstance().getUserAccount();
    aq.id(R.id.user_name).text(userAccount.email);
    aq.id(R.id.btn_menu).clicked(bottomButtonsListener);
    aq.id(R.id.btn_login).clicked(bottomButtonsListener);

    return rootView;
  }

  /**
   * Обрботчик нажатий на нижние кнопки
   */
  private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      int id = v.getId();
      if (id == R.id.btn_menu) {
        ((FragmentsSwitcher)getActivity()).switchFragment(new UserMenuFragment());
      } else if (id == R.id.btn_login) {
        // The login screen lists the saved cities, which only the start menu has fetched so far.
        new IntegraApiClient(getActivity()).getListOfCities(null, new IntegraApiClient.ApiCallback<GetListOfCitiesResponse>() {
          @Override
          public void callback(GetListOfCitiesResponse response) {
            // Any other result code leaves the user on this screen with no message.
            if (response.result == ResultCode.OK) {
              UserModel.single().saveCities(response.cities);
              Fragment fragment = new UserLoginFragment();
              Bundle arguments = new Bundle();
              arguments.putString("USER_NAME", userAccount.email);
              arguments.putString("USER_PASSWORD", userAccount.password);
              // The receiving fragment has to read these same "USER_NAME" and "USER_PASSWORD"
              // keys.
              fragment.setArguments(arguments);

              ((FragmentsSwitcher)getActivity()).switchFragment(fragment);
            }
          }

          @Override
          public void error() {
            // A network failure only shows a toast; no fragment switch happens.
            Toast.makeText(getActivity(), R.string.upzz_toast_network_error, Toast.LENGTH_LONG).show();
          }
        });
      }
    }
  };

}
