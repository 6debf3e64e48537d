/*
 * Gson-mapped reply to a city query: a result code, the city's option flags, tariff zones with one
 * level of subzones, GIS shapes per zone and a favourite zone id. Zone lookups go through ZoneTar,
 * which scans its zone list in order, checking top-level ids before subzone ids.
 * getZoneOrSubzoneById is the null-tolerant entry point when ZoneTar is absent. getDefaults builds
 * a separate CityOpt with fixed values and never reads or replaces the parsed cityOpt.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class QueryCityResponse {
    @SerializedName("r")
    public int result;

    @SerializedName("CityOpt")
    public CityOpt cityOpt;

    @SerializedName("ZoneTar")
    public ZoneTar zoneTar;

    @SerializedName("ZoneGIS")
    public ZoneGis zoneGIS;

    @SerializedName("favzone")
    public Integer favoriteLocation;

    /**
     * Tries top-level zones first, then subzones, so an id shared by both resolves to the
     * top-level zone. Example: zones 10 and 20, with subzone 21 under 20; id 21 misses the first
     * search and the second returns subzone 21. Returns null when zoneTar or a match is missing. A
     * null idZone throws NullPointerException when it is unboxed for the int parameter.
     */
    public Zone getZoneOrSubzoneById(Integer idZone){
        Zone zone = null;
        if(zoneTar != null) {
            zone = zoneTar.getZoneById(idZone);
            if (zone == null) {
                zone = zoneTar.getSubZoneById(idZone);
            }
        }
        return zone;
    }
	
    /**
     * Expects zoneTar to be set, since it is dereferenced directly. Returns the parsed list
     * itself, so changes made by callers affect later lookups.
     */
    public List<Zone> getZones() {
    	return this.zoneTar.zones;
    }

    public ZoneGis getZoneGIS() {
    	return zoneGIS;
    }

    public class ZoneTar {
        @SerializedName("zone")
        private List<Zone> zones;

        /**
         * Linear scan in list order, so with duplicate ids the first one wins. Returns null both
         * when the list is absent and when nothing matches.
         */
        public Zone getZoneById(int id){
            if(zones != null) {
                for (Zone zone : zones) {
                    if (zone.getId() == id) {
                        return zone;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Looks only one level down, at each top-level zone's subzones. Top-level ids and any
         * deeper nesting are not examined.
         */
        public Zone getSubZoneById(int zoneId){
            if(zones != null) {
                for (Zone zone : zones) {
                    if (zone.subzones != null) {
                        for (Zone subZone : zone.subzones) {
                            if (subZone.getId() == zoneId) {
                                return subZone;
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Returns the top-level zone that owns an id: the zone itself for a top-level id, or the
         * parent for a subzone id. Example: zone 20 has subzone 21, so 21 and 20 both give zone
         * 20. Zones are visited in order, so an earlier parent whose subzone matches wins over a
         * later top-level zone with that id.
         */
        public Zone getZoneBySubzoneId(int zoneId){
            if(zones != null) {
                for (Zone zone : zones) {
                    if (zone.getId() == zoneId) {
                        return zone;
                    }else{
                        if (zone.subzones != null) {
                            for (Zone subZone : zone.subzones) {
                                if (subZone.getId() == zoneId) {
                                    return zone;
                                }
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Same search order as the outer getZoneOrSubzoneById, but it assumes the ZoneTar instance
         * exists and unboxes idZone.
         */
        public Zone getZone(Integer idZone){
            Zone zone = getZoneById(idZone);
            if(zone == null){
                zone = getSubZoneById(idZone);
            }
            return zone;
        }
    }

    /**
     * Tariff zone entry; the same type is reused for subzones through the subzone list.
     */
    public class Zone {
        @SerializedName("id")
        private int id;

        @SerializedName("lit")
        private int numberOfLiteral;

        @SerializedName("desc")
        private String zoneDescription;

        @SerializedName("numdesc")
        private String numberDescription;

        @SerializedName("colour")
        private String zoneColour;

        @SerializedName("subzone")
        private List<Zone> subzones;

	public Zone() {
	    
	}

	public int getId() {
            return id;
        }

	public void setId(int id) {
	    this.id = id;
	}

        public int getNumberOfLiteral() {
            return numberOfLiteral;
        }

	public void setNumberOfLiteral(int literal) {
	    this.numberOfLiteral = literal;
	}

        public String getZoneDescription() {
            return zoneDescription;
        }

	public void setZoneDescription(String description) {
	    this.zoneDescription = description;
	}

	public List<Zone> getSubzones() {
	    return this.subzones;
	}

	public void setSubzones(List<Zone> sub) {
	    this.subzones = sub;
	}

	public String getNumberDescription() {
	    return this.numberDescription; 
	}

	public String getZoneColour() {
	    return this.zoneColour; 
	}
    }

    /**
     * GIS data keyed by zone id, with its own Zone type carrying an id and a list of geographic
     * points.
     */
    public class ZoneGis {
		@SerializedName("zone")
		public List<Zone> zones;

		public Zone getZoneById(int id){
			if(zones != null) {
				for (Zone zone : zones) {
					if (zone.id == id) {
						return zone;
					}
				}
				return null;
			}
			return null;
		}

		public class Zone {
			@SerializedName("@id")
			public int id;

			@SerializedName("pos")
			public List<ServerGeoPoint> points;
		}

		public class ServerGeoPoint {
			@SerializedName("@lat")
			public double latitude;

			@SerializedName("@lon")
			public double longitude;

			/**
			 * Ordinal carried with each point; no code here sorts points by it, so the list keeps
			 * the order received.
			 */
			@SerializedName("@ord")
			public int ord;
		}
    }
	
    /**
     * City feature options, mostly int flags read straight from the reply; getDefaults gives the
     * fallback values.
     */
    public class CityOpt {

    	public class RechargeDefaultValues {
    		@SerializedName("value")
    		public List<Integer> values;
    	}

	@SerializedName("leaven")
	public int leaven;		    
	@SerializedName("parken")
	public int parken;		    
	@SerializedName("ticken")
	public int ticken;		    
	@SerializedName("rechen")
	public int rechen;		    
	@SerializedName("moren")
	public int moren;		    
	@SerializedName("curopen")
	public int curopen;		    
	@SerializedName("hisopen")
	public int hisopen;		    
	@SerializedName("ocupen")
	public int ocupen;		    
	@SerializedName("backen")
	public int backen;		    
	@SerializedName("parkpbpen")
	public int parkpbpen;		 
	@SerializedName("parkpblist")
	public int parkpblist;		    
	@SerializedName("parkbyspaceen")
	public int parkbyspaceen;	      
	@SerializedName("parkbyzasen")
	public int parkbyzasen;		 
	@SerializedName("parkbyqren")
	public int parkbyqren;		    
	@SerializedName("parkbymapen")
	public int parkbymapen;	      
	@SerializedName("parkbyspformen")
	public int parkbyspformen;    
    @SerializedName("parkbyspform")
    public String parkbyspform;    
	@SerializedName("parkbyzaszoneman")
	public int parkbyzaszoneman;   
	@SerializedName("parkbyzassectorman")
	public int parkbyzassectorman; 
	@SerializedName("parkbyzascrit")
	public int parkbyzascrit;	       
	@SerializedName("parkbyqrforman")
	public int parkbyqrforman;	    
    @SerializedName("parkbyqrform")
    public String parkbyqrform;    
	@SerializedName("parkmultarifnum")
	public int parkmultarifnum;	   
	@SerializedName("ticknumen")
	public int ticknumen;	         
	@SerializedName("tickqren")
	public int tickqren;       	 
	@SerializedName("rechqren")
	public int rechqren; 	       
	@SerializedName("rechcoen")
	public int rechcoen; 	      
	@SerializedName("rechdefen")
	public int rechdefen; 	      
    @SerializedName("rechdefvalues")
    public RechargeDefaultValues rechdefvalues;
    	
    }
    
    /**
     * Returns a new instance each call with fixed values and leaves cityOpt untouched, so callers
     * must assign it themselves to use it. rechdefvalues stays null, so code reading the default
     * recharge values must handle null even though rechdefen is 1.
     */
    public CityOpt getDefaults() {
		CityOpt cop = new CityOpt();
		cop.parken = 1;
		cop.leaven = 0;
		cop.ticken = 1;
		cop.rechen = 1;
		cop.moren = 0;
		cop.curopen = 0;
		cop.hisopen = 0;
		cop.ocupen = 0;
		cop.backen = 0;
		cop.parkpbpen = 1;
		cop.parkpblist = 4;
		cop.parkbyspaceen = 1;
		cop.parkbyzasen = 1;
		cop.parkbyqren = 0;
		cop.parkbymapen = 0;
		cop.parkbyspformen = 0;
		cop.parkbyspform = "1";
		cop.parkbyzaszoneman = 0;
		cop.parkbyzassectorman = 1;
		cop.parkbyzascrit = 1;
		cop.parkbyqrforman = 0;
		cop.parkbyqrform = "1";
		cop.parkmultarifnum = 2;
		cop.ticknumen = 1;
		cop.tickqren = 1;
		cop.rechqren = 1;
		cop.rechcoen = 1;
		cop.rechdefen = 1;
		cop.rechdefvalues = null;
		return cop;
    }		    
}
