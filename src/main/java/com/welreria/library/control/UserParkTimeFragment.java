/*
 * Lets the user pick how long to extend a parking, using tariff steps fetched from the server for
 * a plate, sector and tariff. onCreateView reads the arguments, shows the plate and zone, starts
 * doRequest and wires the seek bar, three increment buttons and the hour and minute wheels. The
 * success callback fills steps, initialDate, interval and currency, which every handler reads, so
 * the controls rely on that response having arrived. Each control turns its input into a step
 * index and calls updateValues, which brings the wheels, amount and end date in line with that
 * step. Confirm hands the chosen step to the summary fragment.
 */
package com.welreria.library.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.AppConfigurationManager.AppConfiguration;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.api.QueryCityResponse.Zone;
import com.welreria.library.api.QueryParkingOperationWithTimeStepsResponse;
import com.welreria.library.api.QueryParkingOperationWithTimeStepsResponse.Step;
import com.welreria.library.api.ResultCode;
import com.welreria.library.model.ParkingDetails;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.Log;

import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Interval;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;

import static com.welreria.library.UiUtils.getDateTimeFromString;

public class UserParkTimeFragment extends Fragment {
    public static final String EXTRA_PLATE = "plate";
    public static final String EXTRA_PARKING_SECTOR = "parkingSector";
    public static final String EXTRA_TARIFF_TYPE = "tariffType";
    public static final String EXTRA_TARIFF_DESC = "tariffDesc";
    public static final String EXTRA_PAYED_TIME = "payedTime";
    public static final String EXTRA_CITY_ID = "cityId";

    private static final String TAG = "UserParkTimeFragment";

    /**
     * Defaults apply only when the fragment has no arguments; with arguments, onCreateView
     * overwrites them with whatever the bundle holds, null included.
     */
    private String plate = "1111AAA";
    private String parkingSector = "3";
    private String tariffType = "1";
    private String tariffDesc = "";
    private String zoneSectorDescription;
    /**
     * Compared with step times when the response arrives to pick the starting step; 0 means start
     * at the first step.
     */
    private int payedTime;
    private int STEP_SEL_CRITERIUM = 1;  // 1: immediately greater than parking amount.
                                         // 2: closest value to the parking amount.
    private int selectedAmount = 0;
    /**
     * Index into steps matching the seek bar position after an increment button click.
     */
    private int selectedStep = 0;
    private int cityId = 0;
    private boolean bResQueryTimeSteps=false;


    private AQuery aq;

    private IntegraApiClient client;

    private String initialDateStr;
    private String cityCurrency;
    /**
     * Origin for step times: getTimeBarPositionByTime measures minutes from this instant, which is
     * why step times are treated as minute offsets from it.
     */
    private DateTime initialDate;
    /**
     * Runs from the first step's date, with its seconds cleared, to the last step's date; built
     * only when there is more than one step, and used to accept or reject times typed on the
     * wheels.
     */
    private Interval interval;

    /**
     * Tariff steps in server order; the bar position is an index into this list and the searches
     * assume times rise with the index.
     */
    private List<Step> steps;


    private WheelView hoursWheel;
    private WheelView minsWheel;
    private WheelView ampmWheel;
    private boolean timeIn24format;
    private SeekBar timeBar;
    /**
     * False when the server returns a single step, in which case the bar is parked at 1 and step 0
     * is always the one shown and confirmed.
     */
    private boolean moreThanOneStep;

    private TextView minTime_txt;
    private TextView maxTime_txt;
    private TextView amount_txt;
    private TextView endDate_txt;
    private TextView endTime_txt;

    private Button plus_first;
    private Button plus_second;
    private Button plus_third;

    /**
     * Minutes each increment button adds; boxed so a missing server value stays null, which
     * triggers the built-in defaults only when all three are null.
     */
    private Integer plus_first_minutes;
    private Integer plus_second_minutes;
    private Integer plus_third_minutes;

    /**
     * Packs an existing parking so the screen starts from its paid time; no city id is written, so
     * onCreateView reads 0.
     */
    public static Bundle fillArgs(ParkingDetails parkingDetails) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PLATE, parkingDetails.plate);
        bundle.putString(EXTRA_PARKING_SECTOR, parkingDetails.parkingSector);
        bundle.putString(EXTRA_TARIFF_TYPE, parkingDetails.tariffType);
        bundle.putString(EXTRA_TARIFF_DESC, parkingDetails.tariffDesc);
        bundle.putInt(EXTRA_PAYED_TIME, parkingDetails.payedTime);
        return bundle;
    }


    /**
     * Same as the single-argument form plus the city id.
     */
    public static Bundle fillArgs(ParkingDetails activeParking, int cityId) {
        Bundle args = fillArgs(activeParking);
        args.putInt(EXTRA_CITY_ID, cityId);
        return args;
    }

    /**
     * Used for a fresh selection: no paid time is written, so onCreateView reads 0 and the screen
     * starts at step 0.
     */
    public static Bundle fillArgs(String plate, String zone, String zoneType, String tariffName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PLATE, plate);
        bundle.putString(EXTRA_PARKING_SECTOR, zone);
        bundle.putString(EXTRA_TARIFF_TYPE, zoneType);
        bundle.putString(EXTRA_TARIFF_DESC, tariffName);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the root come only from the layout
        // itself.
        View view = inflater.inflate(R.layout.fr_user_park_time, null);
        aq = new AQuery(view);
        client = new IntegraApiClient(aq.getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            plate = bundle.getString(EXTRA_PLATE);
            parkingSector = bundle.getString(EXTRA_PARKING_SECTOR);
            tariffDesc = bundle.getString(EXTRA_TARIFF_DESC);
            tariffType = bundle.getString(EXTRA_TARIFF_TYPE);
            payedTime = bundle.getInt(EXTRA_PAYED_TIME, 0);
            cityId = bundle.getInt(EXTRA_CITY_ID, 0);
        }


        QueryCityResponse cityData = CityDataSaver.getInstance().getCityData();
        // The zone line is shown only when cached city data has zones and a sector is known;
        // parseInt throws if the sector is not numeric.
        if (cityData != null && cityData.getZones() != null && !TextUtils.isEmpty(parkingSector)) {
            Zone sectorZone = cityData.getZoneOrSubzoneById(Integer.parseInt(parkingSector));

            // An unknown zone leaves the description null, so only the plate is shown.
            if (sectorZone != null) {
                zoneSectorDescription = sectorZone.getZoneDescription();
            }

            StringBuilder zoneInfo = new StringBuilder();
            zoneInfo.append(plate);
            if (!TextUtils.isEmpty(zoneSectorDescription)) {
                zoneInfo.append(" - ").append(zoneSectorDescription);
            }
            aq.id(R.id.additional_information).visible().text(zoneInfo.toString());
        }

        // The request goes out first; its callback fills the views looked up below.
        doRequest(plate, parkingSector, tariffType);

        minTime_txt = aq.id(R.id.min_time).getTextView();
        maxTime_txt = aq.id(R.id.max_time).getTextView();
        timeBar = (SeekBar) aq.id(R.id.time_bar).getView();
        timeBar.setOnSeekBarChangeListener(seekBarChangeListener);



        // All three buttons share one listener that tells them apart by view id.
        plus_first = aq.id(R.id.plus_first).clicked(plusButtonsListener).getButton();
        plus_second = aq.id(R.id.plus_second).clicked(plusButtonsListener).getButton();
        plus_third = aq.id(R.id.plus_third).clicked(plusButtonsListener).getButton();

        // Time wheel
        timeIn24format = UiUtils.timeIn24format();

        hoursWheel = (WheelView) aq.id(R.id.hour).getView();

        // In 24-hour mode the items run 0 to 23, so item index equals the hour; in 12-hour mode
        // they run 1 to 12, so the index is the hour minus one, for example item 0 shows 01.
        NumericWheelAdapter hoursAdapter = new NumericWheelAdapter(view.getContext(), timeIn24format ? 0 : 1, timeIn24format ? 23 : 12, "%02d");
        hoursAdapter.setTextSize(16);
        hoursWheel.setViewAdapter(hoursAdapter);

        minsWheel = (WheelView) aq.id(R.id.mins).getView();

        NumericWheelAdapter minutesAdapter = new NumericWheelAdapter(view.getContext(), 0, 59, "%02d");
        minutesAdapter.setTextSize(16);
        minsWheel.setViewAdapter(minutesAdapter);

        ampmWheel = (WheelView) aq.id(R.id.ampm).getView();

        // Item 0 is AM and item 1 is PM, matching Joda's halfdayOfDay values that updateWheels
        // writes here.
        ArrayWheelAdapter timeAdapter = new ArrayWheelAdapter<String>(getActivity(), new String[]{"AM", "PM"});
        timeAdapter.setTextSize(16);
        ampmWheel.setViewAdapter(timeAdapter);

        // Only the hour and minute wheels report scrolls; the AM/PM wheel is disabled and changes
        // only through updateWheels.
        hoursWheel.addScrollingListener(listener);
        minsWheel.addScrollingListener(listener);
        ampmWheel.setEnabled(false);

        if (timeIn24format) {
            ampmWheel.setVisibility(View.GONE);
        }

        endTime_txt = aq.id(R.id.end_time).getTextView();
        endDate_txt = aq.id(R.id.end_date).getTextView();

        amount_txt = aq.id(R.id.amount).getTextView();

        aq.id(R.id.btn_back).clicked(bottomButtonsListener);
        aq.id(R.id.btn_confirm).clicked(bottomButtonsListener);

        return view;
    }

    // Listener for the bar
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Step step;
            if (moreThanOneStep) {
                step = steps.get(progress);
            } else {
                step = steps.get(0);
            }
            updateValues(step);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private OnWheelScrollListener listener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Reverses the adapter offset: in 12-hour mode item 11 becomes hour 12.
            int hours = hoursWheel.getCurrentItem() + (timeIn24format ? 0 : 1);
            int mins = minsWheel.getCurrentItem();
            int ampm = ampmWheel.getCurrentItem();

            // The typed time is turned into a full date and then snapped to a step, so the wheels
            // never stay on a time without a matching step.
            DateTime dateTimeValue = getDateTimeWithManualTime(hours,mins,ampm);
            updateFromInterval(dateTimeValue);
        }
    };

    private View.OnClickListener plusButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Adds the chosen number of minutes to the current step time, caps it at the last step
            // time and moves to the first step whose time reaches the result.
            int MaxValue;
            int MinValue=0;
            int id = view.getId();
            // The cap is the last step's time, which is the largest when steps rise in time.
            MaxValue = steps.get(steps.size()-1).getTime();


            if (id == R.id.plus_first) {
                // Unboxing: the value must be non-null; doRequest fills all three when the server
                // sends none.
                MinValue = plus_first_minutes;
            } else if (id == R.id.plus_second) {
                MinValue = plus_second_minutes;
            } else if (id == R.id.plus_third) {
                MinValue = plus_third_minutes;
            }

            Log.d(TAG,"MinValue= "+Integer.toString(MinValue));
            Log.d(TAG,"Previous Step= "+Integer.toString(selectedStep));
            Log.d(TAG," - Previous Amount= "+Integer.toString(selectedAmount));
            Log.d(TAG," - Previous Date"+getDateTimeFromString(steps.get(selectedStep).getTariffDate()));
            for (int i=0; i<steps.size(); i++) {
                Step step = steps.get(i);
                LogStep(step,i);
            }


            //Update the current amount and set the current selected step
            selectedAmount=steps.get(timeBar.getProgress()).getTime();
            selectedStep=timeBar.getProgress();


            //Update the amount to be selected
            selectedAmount+=MinValue;
            // Example: current step at 30, button +60 gives 90; with a last step of 120 the target
            // stays 90, with a last step of 60 it becomes 60.
            if (selectedAmount>MaxValue)
                selectedAmount=MaxValue;

            //Get the next immediately closest step to the selected Amount
            for (int i=selectedStep; i<steps.size(); i++) {
                Step step = steps.get(i);
                LogStep(step,i);

                // With the criterion at 1 the first step at or past the target wins. Example:
                // times 15, 30, 45, 60 and current index 1 with +20 give a target of 50; indexes 1
                // and 2 fall short and index 3 (60) is chosen.
                if (step.getTime()>=selectedAmount) {
                    if (STEP_SEL_CRITERIUM==2) {
                        int Dif_iMinus1_MinValue,Dif_i_MinValue;
                        if (i>1) {
                            Step step_iMinus1 = steps.get(i-1);
                            Dif_iMinus1_MinValue = Math.abs(step_iMinus1.getTime()-MinValue);
                            Step step_i       = steps.get(i);
                            Dif_i_MinValue = Math.abs(step_i.getTime()-MinValue);
                            Log.d(TAG,"iLoop-1= "+Integer.toString(i-1)+"MinValue= "+Integer.toString(MinValue)+"Dif= "+Integer.toString(Dif_iMinus1_MinValue));
                            Log.d(TAG,"iLoop= "+Integer.toString(i)+"MinValue= "+Integer.toString(MinValue)+"Dif= "+Integer.toString(Dif_i_MinValue));

                            if (Dif_iMinus1_MinValue<Dif_i_MinValue)
                                i--;
                        }
                    }
                    Log.d(TAG,"Selected step = "+Integer.toString(i)+ " Criterium: "+Integer.toString(STEP_SEL_CRITERIUM));
                    selectedStep = i;
                    break;
                }
            }

            // Changing progress also fires the bar listener, which refreshes the display; the
            // explicit updateValues below covers clicks where the index stays the same.
            timeBar.setProgress(selectedStep);
            // Snaps the stored amount to the chosen step's real time rather than the requested
            // sum.
            selectedAmount = steps.get(selectedStep).getTime();

            Log.d(TAG,"Final Step= "+Integer.toString(selectedStep));
            Log.d(TAG," - Final Amount= "+Integer.toString(selectedAmount));
            Log.d(TAG," - Final Date"+getDateTimeFromString(steps.get(selectedStep).getTariffDate()));
            updateValues(steps.get(selectedStep));
            Log.d(TAG,"Here we are!!!!: ");
        }
    };

    /**
     * Builds the date the wheels show on the day of initialDate, and moves it to the next day only
     * if that lands inside the interval.
     */
    private DateTime getDateTimeWithManualTime(int hours, int mins, int ampm) {
        Log.d(TAG, hours + ":" + mins + " " + ampm);
        MutableDateTime mdt = initialDate.toMutableDateTime();
        // In 12-hour mode 12 AM is hour 0 and the PM wheel adds 12, so 12 PM stays 12.
        mdt.setTime(timeIn24format ? hours : hours % 12 + (ampm > 0 ? 12 : 0), mins, 0, 0);
        // Example: initialDate at 23:40 and an interval ending 01:30 the next day; picking 00:15
        // gives a time before the start, so a day is added, and since that is inside the interval
        // it is kept.
        if (mdt.getMillis() < interval.getStart().getMillis()) {
            mdt.addDays(1);
            // A next-day time outside the interval is dropped and the original same-day value is
            // returned, which updateFromInterval then rejects.
            if (!interval.contains(mdt)) {
                mdt.addDays(-1);
            }
        }
        Log.d(TAG, mdt.toString());
        return mdt.toDateTime();
    }


    /**
     * Feeds the step's date to the wheels, its two quantities to the amount label and its raw date
     * string to the end date and time labels.
     */
    private void updateValues(QueryParkingOperationWithTimeStepsResponse.Step step) {
        updateValues(UiUtils.getDateTimeFromString(step.getTariffDate()),
                step.getQuantity(),
                step.getTariffDate(),
                step.getQuantityUser());
    }

    private void updateValues(DateTime dateTime,
                              int amount,
                              String endDate,
                              int amountUser) {

        updateWheels(dateTime);
        updateAmount(amount, cityCurrency, amountUser);
        updateEndDateTime(endDate);
    }

    /**
     * Inverse of the scroll listener's mapping. Example in 12-hour mode: 00:30 has
     * clockhourOfHalfday 12, so the hour wheel goes to item 11 and the AM/PM wheel to item 0.
     */
    private void updateWheels(DateTime search) {
        int hours = timeIn24format ? search.getHourOfDay() : search.get(DateTimeFieldType.clockhourOfHalfday());
        hoursWheel.setCurrentItem(hours - (timeIn24format ? 0 : 1));
        minsWheel.setCurrentItem(search.getMinuteOfHour());
        ampmWheel.setCurrentItem(search.get(DateTimeFieldType.halfdayOfDay()));
    }

    private void updateAmount(int amount, String cityCurrency, int amountUser) {
        // Both the user quantity and the quantity are passed on; formatMoney decides how they
        // appear with the currency.
        amount_txt.setText(UiUtils.formatMoney(amountUser, amount, cityCurrency));
    }

    private void updateEndDateTime(String time) {
        endDate_txt.setText(UiUtils.formatDate(time));
        endTime_txt.setText(UiUtils.formatTime(time));
    }

    private void setTimeBar(int value) {
        timeBar.setProgress(value);
    }

    /**
     * Converts the searched date to whole minutes after initialDate, rounded, and returns the
     * first step index whose time reaches it, or 0 if none does.
     */
    private int getTimeBarPositionByTime(DateTime search) {
        int i = 0;
        long offsetToMilliseconds;
        long epochMillisecondsSearch;
        long epoch0Milliseconds;
        int searchTime;
        int resultTimeBarPosition = 0;

        epoch0Milliseconds = initialDate.getMillis();
        epochMillisecondsSearch = search.getMillis();
        offsetToMilliseconds = epochMillisecondsSearch - epoch0Milliseconds;

        double offsetToSeconds = offsetToMilliseconds/ 1000.0;

        double offsetToMinutes = offsetToSeconds/60.0;
        // Example: 47.5 minutes rounds to 48; with step times 15, 30, 45, 60 the loop skips
        // indexes 0 to 2 and returns 3.
        searchTime = (int) Math.round(offsetToMinutes);
        Log.d(TAG,"searchTime= "+Integer.toString(searchTime));

        while (i < steps.size()) {
            if (steps.get(i).getTime() < searchTime) {
                i++;
                continue;
            }

            if (STEP_SEL_CRITERIUM==2) {  // Get the step closest to the searched time

                if (i>0) {
                    int Dif_iMinus1_searchTime,Dif_i_searchTime;

                    Dif_iMinus1_searchTime = Math.abs(steps.get(i-1).getTime()-searchTime);
                    Dif_i_searchTime = Math.abs(steps.get(i).getTime()-searchTime);
                    Log.d(TAG,"i-1= "+Integer.toString(i-1)+"Time(i-1)= "+Integer.toString(steps.get(i-1).getTime())+"Dif= "+Integer.toString(Dif_iMinus1_searchTime));
                    Log.d(TAG,"i= "+Integer.toString(i)+"Time(i)= "+Integer.toString(steps.get(i).getTime())+"Dif= "+Integer.toString(Dif_i_searchTime));
                    if (Dif_iMinus1_searchTime<Dif_i_searchTime)
                        i--;
                }
            }
            resultTimeBarPosition = i;
            break;
        }
        return resultTimeBarPosition;
    }

    /**
     * A time outside the interval puts the display back to the bar's current step, so the wheels
     * jump back; inside it, the bar moves to the matching step first.
     */
    private void updateFromInterval(DateTime dateTimeValue) {
        if (!interval.contains(dateTimeValue)) {
            updateValues(steps.get(timeBar.getProgress()));
        } else {
            int timeBarValue = getTimeBarPositionByTime(dateTimeValue);
            Log.d(TAG, "search=" + dateTimeValue.toString() + " step=" + getDateTimeFromString(steps.get(timeBarValue).getTariffDate()));
            setTimeBar(timeBarValue);
            updateValues(steps.get(timeBarValue));
        }
    }

    private void LogStep(Step step,int i) {
        Log.d(TAG, "index = " + Integer.toString(i) + ", time =" + Integer.toString(step.getTime()) + " ,quantity=" + Integer.toString(step.getQuantity()) +  " ,quantityUser = " + Integer.toString(step.getQuantityUser()) +  " ,TariffDate = " + getDateTimeFromString(step.getTariffDate()));

    }

    /**
     * Shows a non-cancelable progress dialog that every branch of the callback dismisses.
     */
    private void doRequest(String plate, String sector, String tariff) {
        String msg = getString(R.string.pt_summary_query);
        final ProgressDialog progDialog = ProgressDialog.show(getActivity(), "", msg, true, false);

        client.queryParkingOperationWithTimeSteps(plate, sector, tariff, new IntegraApiClient.ApiCallback<QueryParkingOperationWithTimeStepsResponse>() {

            @Override
            public void callback(QueryParkingOperationWithTimeStepsResponse result) {
                // Only this branch sets steps, initialDate and interval, so the handlers above can
                // run only after it.
                if (result.result == ResultCode.OK) {

                    cityCurrency = result.getCurrency();
                    // The server string is kept as received and passed unchanged to the summary on
                    // confirm.
                    initialDateStr = result.initialDate;
                    initialDate = UiUtils.getDateTimeFromString(result.initialDate);

                    steps = result.getTariffSteps().getSteps();

                    // The labels show the first and last step times as the bar's range.
                    String minTimeStr = UiUtils.formatMinutes(steps.get(0).getTime());
                    String maxTimeStr = UiUtils.formatMinutes(steps.get(steps.size() - 1).getTime());

                    maxTime_txt.setText(maxTimeStr);

                    // One step means no range to choose from, so the else branch locks every
                    // control.
                    moreThanOneStep = steps.size() - 1 > 0;
                    if (moreThanOneStep) {
                        minTime_txt.setText(minTimeStr);
                        // A maximum of the last index makes each bar position exactly one step.
                        timeBar.setMax(steps.size() - 1);

                        plus_first_minutes = result.firstStepAmount;
                        plus_second_minutes = result.secondStepAmount;
                        plus_third_minutes = result.thirdStepAmount;
                        plus_first.setText(result.firstStepAmountDescription);
                        plus_second.setText(result.secondStepAmountDescription);
                        plus_third.setText(result.thirdStepAmountDescription);


                        selectedStep = 0;
                        selectedAmount = steps.get(selectedStep).getTime();

                        // Defaults apply only when the server sent none of the three: +20 and +60
                        // minutes, and a third button set to the last step time, which the cap
                        // turns into a jump to the last step.
                        if (plus_first_minutes==null && plus_second_minutes==null && plus_third_minutes==null) {
                           plus_first_minutes = 20;
                           plus_second_minutes = 60;
                           plus_third_minutes =steps.get(steps.size() - 1).getTime();
                           plus_first.setText("+20");
                           plus_second.setText("+60");
                           plus_third.setText("+max");
                        }

                        // Interval starts at the first step's date with the seconds set to zero
                        StringBuffer initialDateStr = new StringBuffer(steps.get(0).getTariffDate());
                        // The local initialDateStr hides the field, so the field keeps the
                        // server's initialDate.
                        initialDateStr = initialDateStr.replace(4, 6, "00");

                        interval  = new Interval(
                                UiUtils.getDateTimeFromString(initialDateStr.toString()),
                                UiUtils.getDateTimeFromString(steps.get(steps.size() - 1).getTariffDate()));
                    } else {
                        minTime_txt.setText("");
                        timeBar.setMax(1);
                        // Moving the progress from 0 to 1 fires the bar listener, which shows step
                        // 0 because moreThanOneStep is already false; this is how a single step
                        // gets displayed.
                        setTimeBar(1);
                        timeBar.setEnabled(false);
                        hoursWheel.setEnabled(false);
                        minsWheel.setEnabled(false);
                        plus_first.setEnabled(false);
                        plus_second.setEnabled(false);
                        plus_third.setEnabled(false);
                    }

                    if (payedTime > 0) {
                        // The first step that reaches payedTime is shown, or the last one, and the
                        // bar is set to that index.
                        int step = 0;
                        while (step < steps.size() - 1 && steps.get(step).getTime() < payedTime) {
                            step++;
                        }
                        setTimeBar(step);
                        updateValues(steps.get(step));
                    } else if (moreThanOneStep) {
                        setTimeBar(0);
                        updateValues(steps.get(0));
                    }

                    // The selection and summary sections appear only after a successful response.
                    aq.id(R.id.time_selection).getView().setVisibility(View.VISIBLE);
                    aq.id(R.id.operation_summary).getView().setVisibility(View.VISIBLE);

                    // Runs last so configuration can still disable controls left enabled above; it
                    // never re-enables anything.
                    updateUIWithConfigurationSettings();

                    aq.dismiss(progDialog);

                } else if (result.result == ResultCode.ERROR_EXTENSION_IS_NOT_POSSIBLE) {
                    showDialog(R.string.upsr_increase_expire);
                    aq.dismiss(progDialog);
                } else {
                    // The error is shown and the screen goes back.
                    Toast.makeText(getActivity(), UiUtils.getErrorMessageId(result.result), Toast.LENGTH_LONG).show();
                    ((FragmentsSwitcher) getActivity()).back();
                    aq.dismiss(progDialog);
                }
            }

            @Override
            public void error() {
                // A failed call shows a server error and leaves the screen, since there are no
                // steps to choose from.
                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                aq.dismiss(progDialog);
                ((FragmentsSwitcher) getActivity()).back();
            }
        });
    }

    /**
     * The dialog cannot be dismissed without choosing one of its two buttons.
     */
    private void showDialog(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msgId).setCancelable(false);
        builder.setPositiveButton(R.string.repeat_last_operation, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The zone fragment is built for the same plate and is shown only if its
                // displayMenu returns true.
                UserParkZoneFragment upzf = new UserParkZoneFragment(getActivity());
                upzf.setArguments(UserParkZoneFragment.packInfoToBundle(plate));
                if (upzf.displayMenu()) {
                    ((FragmentsSwitcher) getActivity()).switchFragment(upzf);
                }
            }
        });
        builder.setNegativeButton(R.string.menu, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ((FragmentsSwitcher) getActivity()).switchFragment(new UserLoggedFragment());
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each setting can only disable its control group, so the single-step lock from doRequest is
     * kept.
     */
    private void updateUIWithConfigurationSettings() {
        AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
        if (!configuration.isBarEnabled()) {
            timeBar.setEnabled(false);
        }
        if (!configuration.isIncButtonEnabled()) {
            plus_first.setEnabled(false);
            plus_second.setEnabled(false);
            plus_third.setEnabled(false);
        }
        if (!configuration.isWheelEnabled()) {
            hoursWheel.setEnabled(false);
            minsWheel.setEnabled(false);
        }
    }

    /**
     * Back leaves the screen; confirm passes the chosen step on to the increase summary.
     */
    private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back) {
                ((FragmentsSwitcher) getActivity()).back();
            } else if (id == R.id.btn_confirm) {
                Step step;
                // With a single step the bar is parked at its end, so step 0 is the one to confirm.
                if (moreThanOneStep) {
                    step = steps.get(timeBar.getProgress());
                } else {
                    step = steps.get(0);
                }

                // The summary receives the step's user quantity, time, date and quantity,
                // initialDate printed as HHmmssddMMyy, the end date and time exactly as the labels
                // show them, and the raw server initialDate.
                Fragment fr = new UserParkSummaryIncreaseFragment();
                fr.setArguments(UserParkSummaryIncreaseFragment.fillArgs(plate, parkingSector, zoneSectorDescription, tariffType, tariffDesc,
                        step.getQuantityUser(),
                        step.getTime(),
                        DateTimeFormat.forPattern("HHmmssddMMyy").print(initialDate),
                        endDate_txt.getText().toString(),
                        endTime_txt.getText().toString(),
                        initialDateStr,
                        step.getTariffDate(),
                        step.getQuantity(),
                        cityCurrency));
                ((FragmentsSwitcher) getActivity()).switchFragment(fr);
            }
        }
    };
}
