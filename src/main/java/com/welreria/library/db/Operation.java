package com.welreria.library.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "operations")
public class Operation {
    public static final int TYPE_PARKING = 1;
    public static final int TYPE_TICKET = 2;
    public static final int TYPE_UNPARKING = 3;
    public static final int TYPE_RECHARGE = 4;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int type;

    /**
     * No-argument constructor that ORMLite uses to build instances when reading rows.
     */
    private Operation() {
        // empty
    }

    public Operation(int type) {
        this.type = type;
    }
}
