/*
 * Carries a fine number, fine type and license as strings plus an int amount. The Serializable
 * value object is fixed at construction and read through getters, while the receipt extra keeps
 * its amount as a string.
 */
package com.welreria.library.api;

import java.io.Serializable;

public class TicketSummaryExtra implements Serializable {
    
    private String fineNumber;
    private String fineType;
    private String license;
    private int amount;
    
    public TicketSummaryExtra(String fineNumber, String fineType, String license, int amount){
        this.fineNumber = fineNumber;
        this.fineType = fineType;
        this.license = license;
        this.amount = amount;
    }

    public String getFineNumber() {
        return fineNumber;
    }

    public String getFineType() {
        return fineType;
    }

    public String getLicense() {
        return license;
    }

    public int getAmount() {
        return amount;
    }

}
