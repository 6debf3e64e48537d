/*
 * Shows a credit purchase screen whose three spinners list money amounts from the lists given to
 * the constructor, formatted in the given currency. Selecting an item stores the matching list
 * value in a field, and an auto-recharge checkbox enables or disables the auto settings group.
 * Continue writes the auto-recharge choices into the saved user account when the box is checked,
 * then opens CardCallFragment with the chosen recharge amount; Back returns through
 * FragmentsSwitcher.
 */
package com.welreria.library.control;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welreria.library.R;
import com.welreria.library.UiUtils;
import com.welreria.library.model.UserAccount;
import com.welreria.library.utils.UserAccountSaver;

import java.util.List;

public class BuyCreditFragment extends Fragment {

  /**
   * Each list backs one spinner, so a spinner position is also an index into its list.
   */
  private List<Integer> rechdefvalues;
  private List<Integer> autamo;
  private List<Integer> autbelow;
  private String currency;
  private CardCallFragment cardCallFragment;
  private AQuery aq;
  /**
   * Null until the matching spinner reports a selection.
   */
  private Integer rechdefValue;
  private Integer autamoValue;
  private Integer autbelowValue;
  private UserAccount userAccount;

  public BuyCreditFragment(List<Integer> rechdefvalues, List<Integer> autamo, List<Integer> autbelow, String currency) {
    this.rechdefvalues = rechdefvalues;
    this.autamo = autamo;
    this.autbelow = autbelow;
    this.currency = currency;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fr_buy_credit, null);

    aq = new AQuery(rootView);

    getActivity().getSupportFragmentManager();
    aq.id(R.id.amount).adapter(new QuantityAdapter(getActivity(), rechdefvalues, currency)).itemSelected(onSpinnerItemSelectedListener);
    // Toggling the box enables or disables the whole auto settings group, children included.
    aq.id(R.id.chbx_auto_recharge).getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setEnabled(aq.id(R.id.auto_settings).getView(), isChecked);
      }
    });
    aq.id(R.id.recharge_amount).adapter(new QuantityAdapter(getActivity(), autamo, currency)).itemSelected(onSpinnerItemSelectedListener);
    aq.id(R.id.min_amount).adapter(new QuantityAdapter(getActivity(), autbelow, currency)).itemSelected(onSpinnerItemSelectedListener);

    // The group starts disabled, so auto-recharge values can only be changed after the box is
    // checked.
    setEnabled(aq.id(R.id.auto_settings).getView(), false);

    aq.id(R.id.btn_back).clicked(bottomButtonsListener);
    aq.id(R.id.btn_continue).clicked(bottomButtonsListener);

    return rootView;
  }

  /**
   * Walks the view tree depth first, because disabling a ViewGroup alone does not disable its
   * children.
   */
  private void setEnabled(View view, boolean isEnabled) {
    view.setEnabled(isEnabled);
    if (view instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) view;
        for (int i = 0; i < vg.getChildCount(); i++) {
            setEnabled(vg.getChildAt(i), isEnabled);
        }
    }
  }

  /**
   * Адаптер для спиннеров, показывает значения в виде денежных сумм
   */
  public class QuantityAdapter extends ArrayAdapter<Integer> {
    private String currency;

    /**
     * Uses the platform simple spinner layouts, whose rows are text views; only the displayed text
     * is replaced by the formatted amount.
     */
    public QuantityAdapter(Context context, List<Integer> values, String currency) {
      super(context, android.R.layout.simple_spinner_item, values);
      setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
      this.currency = currency;
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so the id passed to onItemSelected equals the position.
      return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
      TextView v = (TextView)super.getView(position, convertView, parent);
      String str = UiUtils.formatMoney(getItem(position), currency);
      v.setText(str);
      return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The cast relies on the platform dropdown row being a CheckedTextView.
      CheckedTextView v = (CheckedTextView) super.getDropDownView(position, convertView, parent);
      v.setText(UiUtils.formatMoney(getItem(position), currency));
      return v;
    }
  }

  /*
   * Обработчик выбора значения спинера
   */
  private AdapterView.OnItemSelectedListener onSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      int parentId = parent.getId();
      // Matches the spinner by view id and reads its list at the same position; for an amount list
      // [5, 10, 20], choosing the second row sets rechdefValue to 10.
      if (parentId == R.id.amount) {
        // Amount of money to recharge.
        rechdefValue = rechdefvalues.get(position);
      } else if (parentId == R.id.recharge_amount) {
        // Amount of autorecharge money.
        autamoValue = autamo.get(position);
      } else if (parentId == R.id.min_amount) {
        // Amount of money to start autorecharge.
        autbelowValue = autbelow.get(position);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
  };

  private View.OnClickListener bottomButtonsListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      FragmentsSwitcher fragmentsSwitcher = (FragmentsSwitcher)getActivity();
      int id = v.getId();
      if (id == R.id.btn_back) {
        fragmentsSwitcher.back();
      } else if (id == R.id.btn_continue) {
        // Сохранить данные чекбокса автопополнения в user account
        CheckBox cbxAutorecharge = aq.id(R.id.chbx_auto_recharge).getCheckBox();
        // With the box unchecked the account is not touched, so auto-recharge values saved earlier
        // remain.
        if (cbxAutorecharge.isChecked()) {
          userAccount  = UserAccountSaver.getInstance().getUserAccount();
          // These stay null if their spinners never reported a selection.
          userAccount._autamo = autamoValue;
          userAccount._autbelow = autbelowValue;
          userAccount._autrecharge = 1;
          UserAccountSaver.getInstance().saveUserAccount(userAccount);
        }
        // Runs whether or not the box is checked; rechdefValue is null if the amount spinner never
        // reported a selection.
        fragmentsSwitcher.switchFragment(new CardCallFragment(rechdefValue, currency));
      }
    }
  };

}
