/*
 * Reply describing zone occupancy as a tree: "ZoneOcup" wraps a "zone" array, and each zone may
 * hold a "subzone" array of the same type, nested as deep as the JSON goes.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OccupationResponse {

    @SerializedName("r")
    public int result;

    @SerializedName("ZoneOcup")
    public Container container;

    public class Container {
        @SerializedName("zone")
        public ArrayList<OccupationZone> occupationZones;
    }

    public class OccupationZone {

        @SerializedName("id")
        public Integer id;

        @SerializedName("desc")
        public String description;

        /**
         * An Integer, so it is null rather than 0 when the key is absent.
         */
        @SerializedName("ocuperc")
        public Integer occupationPercent;

        @SerializedName("colour")
        public String colour;

        @SerializedName("numdesc")
        public String number;

        @SerializedName("subzone")
        public ArrayList<OccupationZone> occupationSubzone;
    }
}
