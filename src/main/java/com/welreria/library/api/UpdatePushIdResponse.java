/*
 * Holds only the numeric result code for a push id update, under key r.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class UpdatePushIdResponse {
    
    @SerializedName("r")
    public int result;

}
