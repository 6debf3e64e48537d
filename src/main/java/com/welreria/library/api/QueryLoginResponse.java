/*
 * Login reply: user data inherited from UserInfo, plus a result code, the new session id and the
 * cities the user can choose from. The "@id" and "#text" keys take each city's id attribute and
 * its text.
 */
package com.welreria.library.api;

import com.google.gson.annotations.SerializedName;
import com.welreria.library.model.UserInfo;

import java.util.List;

public class QueryLoginResponse extends UserInfo {

    @SerializedName("r")
    public int result;
    
    @SerializedName("SessionID")
    public String sessionId;
    
    @SerializedName("cities")
    public Cities cities;
    
    public class City{
    	@SerializedName("@id")
    	private int id;
    	@SerializedName("#text")
    	private String name;
    	
    	public int getId(){
    		return this.id;
    	}
    	
    	public String getName(){
    		return this.name;
    	}
    }
    
    public class Cities {
    	@SerializedName("city")
    	private List<City> cities;
    	public List<City> getCities(){
    		return cities;
    	}
    }
    
    /**
     * Returns null when the reply has no cities element, and the inner list can also be null.
     */
    public Cities getCities(){
    	return this.cities;
    }


}
