/*
 * Shows the signed-in user's main menu as pages of tappable rows. The menu is inflated from a
 * resource, and items switched off in the app configuration are removed. The rest are handed to
 * the ManualListSwitcher base, which asks getItem for each row view. Tapping a row opens the
 * matching screen through the hosting activity's FragmentsSwitcher. Creating the view also starts
 * a location request that is stopped once a fix arrives.
 */
package com.welreria.library.control;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.welreria.library.AppConfigurationManager;
import com.welreria.library.LocationManager;
import com.welreria.library.R;
import com.welreria.library.view.ManualListSwitcher;
import com.welreria.library.view.SimpleMenu;
import com.welreria.library.view.SimpleMenuItem;

public class UserLoggedFragment extends ManualListSwitcher {

	 private SimpleMenu mainMenu;
	 private View fragmentView;

	 private LinearLayout mainMenu_layout;

	 public static final int NUMBER_OF_ITEMS_PER_PAGE = 4;
	
	 /**
	  * Passed as the timeout of the location request made in onCreateView: 1000 * 60 * 10 = 600000
	  * milliseconds.
	  */
	 private final long LOCATION_UPDATE_TIMEOUT = (1000 * 60 * 10); // 10 min

	 @Override
	protected LinearLayout getItem(int position) {
		 // Positions index the menu after configuration removals, so they shift whenever an item
		 // is disabled.
		 return getMenuItem((SimpleMenuItem)this.mainMenu.getItem(position));
	}

	 private void inflateMainMenu(){
		 //supplying menu
		 mainMenu = new SimpleMenu(getActivity());
		 MenuInflater menuInflater = new MenuInflater(getActivity());
		 menuInflater.inflate(R.menu.logged, mainMenu);

		 AppConfigurationManager.AppConfiguration configuration = AppConfigurationManager.getInstance().getConfiguration();
		 // Each disabled operation removes its item, so the menu size, and with it the paging,
		 // depends on the configuration read at this moment.
		 if (!configuration.isParkOperEnabled())
			 mainMenu.removeItem(R.id.menu_parking);
		 if (!configuration.isLeaveOperEnabled())
			 mainMenu.removeItem(R.id.menu_leave);
		 if (!configuration.isTicketOperEnabled())
			 mainMenu.removeItem(R.id.menu_ticket);
		 if (!configuration.isRechOperEnabled())
			 mainMenu.removeItem(R.id.menu_recharge);
		 if(!configuration.isCurrentOperationsEnabled())
			 mainMenu.removeItem(R.id.menu_current_operations);
		 if(!configuration.isHistoryOperationsEnabled())
			 mainMenu.removeItem(R.id.menu_history_operations);
		 if(!configuration.isOcuppationEnabled())
			 mainMenu.removeItem(R.id.menu_ocuppation);
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 fragmentView = inflater.inflate(R.layout.fr_logged_menu, null);

		 mainMenu_layout = (LinearLayout) fragmentView.findViewById(R.id.menu_list);
		 // Must run before initSwitcher, which reads the size of the menu built here.
		 inflateMainMenu();
		 setMoreBackItemBackground(Color.parseColor(getString(R.color.more_back)));
		 // The item count given to the switcher is two less than the menu size, e.g. nine
		 // remaining items give seven; the click listener also handles the more and back ids.
		 initSwitcher(getActivity(), mainMenu_layout, mainMenu.size() - 2, NUMBER_OF_ITEMS_PER_PAGE, onClickListener);
		 final LocationManager toUpdateLocation = new LocationManager(getActivity());
		 toUpdateLocation.requestLocation(new LocationManager.LocationUpdateListener() {

				@Override
				public void onLocationUpdated(Location location) {
					// The location itself isn't used here; stopping after the first update ends
					// the request.
					toUpdateLocation.stop();
				}
			}, LOCATION_UPDATE_TIMEOUT);
		 
		 return fragmentView;
	 }

@SuppressWarnings("deprecation")
private LinearLayout getMenuItem(SimpleMenuItem smi){
		 LinearLayout itemView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.v_main_menu_item, null);

		 AQuery aq = new AQuery(itemView);
		 aq.id(R.id.icon).image(smi.getIcon());
		 aq.id(R.id.title).text(smi.getTitle());
		 // The view id is set to the menu item id so the shared click listener can dispatch on
		 // v.getId().
		 itemView.setId(smi.getItemId());
		 // The condensed title holds a color string for the row background; Color.parseColor
		 // throws IllegalArgumentException for text it can't parse, and a null keeps the layout's
		 // background.
		 CharSequence bgColor = smi.getTitleCondensed();
		 if (bgColor != null){
			 itemView.setBackgroundColor(Color.parseColor(bgColor.toString()));
		 }
		 itemView.setOnClickListener(onClickListener);
		 return itemView;
	 }
	 	
	 View.OnClickListener onClickListener = new View.OnClickListener() {

	  
		@Override
		public void onClick(View v) {
			  int id = v.getId();

			  if (id == R.id.menu_parking){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new UserParkSelectPlateFragment(false));
			  } else if (id == R.id.menu_leave){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new UserParkSelectPlateFragment(true));
			  } else if (id == R.id.menu_ticket){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new PayTicketMenuFragment());
			  } else if (id == R.id.menu_recharge){
				  // The recharge screen opens only when displayMenu returns true; otherwise the
				  // tap does nothing here.
				  UserRechargeFragment fragment = new UserRechargeFragment(getActivity());				  
				  if(fragment.displayMenu())
				  		((FragmentsSwitcher) getActivity()).switchFragment(fragment);
			  } else if (id == R.id.menu_current_operations){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new CurrentOperationsFragment());
			  } else if (id == R.id.menu_history_operations){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new HistoryOperationsFragment());
			  } else if (id == R.id.menu_ocuppation){
				  ((FragmentsSwitcher) getActivity()).switchFragment(new OccupationFragment());
			  } else if (id == R.id.menu_more){
					  // more and back are inherited from the switcher base class.
					  more();
			  }else if (id == R.id.menu_back){
				  back();
			  } 
		}
	};
	 
}
