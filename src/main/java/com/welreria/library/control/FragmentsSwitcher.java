/*
 * Navigation calls a host activity offers its fragments: switch screens, go back, open the menu.
 */
package com.welreria.library.control;

import android.support.v4.app.Fragment;

public interface FragmentsSwitcher {

	public void switchFragment(Fragment newFragment);
	
	public void switchFragment(Fragment newFragment, boolean isAddToBackStack);
	
	public void back();
	
	public void openMenu();
}
