/*
 * Shows the user's past operations in a list. onCreateView builds one IntegraApiClient, wires the
 * back button and immediately queries the history with queryOperationList under a progress dialog.
 * When the reply carries a non-empty list, it is kept in operationsList and handed to
 * OperationsAdapter. For each row, the adapter inflates an item layout, fills the sub-layout that
 * matches the operation type and moves it into a fresh wrapper. An empty list leaves the list view
 * without an adapter.
 */
package com.welreria.library.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryOperationListRequest;
import com.welreria.library.api.QueryOperationListResponse;

import java.util.List;
import java.util.Locale;

public class HistoryOperationsFragment extends Fragment {

    public static final int NUMBER_OF_ITEMS_PER_PAGE = 3;

    //<editor-fold defaultstate="collapsed" desc="=== INIT ===">
    private AQuery aq;
    /**
     * Created once in onCreateView and reused by getHistoryOperations.
     */
    private IntegraApiClient client;
    /**
     * Set from the server reply and read by initOperationsList. The adapter's getView also reads
     * items from this field rather than its own copy.
     */
    private List<QueryOperationListResponse.UserOperation> operationsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fr_history_operations, null);
        aq = new AQuery(fragmentView);

        client = new IntegraApiClient(aq.getContext());

        aq.id(R.id.btn_back).getButton().setOnClickListener(bottomButtonsListener);

        getHistoryOperations();

        return fragmentView;
    }

    private void getHistoryOperations() {
        String message = getString(R.string.pt_summary_query);
        // Indeterminate, non-cancelable dialog, closed only by the callback or error handler.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);

        client.queryOperationList(QueryOperationListRequest.HISTORY_OPERATIONS, new IntegraApiClient.ApiCallback<QueryOperationListResponse>() {
            @Override
            public void callback(QueryOperationListResponse response) {
                // Dismissed before anything else, so the dialog closes whatever the reply holds.
                aq.dismiss(pd);

                operationsList = response.getOperationsList();

                // An adapter is installed only for a list with at least one item.
                if (operationsList != null && operationsList.size() > 0) {
                    initOperationsList();
                }
            }

            @Override
            public void error() {
                // On failure the dialog closes and the list view keeps no adapter.
                aq.dismiss(pd);
            }
        });
    }

    private void initOperationsList() {
        // Each successful reply builds a new adapter over the list just received.
        OperationsAdapter adapter = new OperationsAdapter(getActivity(), operationsList);
        aq.id(R.id.operations_list).getListView().setAdapter(adapter);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="=== LISTENERS ===">

    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                //go back to the previous element
                ((FragmentsSwitcher) getActivity()).back();
            }
        }
    };

    //</editor-fold>

    private class OperationsAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Used by getCount and getItem. getView indexes the fragment's operationsList, which is
         * the same list passed in by initOperationsList.
         */
        private List<QueryOperationListResponse.UserOperation> list;

        public OperationsAdapter(Context context, List<QueryOperationListResponse.UserOperation> objects) {
            this.context = context;
            this.list = objects;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryOperationListResponse.UserOperation getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is never reused. Each call inflates a new item layout and returns a new
            // wrapper holding only the chosen sub-layout.
            LinearLayout v = new LinearLayout(context);
            LinearLayout l = null;
            AQuery aquery = null;

            // The item layout holds one sub-layout per operation type. Only the one that matches
            // the type is filled and kept.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v_history_operations_item, null);

            QueryOperationListResponse.UserOperation item = operationsList.get(position);

            // Each operation type uses its own sub-layout of the inflated item
            switch (item.operationType) {
                // First, this section fills parking operation data
                case QueryOperationListResponse.PARKING_OPERATION:
                // Parking and extension share the parking sub-layout and its fields.
                case QueryOperationListResponse.PARKING_EXTENSION:
                    l = (LinearLayout) layout.findViewById(R.id.parking_operation);
                    aquery = new AQuery(l);

                    aquery.id(R.id.plate).text(item.plate);
                    StringBuilder beginEndTime = new StringBuilder();
                    // The begin and end dates are each cut to their time by getTimeOnly and joined
                    // with a hyphen.
                    beginEndTime.append(UiUtils.getTimeOnly(item.beginDate)).append("-").append(UiUtils.getTimeOnly(item.endDate));
                    aquery.id(R.id.begin_end_time).text(beginEndTime.toString());
                    aquery.id(R.id.sector).text(item.parkingZone);
                    // Selecting the TextView is what lets it scroll, if its layout uses marquee
                    // ellipsizing.
                    aquery.id(R.id.sector).getTextView().setSelected(true);
                    aquery.id(R.id.city).text(item.cityDescription);
                    // Shown through the three-argument formatMoney, with userAmount, cityAmount
                    // and cityCurrency.
                    aquery.id(R.id.amount).text(UiUtils.formatMoney(item.userAmount,item.cityAmount,item.cityCurrency));
                    break;
                case QueryOperationListResponse.REFUND_OPERATION:
                    l = (LinearLayout) layout.findViewById(R.id.refund_operation);
                    aquery = new AQuery(l);

                    aquery.id(R.id.plate).text(item.plate);
                    StringBuilder refundTime = new StringBuilder();
                    refundTime.append(UiUtils.getTimeOnly(item.beginDate)).append("-").append(UiUtils.getTimeOnly(item.endDate));
                    aquery.id(R.id.begin_end_time).text(refundTime.toString());

                    // The balance breakdown is written only when showPreviousBalance allows. It
                    // reads "previous + amount = new", with new computed here as
                    // userPreviousBalance + userAmount, so 10 and 5 give 15, all in userCurrency.
                    if(item.showPreviousBalance()) {
                        StringBuilder splittedDetails = new StringBuilder();
                        splittedDetails.append(UiUtils.formatMoney(item.userPreviousBalance,item.userCurrency)).append(" + ")
                                .append(UiUtils.formatMoney(item.userAmount,item.userCurrency)).append(" = ")
                                .append(UiUtils.formatMoney(item.userPreviousBalance+item.userAmount,item.userCurrency));
                        aquery.id(R.id.operation_details).text(splittedDetails.toString());
                    }
                    break;
                case QueryOperationListResponse.FINE_OPERATION:
                    l = (LinearLayout) layout.findViewById(R.id.fine_operation);
                    aquery = new AQuery(l);

                    aquery.id(R.id.fine_number).text(item.fineNumber);

                    // Fine rows use licensePlate and fineNumber rather than plate, and show a
                    // date-time from formatTimeDate instead of a time range.
                    aquery.id(R.id.plate).text(item.licensePlate);
                    String dateTime = UiUtils.formatTimeDate(item.date);
                    aquery.id(R.id.date_time).text(dateTime);

                    aquery.id(R.id.city).text(item.cityDescription);
                    aquery.id(R.id.amount).text(UiUtils.formatMoney(item.userAmount,item.cityAmount,item.cityCurrency));
                    break;
                case QueryOperationListResponse.RECHARGE_OPERATION:
                    l = (LinearLayout) layout.findViewById(R.id.recharge_operation);
                    aquery = new AQuery(l);

                    // Recharges show one formatted date-time and then the same breakdown as
                    // refunds.
                    String dateRecharge = UiUtils.formatTimeDate(item.date);
                    aquery.id(R.id.date).text(dateRecharge);

                    if(item.showPreviousBalance()) {
                        StringBuilder splittedDetails = new StringBuilder();
                        splittedDetails.append(UiUtils.formatMoney(item.userPreviousBalance,item.userCurrency)).append(" + ")
                                .append(UiUtils.formatMoney(item.userAmount,item.userCurrency)).append(" = ")
                                .append(UiUtils.formatMoney(item.userPreviousBalance+item.userAmount,item.userCurrency));
                        aquery.id(R.id.operation_details).text(splittedDetails.toString());
                    }
                    break;
                case QueryOperationListResponse.SERVICE_CHARGE:
                    l = (LinearLayout) layout.findViewById(R.id.charge_operation);
                    aquery = new AQuery(l);
                    // Service charges show only the breakdown, built the same way from previous
                    // balance plus amount.
                    if(item.showPreviousBalance()) {
                        StringBuilder chargeDetails = new StringBuilder();
                        chargeDetails.append(UiUtils.formatMoney(item.userPreviousBalance,item.userCurrency)).append(" + ")
                                .append(UiUtils.formatMoney(item.userAmount,item.userCurrency)).append(" = ")
                                .append(UiUtils.formatMoney(item.userPreviousBalance+item.userAmount,item.userCurrency));
                        aquery.id(R.id.operation_details).text(chargeDetails.toString());
                    }
                    break;
                case QueryOperationListResponse.OPERATION_DISCOUNT:
                    l = (LinearLayout) layout.findViewById(R.id.discount_operation);
                    aquery = new AQuery(l);
                    // Discounts follow the same pattern, filling operation_details only when
                    // showPreviousBalance allows.
                    if(item.showPreviousBalance()) {
                        StringBuilder discountDetails = new StringBuilder();
                        discountDetails.append(UiUtils.formatMoney(item.userPreviousBalance, item.userCurrency)).append(" + ")
                                .append(UiUtils.formatMoney(item.userAmount, item.userCurrency)).append(" = ")
                                .append(UiUtils.formatMoney(item.userPreviousBalance + item.userAmount, item.userCurrency));
                        aquery.id(R.id.operation_details).text(discountDetails.toString());
                    }
                    break;
            }

            // Month and day are filled for every row from item.date. The month uses the "MMM"
            // pattern in US English, uppercased, so a March date gives "MAR".
            aquery.id(R.id.month).text(UiUtils.getDateTimeFromString(item.date).toString("MMM", Locale.US).toUpperCase());
            // The "dd" pattern gives a two-digit day, so the fifth shows as "05".
            aquery.id(R.id.date).text(UiUtils.getDateTimeFromString(item.date).toString("dd"));

            // A view can have only one parent, so the item layout's children are removed first.
            // Without this, adding the sub-layout to the wrapper would throw.
            layout.removeAllViews();
            v.addView(l);
            return v;
        }
    }
}
