/*
 * Holds only the result code returned for code validation, under key r.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ValidateUserEmailPhoneCodesResponse {
    
    @SerializedName("r")
    public int result;

}
