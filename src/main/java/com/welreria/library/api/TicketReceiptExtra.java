/*
 * Carries a ticket receipt's id, fine number, city description, amount and date as strings. Being
 * Serializable, the object can be put whole into an Android Intent extra or Bundle. Values are set
 * once in the constructor and only read back through getters, with no checks, so nulls pass
 * straight through.
 */
package com.welreria.library.api;

import java.io.Serializable;

public class TicketReceiptExtra implements Serializable{
    
    private String id;
    private String fineNumber;
    private String cityDescription;
    private String amount;
    private String date;
    
    public TicketReceiptExtra(String id, String fineNumber, String cityDescription, String amount, String date){
        this.id = id;
        this.fineNumber = fineNumber;
        this.cityDescription = cityDescription;
        this.amount = amount;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getFineNumber() {
        return fineNumber;
    }

    public String getCityDescription() {
        return cityDescription;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

}
