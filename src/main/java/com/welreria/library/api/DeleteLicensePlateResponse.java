/*
 * Reply to a plate deletion, holding only the result code "r".
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class DeleteLicensePlateResponse {

    @SerializedName("r")
    public int result;
}
