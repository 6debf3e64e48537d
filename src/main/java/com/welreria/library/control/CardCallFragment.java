/*
 * Charges an amount through the card gateway as soon as the view is created. On success it copies
 * the gateway's returned values into the stored UserAccount, saves the account and sends it with
 * confirmUserFullData. A successful confirmation switches the hosting activity, which must
 * implement FragmentsSwitcher, to AccountCreatedFragment. A declined charge, a non-OK result or a
 * transport error hides the progress indicator and shows a toast.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ekashu.CardGateway;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.ConfirmUserQuickDataResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

import java.util.Map;

/**
 * Card step of the quick registration: charges the first amount through the card gateway and,
 * once it is paid, confirms the new account with the charge's values.
 */
public class CardCallFragment extends Fragment {
  private AQuery aq;
  /**
   * Amount to charge; null is charged as 0.
   */
  private Integer amount;
  private String currency;

  /** Amount and currency of the stored UserAccount. */
  public CardCallFragment() {
    // Reads the account that was already saved, so it must exist before this constructor runs,
    // since its fields are read directly.
    UserAccount userAccount = UserAccountSaver.getInstance().getUserAccount();
    amount = userAccount.ccchargedquantity;
    currency = userAccount._currency;
  }

  public CardCallFragment(Integer amount, String currency) {
    this.amount = amount;
    this.currency = currency;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fr_card_call, null);
    aq = new AQuery(rootView);
    aq.id(R.id.progress).visible();
    // The charge is requested each time onCreateView runs, with the progress indicator shown until
    // a callback hides it.
    CardGateway.charge(amount != null ? amount : 0, currency, new CardGateway.Callback() {
      @Override
      public void paid(Map<String, String> values) {
        confirmAccount(values);
      }

      @Override
      public void unpaid() {
        aq.id(R.id.progress).gone();
        Toast.makeText(getActivity(), R.string.urech_summary_error_payment_failed, Toast.LENGTH_LONG).show();
      }
    });
    return rootView;
  }

  private void confirmAccount(Map<String, String> values) {
    // Re-reads the saved account instead of keeping one from the constructor, then stamps the
    // gateway's reference, authorisation, card and transaction values on it; any key missing from
    // the map stores null.
    UserAccount userAccount = UserAccountSaver.getInstance().getUserAccount();
    userAccount.ekashu_reference = values.get("ekashu_reference");
    userAccount.ekashu_auth_code = values.get("ekashu_auth_code");
    userAccount.ekashu_auth_result = values.get("ekashu_auth_result");
    userAccount.ekashu_card_hash = values.get("ekashu_card_hash");
    userAccount.ekashu_card_reference = values.get("ekashu_card_reference");
    userAccount.ekashu_card_scheme = values.get("ekashu_card_scheme");
    userAccount.ekashu_date_time_local_fmt = values.get("ekashu_date_time_local_fmt");
    userAccount.ekashu_masked_card_number = values.get("ekashu_masked_card_number");
    userAccount.ekashu_transaction_id = values.get("ekashu_transaction_id");
    userAccount.ekashu_expires_end_month = values.get("ekashu_expires_end_month");
    userAccount.ekashu_expires_end_year = values.get("ekashu_expires_end_year");
    // Writes back the amount and currency that were charged, so the confirmation carries them.
    userAccount.ccchargedquantity = amount;
    userAccount._currency = currency;
    // The account is saved before the confirmation request, so the charge details are kept even if
    // that request fails.
    UserAccountSaver.getInstance().saveUserAccount(userAccount);

    new IntegraApiClient(getActivity()).confirmUserFullData(userAccount, new IntegraApiClient.ApiCallback<ConfirmUserQuickDataResponse>() {
      @Override
      public void callback(ConfirmUserQuickDataResponse response) {
        aq.id(R.id.progress).gone();
        // Any result other than OK is turned into a message through UiUtils.getErrorMessageId.
        if (response.result == ResultCode.OK) {
          ((FragmentsSwitcher) getActivity()).switchFragment(new AccountCreatedFragment());
        } else {
          Toast.makeText(getActivity(), UiUtils.getErrorMessageId(response.result), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void error() {
        aq.id(R.id.progress).gone();
        Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
      }
    });
  }
}
