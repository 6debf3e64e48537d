/*
 * Reply to the email and phone check, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmUserEmailPhoneResponse {

    @SerializedName("r")
    public int result;
}
