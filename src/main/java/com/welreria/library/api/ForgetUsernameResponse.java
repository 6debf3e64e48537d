/*
 * Reply to a user-name recovery request, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ForgetUsernameResponse {

    @SerializedName("r")
    public int result;
}
