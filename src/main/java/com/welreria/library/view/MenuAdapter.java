/*
 * List adapter that inflates a menu resource into a SimpleMenu and renders its items as rows.
 * getView picks the main-menu layout when isMainMenu is set. Otherwise it picks an extended layout
 * for the icon-less parking_zone item, a location layout for other icon-less items, and the
 * standard row for items with icons. Location rows take their texts from lists given earlier
 * through setViewElements. Only main-menu and standard rows get the shared binding of background
 * colour, icon, title and checkable marker; the other two layouts return early.
 */
package com.welreria.library.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welreria.library.R;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private SimpleMenu menu;
    private AQuery aq;
    private boolean isMainMenu = false;
	private HashMap<Integer, List<String>> menuViewElements = new HashMap<Integer, List<String>>();

    public MenuAdapter(Context context, int menu) {
        aq = new AQuery(context);
        MenuInflater m = new MenuInflater(context);
        this.menu = new SimpleMenu(context);
        m.inflate(menu, this.menu);

    }

    public MenuAdapter(Context context, int menu, boolean isMainMenu) {
        this(context, menu);
        this.isMainMenu = isMainMenu;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return menu.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return menu.getItem(i).getItemId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MenuItem item = menu.getItem(i);

        //TODO Could there be a better way to do this?
        if (isMainMenu) {
            view = aq.inflate(view, R.layout.li_menu_main, viewGroup);
        } else {
        	if (item.getIcon() == null) {
				if (item.getItemId() == R.id.parking_zone) {
					view = aq.inflate(view, R.layout.li_menu_extended, viewGroup);
					return view;
				} else {
					view = aq.inflate(view, R.layout.li_menu_location, viewGroup);

					ImageView icon = (ImageView) view.findViewById(R.id.icon);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView zone = (TextView) view.findViewById(R.id.zone);
					TextView sector = (TextView) view.findViewById(R.id.sector);
					
					if (item.getItemId() == R.id.parking_location_current) {
						icon.setImageResource(R.drawable.ic_parking_location_current);
						title.setText(R.string.upzs_current_location);
						
						// setViewElements must already have stored a list of at least two strings
						// for this id: index 0 fills the zone text and index 1 the sector text.
						List<String> elements = menuViewElements.get(R.id.parking_location_current);
						zone.setText(elements.get(0));
						sector.setText(elements.get(1));
						
					} else if (item.getItemId() == R.id.parking_location_favorite) {
						icon.setImageResource(R.drawable.ic_parking_location_favorite);
						title.setText(R.string.upzs_favorite_location);
						
						List<String> elements = menuViewElements.get(R.id.parking_location_favorite);
						zone.setText(elements.get(0));
						sector.setText(elements.get(1));
					}
					
					return view;
				} 
        	} else {
        		view = aq.inflate(view, R.layout.li_menu, viewGroup);
        	}
        }

        // Points AQuery at this row, so the id lookups below search inside it rather than the
        // context.
        aq.recycle(view);

        Integer bgColor = getItemBackgroundColor(i);
        if (bgColor != null) {
            view.setBackgroundColor(bgColor);
        }

        aq.id(android.R.id.icon).image(item.getIcon());
        aq.id(android.R.id.title).text(item.getTitle());

        if (item.isCheckable()) {
            // Checkable items show the android.R.id.edit view; other items hide it and free its
            // space.
            aq.id(android.R.id.edit).visible();
        } else {
            aq.id(android.R.id.edit).gone();
        }
        return view;
    }
    
    public void removeItemById(int id) {
    	menu.removeItem(id);
    }

    public Integer getItemBackgroundColor(int position) {
        // The item's condensed title holds its background colour as a string that Color.parseColor
        // accepts, such as "#FF0000". A null title means no background, and an unparseable one
        // throws IllegalArgumentException.
        CharSequence color = menu.getItem(position).getTitleCondensed();
        return color != null ? Color.parseColor(color.toString()) : null;
    }
    
    public void setViewElements(Integer id, List<String> text) {
    	menuViewElements.put(id, text);
	}

}
