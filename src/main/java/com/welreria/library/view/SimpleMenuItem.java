/*
 * Stores each property that a MenuInflater or caller sets on a menu item and returns it unchanged;
 * setters return this so calls can chain. The owning SimpleMenu supplies the Context for title and
 * icon resources. Group, id and order are fixed at construction. Action views, action providers
 * and show-as-action settings are accepted and dropped, and the item never has a sub-menu.
 */
package com.welreria.library.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of a SimpleMenu: keeps what the MenuInflater sets. getIcon is null for an item with
 * no icon; the condensed title, which the app uses for a colour, is null when none is set.
 */
public class SimpleMenuItem implements MenuItem {

	/**
	 * The owner, used to reach its Context when a title or icon resource has to be resolved.
	 */
	private final SimpleMenu menu;
	private final int groupId;
	private final int id;
	private final int order;
	private CharSequence title;
	private CharSequence titleCondensed;
	private Drawable iconDrawable;
	/**
	 * 0 means no resource icon, because valid resource ids are non-zero.
	 */
	private int iconRes = 0;
	private Intent intent;
	private char numericShortcut;
	private char alphabeticShortcut;
	private boolean checkable = false;
	private boolean checked = false;
	private boolean visible = true;
	private boolean enabled = true;
	private OnMenuItemClickListener clickListener;

	public SimpleMenuItem(SimpleMenu menu, int groupId, int id, int order, CharSequence title) {
		this.menu = menu;
		this.groupId = groupId;
		this.id = id;
		this.order = order;
		this.title = title;
	}

	public int getItemId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getOrder() {
		return order;
	}

	public MenuItem setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public MenuItem setTitle(int titleRes) {
		// Resolves the string at once, storing the text rather than the id.
		return setTitle(menu.getContext().getString(titleRes));
	}

	public CharSequence getTitle() {
		return title;
	}

	public MenuItem setTitleCondensed(CharSequence title) {
		titleCondensed = title;
		return this;
	}

	public CharSequence getTitleCondensed() {
		return titleCondensed;
	}

	public MenuItem setIcon(Drawable icon) {
		// Each setIcon clears the other form, so only the most recent icon, drawable or resource,
		// is kept.
		iconRes = 0;
		iconDrawable = icon;
		return this;
	}

	@SuppressWarnings("deprecation")
	public MenuItem setIcon(int iconResId) {
		iconDrawable = null;
		iconRes = iconResId;
		return this;
	}

	@SuppressWarnings("deprecation")
	public Drawable getIcon() {
		// A set drawable is returned as is; otherwise a resource id is loaded from the resources
		// on every call.
		if (iconDrawable != null) {
			return iconDrawable;
		}
		if (iconRes != 0) {
			return menu.getContext().getResources().getDrawable(iconRes);
		}
		return null;
	}

	public MenuItem setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	public Intent getIntent() {
		return intent;
	}

	public MenuItem setShortcut(char numericChar, char alphaChar) {
		// Both shortcut characters stay the char 0 until they are set.
		numericShortcut = numericChar;
		alphabeticShortcut = alphaChar;
		return this;
	}

	public MenuItem setNumericShortcut(char numericChar) {
		numericShortcut = numericChar;
		return this;
	}

	public char getNumericShortcut() {
		return numericShortcut;
	}

	public MenuItem setAlphabeticShortcut(char alphaChar) {
		alphabeticShortcut = alphaChar;
		return this;
	}

	public char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	public MenuItem setCheckable(boolean checkable) {
		// Checkable and checked are stored independently; setChecked works whether or not the item
		// is checkable.
		this.checkable = checkable;
		return this;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public MenuItem setChecked(boolean checked) {
		this.checked = checked;
		return this;
	}

	public boolean isChecked() {
		return checked;
	}

	public MenuItem setVisible(boolean visible) {
		// Visibility is read by SimpleMenu.hasVisibleItems and changed for whole groups by
		// setGroupVisible.
		this.visible = visible;
		return this;
	}

	public boolean isVisible() {
		return visible;
	}

	public MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasSubMenu() {
		return false;
	}

	public SubMenu getSubMenu() {
		return null;
	}

	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		clickListener = menuItemClickListener;
		return this;
	}

	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	/**
	 * Show-as-action values are ignored, since this item is never placed in an action bar by this
	 * code.
	 */
	public void setShowAsAction(int actionEnum) {
	}

	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	public MenuItem setActionView(View view) {
		return this;
	}

	public MenuItem setActionView(int resId) {
		return this;
	}

	public View getActionView() {
		// The action-view setters keep nothing, so this is always null and the expand calls below
		// always report false.
		return null;
	}

	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	public ActionProvider getActionProvider() {
		return null;
	}

	public boolean expandActionView() {
		return false;
	}

	public boolean collapseActionView() {
		return false;
	}

	public boolean isActionViewExpanded() {
		return false;
	}

	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}
}
