/*
 * Parking tariff list reply. Tariffs are looked up by id through getTariffById. Each Tariff can
 * also list zones.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryParkingTariffsResponse {
    @SerializedName("r")
    public int resultCode;        
     
    @SerializedName("ltar")
    public Tariffs tariffs;           
    
    public static class Tariffs {
    	@SerializedName("ad")
    	public List<Tariff> tariffsList;
    	
    	/**
    	 * Linear scan in list order; with duplicate ids the first one wins. Returns null when the
    	 * list is absent or nothing matches.
    	 */
    	public Tariff getTariffById(int id){
    		if(tariffsList != null){
    			for(Tariff tariff : tariffsList){
    				if(tariff.id == id){
    					return tariff;
    				}
    			}
    			return null;
    		}
    		return null;
    	}
    }
    
    /**
     * Inner rather than static, unlike Tariffs and Tariff, so creating one needs an outer response
     * instance.
     */
    public class Zones {
    	@SerializedName("sz")
    	public int sz;
    }
    
    public static class Tariff {
    	
    	@SerializedName("id")
    	public int id;
    	
    	@SerializedName("lit")
    	public int lit;

    	@SerializedName("desc")
    	public String desc;
    	
    	@SerializedName("sel")
    	public String sel;
    	
    	@SerializedName("szs")
    	public Zones zones;
    	
    	/**
    	 * Returns the description, so anything that shows a Tariff as text shows desc, and null
    	 * when desc is missing.
    	 */
    	@Override
        public String toString() {
    		return desc;
    	}
    	
    }
    
}
