/*
 * Shows the configured recharge amounts as radio buttons, along with the user's payment method,
 * and requests a recharge for the chosen amount. Picking an amount copies its label into the
 * amount text and into the auto-recharge checkbox label. Confirm runs doRequest, which blocks the
 * screen with a progress dialog while calling the API client. On success it opens the recharge
 * summary with the amount, the auto-recharge choice and the response.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryRechargeResponse;
import com.welreria.library.model.UserInfo;
import com.welreria.library.model.UserModel;

import java.util.List;

public class UserRechargeCcFragment extends Fragment {
    public static final String DIVIDER = ",";
    private AQuery aq;
    private IntegraApiClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fr_user_recharge_cc, null);
        aq = new AQuery(fragmentView);
        client = new IntegraApiClient(aq.getContext());

        final RadioGroup rg = (RadioGroup) aq.id(R.id.rg_options).getView();
        // The listener is attached before the buttons are added, so checking the first button
        // below also fills the amount text and the checkbox label.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                CharSequence newAmount = aq.id(checkedId).getText();
                aq.id(R.id.text_amount).text(newAmount);
                aq.id(R.id.cb_auto_recharge).text(R.string.urech_autorecharge, newAmount);
            }
        });

        AppConfigurationManager.AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
        List<Integer> defValuesList = configuration.getRechargeDefValues();
        if (defValuesList != null && !defValuesList.isEmpty()) {
            for (int i = 0; i < defValuesList.size(); i++) {
                RadioButton rb = (RadioButton) inflater.inflate(R.layout.v_radio_button, null);
                rg.addView(rb);
                // The button id is its index in the configured list, and the tag holds the amount
                // that doRequest reads back from the checked button.
                rb.setId(i);

                Integer amount = defValuesList.get(i);
                rb.setTag(amount);
                rb.setText(UiUtils.formatMoney(amount));
                if (i == 0) {
                    rb.setChecked(true);
                }
            }
        } else {
            // With no configured amounts nothing can be checked, so confirm is disabled.
            aq.id(R.id.btn_confirm).enabled(false);
        }

        UserInfo.UserData userData = UserModel.single().getUserInfo().getUserData();
        // Without user data, the method icon, card number and checkbox keep their layout defaults.
        if (userData != null) {
            if (userData.isPayPal()) {
                aq.id(R.id.img_method_icon).image(R.drawable.paymeth_paypal);
            } else {
                aq.id(R.id.img_method_icon).image(R.drawable.paymeth_visa);
            }
            aq.id(R.id.text_ccpan).text(userData.creditCardPAN);
            // PayPal users see their stored auto-recharge state but cannot change it.
            aq.id(R.id.cb_auto_recharge).checked(userData.isAutoRecharged()).enabled(!userData.isPayPal());
        }

        aq.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FragmentsSwitcher) getActivity()).back();
            }
        });
        aq.id(R.id.btn_confirm).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequest();
            }
        });

        return fragmentView;
    }

    private void doRequest() {
        String message = getString(R.string.pt_summary_query);
        // Indeterminate and not cancelable, so the screen stays blocked until a callback dismisses
        // it.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        RadioGroup rg = (RadioGroup) aq.id(R.id.rg_options).getView();
        // One button is always checked: confirm is disabled when there are none.
        final int rechargeAmount = (Integer) aq.id(rg.getCheckedRadioButtonId()).getTag();
        // Amount and checkbox state are captured as finals, so the callback uses what was chosen
        // at confirm time.
        final boolean isAutoRechargeEnabled = aq.id(R.id.cb_auto_recharge).isChecked();

        client.queryRecharge(rechargeAmount, new IntegraApiClient.ApiCallback<QueryRechargeResponse>() {
            @Override
            public void callback(QueryRechargeResponse response) {
                aq.dismiss(pd);
                Fragment summaryFragment = new UserRechargeSummaryFragment();
                summaryFragment.setArguments(UserRechargeSummaryFragment.fillArgs(rechargeAmount, isAutoRechargeEnabled, response));
                ((FragmentsSwitcher) getActivity()).switchFragment(summaryFragment);
            }

            @Override
            public void error() {
                aq.dismiss(pd);
            }
        });
    }
}
