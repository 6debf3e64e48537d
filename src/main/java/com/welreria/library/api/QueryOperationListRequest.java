package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for either the current list or the history list, chosen by typeoflist.
 */
public class QueryOperationListRequest extends BaseRequest {
	public static final int CURRENT_OPERATIONS = 1;
	public static final int HISTORY_OPERATIONS = 2;
	
    @SerializedName("typeoflist")
    private int listType;

    /**
     * listType should be CURRENT_OPERATIONS or HISTORY_OPERATIONS; no other value is checked.
     */
    public static QueryOperationListRequest getRequest(int listType){
		QueryOperationListRequest op = new QueryOperationListRequest();
		op.listType = listType;
		return op;  	
    } 
}
