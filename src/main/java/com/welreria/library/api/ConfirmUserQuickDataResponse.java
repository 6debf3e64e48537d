/*
 * Reply to quick sign-up, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmUserQuickDataResponse {

    @SerializedName("r")
    public int result;
}
