/*
 * Reply with the result code "r" and a nullable legalterms value, read under its own field name.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

public class GetSubPayOptionsResponse {

    @SerializedName("r")
    public int result;

	public Integer legalterms;
}
