package com.welreria.library.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.welreria.library.R;

/**
 * Paged menu fragment: shows numberOfItemsPerPage items per page plus a More/Back row when items
 * exceed one page.
 */
abstract public class ManualListSwitcher extends Fragment {
	
	//Количество элементов на слайде
	private int numberOfItemsPerPage;

	//Всего фитч-поинтов
	private int numberOfItems;
	
	//Последний отображаемый поинт
	private int lastItemIndex;
	
	//This variable is used for item height calculation
	private int firstItemId;
	
	//количество скроллов вниз
	private int offset = 0;

	/**
	 * menu stroll animation
	 */
	private Animation in;
	private Animation out;

	/**
	 * holds menu items
	 */
	private LinearLayout layoutItemsList;

	private View.OnClickListener itemsClickListener;

	private double itemHeight = 0;

	/**
	 * Tags of the "More" and "Back" buttons views
	 */
	public static final int TAG_BACK = 1;
	public static final int TAG_MORE = 2;

	private Integer moreBackItemBackground = null;

	public void setMoreBackItemBackground(int moreBackItemBackground) {
		this.moreBackItemBackground = moreBackItemBackground;
	}

	/**
	 * Set common values for all entities of list
	 * @param context
	 * @param linearLayout
	 * @param numberOfItems
	 * @param numberOfItemsPerPage
	 * @param onClickListener
	 */
	public void initSwitcher(Context context, LinearLayout linearLayout, int numberOfItems, 
			int numberOfItemsPerPage, View.OnClickListener onClickListener) 
	{
		
		// Must run before the fragment's view is used; fillItemsList needs getActivity for the
		// More/Back row.
		layoutItemsList = linearLayout;
		this.numberOfItems = numberOfItems;
		this.numberOfItemsPerPage = numberOfItemsPerPage;

		itemsClickListener = onClickListener;
		
		in = AnimationUtils.loadAnimation(context, R.anim.in);
		out = AnimationUtils.loadAnimation(context, R.anim.out);
		
		// Page changes rebuild the list only after the out animation ends, then play the in
		// animation.
		out.setAnimationListener(animationListener);
		
		fillItemsList();
	}
	
	/**
	 * Runs after slide hides and run stuff when slide shows again
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			layoutItemsList.removeAllViews();
			fillItemsList();
			layoutItemsList.startAnimation(in);
		}
	};

	/**
	 * Creates menu items
	 */
	public void fillItemsList() 
	{
		setLastItemIndex();
		// Items from offset*perPage up to lastItemIndex; e.g. 7 items, 3 per page, offset 2 gives
		// index 6 only.
		for (int i = offset * numberOfItemsPerPage; i < lastItemIndex; i++)
		{
			LinearLayout ll = getItem(i);
			ll.setLayoutParams(getItemLayoutParams());
			layoutItemsList.addView(ll);
			// firstItemId is only taken on the first page, so initItemHeight must run while it is
			// shown.
			if (i == 0) {
				firstItemId = ll.getId();
			}
		}

		// No More/Back row when everything fits on one page.
		if (numberOfItems > numberOfItemsPerPage) {
			layoutItemsList.addView(getMoreBackItem());
		}
	}

	/**
	 * @return "More"/"Back" buttons
	 */
	private View getMoreBackItem() 
	{
		LinearLayout moreOrBack = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.v_main_menu_item, null);
		
		AQuery a1 = new AQuery(moreOrBack);
		
		//Если в списке показаны последние элементы - отображается только кнопка Back
		if (lastItemIndex == numberOfItems) 
		{
			a1.id(R.id.icon).image(R.drawable.ic_menu_back);
			a1.id(R.id.title).getTextView().setText(R.string.back);
			moreOrBack.setId(R.id.menu_back);
			moreOrBack.setOnClickListener(itemsClickListener);
		} 
		
		//Для первой страницы кнопку Back отображать не нужно
		else if (offset == 0) 
		{
			a1.id(R.id.icon).image(R.drawable.ic_menu_more);
			a1.id(R.id.title).getTextView().setText(R.string.uld_menu_more);

			moreOrBack.setId(R.id.menu_more);
			moreOrBack.setOnClickListener(itemsClickListener);
			
		} 
		
		//Иначе - отображаются обе кнопки
		else 
		{
			a1.id(R.id.icon).image(R.drawable.ic_menu_back);
			a1.id(R.id.title).getTextView().setText(R.string.back);
			LinearLayout ll = (LinearLayout) a1.id(R.id.first_element)
					.getView();
			
			//При нажатии перейти на предыдущую страницу приложения
			ll.setId(R.id.menu_back);
			ll.setTag(TAG_BACK);
			ll.setOnClickListener(itemsClickListener);

			a1.id(R.id.icon2).image(R.drawable.ic_menu_more);
			a1.id(R.id.title2).text(R.string.uld_menu_more);
			ll = (LinearLayout) a1.id(R.id.second_element).getView();
			ll.setVisibility(View.VISIBLE);

			//При нажатии перейти на следующую страницу приложения
			ll.setId(R.id.menu_more);
			ll.setTag(TAG_MORE);
			ll.setOnClickListener(itemsClickListener);
		}

		moreOrBack.setLayoutParams(getItemLayoutParams());
		if (moreBackItemBackground != null) {
			moreOrBack.setBackgroundColor(moreBackItemBackground);
		}
		return moreOrBack;
	}

	/**
	 * This functions runs if use clicks "More"-button
	 */
	public void more() 
	{
		// Row height is measured on leaving the first page so later pages keep the same fixed
		// height instead of stretching by weight.
		offset++;
		initItemHeight();
		layoutItemsList.startAnimation(out);
	}

	/**
	 * This functions runs if use clicks "Back"-button
	 */
	public void back() 
	{
		// No lower bound check; callers must only call this when offset is above 0.
		offset--;
		layoutItemsList.startAnimation(out);
	}

	/**
	 * Calculating last item under visible part of slide
	 */
	private void setLastItemIndex() 
	{
		// Capped at numberOfItems so the last page may be shorter.
		lastItemIndex = offset * numberOfItemsPerPage + numberOfItemsPerPage;
		if (lastItemIndex > numberOfItems) {
			lastItemIndex = numberOfItems;
		}
	}

	/**
	 * Just  a layout params for menu items
	 */
	private LinearLayout.LayoutParams getItemLayoutParams() 
	{
		LinearLayout.LayoutParams lp;
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0);
		// Before a height is measured, rows share the space equally by weight.
		if (itemHeight == 0) {
			lp.weight = 1.0f;
		} else {
			lp.height = (int) itemHeight;
		}

		return lp;
	}

	private void initItemHeight() {
		if (itemHeight == 0) {
			View v = layoutItemsList.findViewById(firstItemId);
			itemHeight = v.getHeight();
		}
	}

	abstract protected LinearLayout getItem(int index);

}
