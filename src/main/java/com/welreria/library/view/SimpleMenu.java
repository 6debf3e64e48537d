/*
 * Implements Menu over an ArrayList of SimpleMenuItem. The order argument is stored on each item
 * but never used for sorting. Sub-menus and intent options throw UnsupportedOperationException,
 * while shortcut and action calls do nothing and return false. Group setters and group removal act
 * on every item that shares the group id.
 */
package com.welreria.library.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A Menu kept in memory, to be filled by a MenuInflater and shown by the app's own views. Items
 * stay in the order they are added; getItem takes their position.
 */
public class SimpleMenu implements Menu {

	private final Context context;
	private final ArrayList<SimpleMenuItem> items = new ArrayList<SimpleMenuItem>();

	public SimpleMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Title-only adds use group 0, id 0 and order 0, so several such items share id 0 and
		// findItem(0) returns the first of them.
		return add(0, 0, 0, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(0, 0, 0, titleRes);
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		// The resource is resolved once, at add time, and the item stores the text.
		return add(groupId, itemId, order, context.getString(titleRes));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		SimpleMenuItem item = new SimpleMenuItem(this, groupId, itemId, order, title);
		items.add(item);
		return item;
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		throw new UnsupportedOperationException("This operation is not supported for SimpleMenu");
	}

	@Override
	public void removeItem(int id) {
		// Only the first item with that id is removed; later items that share the id stay.
		MenuItem item = findItem(id);
		if (item != null) {
			items.remove(item);
		}
	}

	@Override
	public void removeGroup(int groupId) {
		// Walks backwards so that removing an index does not shift the items still to be checked.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getGroupId() == groupId) {
				items.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		// Only the checkable flag is set on the group's items; the exclusive argument is not
		// stored.
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (SimpleMenuItem item : items) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		// Returns true as soon as one item is visible; an empty menu gives false.
		for (SimpleMenuItem item : items) {
			if (item.isVisible()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MenuItem findItem(int id) {
		for (SimpleMenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int index) {
		// The index is a position in the list, not an item id; an index outside 0..size()-1 throws
		// IndexOutOfBoundsException.
		return items.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		// Returning false tells the caller the key was not handled.
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
}
