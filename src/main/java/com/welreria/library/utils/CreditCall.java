/*
 * Holds a Context and an AQuery helper built from it at construction.
 */
package com.welreria.library.utils;

import android.content.Context;

import com.androidquery.AQuery;

public class CreditCall {
	private Context context;
	private AQuery aq;
	private static final String url = "";

	public CreditCall(Context context){
		this.context = context;
		aq = new AQuery(context);

	}

}
