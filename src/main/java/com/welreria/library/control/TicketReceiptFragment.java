/*
 * Shows a receipt built from a serialized TicketReceiptExtra stored under "receiptParams" in the
 * fragment arguments: fine number, city description, amount and formatted date. Exit goes back,
 * and menu opens UserLoggedFragment.
 */
package com.welreria.library.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.TicketReceiptExtra;

public class TicketReceiptFragment extends Fragment {

    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_ticket_receipt, null);
        aq = new AQuery(rootView);

        // A missing Bundle or missing key leaves p null. The text views then keep their layout
        // content, and only the buttons are wired.
        TicketReceiptExtra p = null;
        Bundle extra = getArguments();
        if(extra != null){
            p = (TicketReceiptExtra) extra.getSerializable("receiptParams");
        }

        if( p != null){
            aq.id(R.id.fine_number).text(p.getFineNumber());
            aq.id(R.id.cityDescr).text(p.getCityDescription());
            aq.id(R.id.amount).text(p.getAmount());
            aq.id(R.id.date).text(UiUtils.formatTimeDate(p.getDate()));
        }

        aq.id(R.id.btn_exit).clicked(bottomButtonsListener);
        aq.id(R.id.btn_menu).clicked(bottomButtonsListener);
        return rootView;
    }

    /**
     * Exit pops back through FragmentsSwitcher, while menu switches to a fresh UserLoggedFragment.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_exit) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_menu) {
                ((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
            }
        }
    };
}
