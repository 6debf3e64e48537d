/*
 * Reply to a user data submission, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ConfirmUserDataResponse {

    @SerializedName("r")
    public int result;
}
