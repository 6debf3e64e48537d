/*
 * Lists the saved plate numbers so the user can pick one or delete one, in either parking or
 * unparking mode. The mode comes from the constructor, is kept in the arguments and is read again
 * in onCreateView. It sets the header, the row colour gradient and where a picked plate leads: a
 * zone fragment when parking, LeaveParkingFragment when leaving. The list is rebuilt from
 * PlateNumbersManager on every onResume. A delete asks the server through IntegraApiClient, and
 * the plate is removed locally and from the adapter only when the result is OK.
 */
package com.welreria.library.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.DeleteLicensePlateResponse;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.ColorOffset;
import com.welreria.library.utils.RgbColor;

import java.util.List;

public class UserParkSelectPlateFragment extends Fragment {

    private AQuery aq;
    private SingleChoiceAdapter adapter;
    private ListView listPlates;
    private IntegraApiClient client;

    /**
     * Decides the title, row colours and destination. The constructor keeps it in the arguments
     * too, so the fragment that the system rebuilds stays in the same mode.
     */
    private boolean unparkingOperation = false;

    /**
     * Leaves no arguments, so onCreateView keeps the default parking mode.
     */
    public UserParkSelectPlateFragment() {
    }

    /**
     * Stores the flag under "unparking", the key onCreateView reads back.
     */
    public UserParkSelectPlateFragment(boolean unparkingOperation) {
        this.unparkingOperation = unparkingOperation;
        Bundle args = new Bundle();
        args.putBoolean("unparking", unparkingOperation);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_user_select_park_plate, null);
        aq = new AQuery(view);

        // A new client is made on each view creation; removePlateNumber uses it for delete
        // requests.
        client = new IntegraApiClient(aq.getContext());

        // Restores the mode from the arguments; without arguments the field keeps its current
        // value.
        if (getArguments() != null) {
            unparkingOperation = getArguments().getBoolean("unparking");
        }
        // Only unparking mode changes the title text and header colour; parking mode keeps what
        // the layout defines.
        if (unparkingOperation) {
            aq.id(R.id.screen_name).text(R.string.upsps_title);
            aq.id(R.id.screen_name).backgroundColor(Color.rgb(251, 166, 26));
        }

        listPlates = aq.id(R.id.list_plates).getListView();
        aq.id(R.id.add_new_plate).clicked(bottomButtonsListener);
        aq.id(R.id.btn_back).clicked(bottomButtonsListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means plates saved on another screen, such as after adding one in
        // UserParkInsplateFragment, appear when the user comes back.
        initList();
    }

    /**
     * A fresh adapter is made on each call; it keeps the returned list object, and removeItem
     * later removes from that same object.
     */
    private void initList() {
        List<String> plateNumbers = PlateNumbersManager.getInstance(getActivity()).getSavedPlateNumbers();
        adapter = new SingleChoiceAdapter(getActivity(), plateNumbers);
        listPlates.setOnItemClickListener(adapter);
        listPlates.setAdapter(adapter);
    }

    /**
     * Applies the same checks as the confirm button on the plate screen: pay-by-plate must be
     * enabled and the plate must not be empty.
     */
    private void plateSelected(String plateNumber) {

        if (AppConfigurationManager.getInstance().getConfiguration().isPayByPlateEnabled()) {
            if (TextUtils.isEmpty(plateNumber)){
                Toast.makeText(getActivity(), R.string.upps_error_number, Toast.LENGTH_LONG).show();
            } else {
                if (!unparkingOperation) {
                    UserParkZoneFragment fragment = new UserParkZoneFragment(getActivity());
                    fragment.setArguments(UserParkZoneFragment.packInfoToBundle(plateNumber));
                    // The zone fragment is shown only when displayMenu returns true; the leave
                    // path below switches unconditionally.
                    if (fragment.displayMenu()) {
                        ((FragmentsSwitcher)getActivity()).switchFragment(fragment);
                    }
                } else {
                    LeaveParkingFragment fragment = new LeaveParkingFragment();
                    fragment.setArguments(LeaveParkingFragment.packInfoToBundle(plateNumber));
                    ((FragmentsSwitcher)getActivity()).switchFragment(fragment);
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.cs_pay_by_plate, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serves as both the list's data source and its row click listener; the gradient colours are
     * fixed once, in the constructor, from the current mode.
     */
    private class SingleChoiceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<String> list;
        private LayoutInflater inflater;

        private RgbColor startColor;
        private RgbColor finishColor;
        private ColorOffset offsetColor;

        public SingleChoiceAdapter(Context context, List<String> objects) {
            this.list = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (!unparkingOperation) {
                startColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_start_color)));
                finishColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_finish_color)));

                // The offset is added to startColor in getBackgroundColorByPosition in equal steps
                // per row.
                offsetColor = startColor.getColorOffset(finishColor);
            } else {
                startColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_start_color_leave)));
                finishColor = new RgbColor(Color.parseColor(getString(R.color.plate_numbers_list_finish_color_leave)));

                offsetColor = startColor.getColorOffset(finishColor);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            PlatesViewHolder holder;
            // Inflates a row only when no recycled view is offered; the holder is stored as the
            // view's tag so later binds skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v_plate_number_item, parent, false);

                holder = new PlatesViewHolder();
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.plate_list_item);
                holder.removePlateNumber = (ImageView) convertView.findViewById(R.id.remove_plate_number);
                holder.plateNumber = (TextView) convertView.findViewById(R.id.plate_number);
                convertView.setTag(holder);
            } else {
                holder = (PlatesViewHolder)convertView.getTag();
            }

            final String plateNumber = list.get(position);
            // Empty entries get no colour, text or remove listener in this pass.
            if (!TextUtils.isEmpty(plateNumber)) {
                holder.linearLayout.setId(position);
                holder.linearLayout.setBackgroundColor(getBackgroundColorByPosition(position));
                // The position goes into the tag so the click handler reads it when the remove
                // icon is tapped.
                holder.removePlateNumber.setTag(position);
                holder.removePlateNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = (Integer) view.getTag();

                        // Users who do not require confirmation delete at once; the others get a
                        // dialog that back and outside taps cannot dismiss.
                        if (!UserModel.single().getUserInfo().confirmBeforeRemoving()) {
                            removePlateNumber(list.get(position), position);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final String message = getString(R.string.upps_remove_confirmation_message);
                            builder.setTitle(R.string.upps_remove_plate_number);
                            // The plate being removed is formatted into the confirmation message
                            // resource.
                            builder.setMessage(String.format(message, list.get(position)))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setNegativeButton(R.string.upps_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            removePlateNumber(list.get(position), position);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }

                    }
                });
                holder.plateNumber.setText(plateNumber);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Takes the plate from the row's own text view rather than looking it up by position
            // in the list.
            String item = ((TextView) view.findViewById(R.id.plate_number)).getText().toString();
            plateSelected(item);
        }

        // Steps the row color from the start color towards the finish color by list position
        private int getBackgroundColorByPosition(int position) {
            // This is called only from getView, so the list holds at least one item here. The
            // offset is divided by the count before multiplying, and integer division truncates.
            // For example, a start of 200, an offset of -100 and 3 rows give steps of -33, so the
            // rows are 200, 167 and 134.
            int itemsCount = list.size();
            int redBase = (startColor.getRed() + offsetColor.getRedOffset() / itemsCount * position);
            int greenBase = (startColor.getGreen() + offsetColor.getGreenOffset() / itemsCount * position);
            int blueBase = (startColor.getBlue() + offsetColor.getBlueOffset() / itemsCount * position);
            return Color.rgb(redBase, greenBase, blueBase);
        }

        /**
         * Called only after the server has confirmed the delete; notifyDataSetChanged makes the
         * list rebind and recolour the remaining rows.
         */
        public void removeItem(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Back goes to the previous fragment through FragmentsSwitcher instead of opening a
            // fixed screen.
            if (id == R.id.btn_back) {
                ((FragmentsSwitcher)getActivity()).back();
            } else if (id == R.id.add_new_plate) {
                ((FragmentsSwitcher)getActivity()).switchFragment(new UserParkInsplateFragment());
            }
        }
    };

    /**
     * A progress dialog that is indeterminate and cannot be cancelled stays up while the request
     * runs, and both callbacks dismiss it.
     */
    private void removePlateNumber(final String plateNumber, final int position) {
        final String message = getString(R.string.upps_remove_plate_number);
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", message, true, false);
        client.deleteLicensePlate(plateNumber, new IntegraApiClient.ApiCallback<DeleteLicensePlateResponse>() {
            @Override
            public void callback(DeleteLicensePlateResponse response) {
                aq.dismiss(pd);

                // The position captured when the row was bound is used to remove the item from the
                // adapter.
                if (response.result == ResultCode.OK) {
                    PlateNumbersManager.getInstance(getActivity()).removePlateNumber(plateNumber);
                    adapter.removeItem(position);
                } else {
                    // A non-OK result is mapped by UiUtils to a string resource that is shown as a
                    // toast; the plate stays in the list.
                    reportError(UiUtils.getErrorMessageId(response.result));
                }
            }

            @Override
            public void error() {
                // On a request failure the local list is left untouched and only a server error
                // toast is shown.
                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                aq.dismiss(pd);
            }
        });
    }

    private void reportError(int errorId) {
        Toast.makeText(getActivity(), errorId, Toast.LENGTH_LONG).show();
    }

    /**
     * Caches the three row views so that recycled rows skip findViewById.
     */
    static class PlatesViewHolder {
        LinearLayout linearLayout;
        ImageView removePlateNumber;
        TextView plateNumber;
    }
}
