/*
 * Reply to a password-recovery request, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class ForgetPasswordResponse {

    @SerializedName("r")
    public int result;
}
