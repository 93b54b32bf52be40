/*
 * Stores the paging of a sign-up list (current page and total pages) together with three totals,
 * as one ORMLite row with a database-assigned id.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The "count" of a sign-up list: its paging plus the activator's totals for the range.
 */
@DatabaseTable(tableName = "registered_user_stat")
public class RegisteredUserStat implements Serializable {

    /**
     * Generated on insert, so each new instance that is saved becomes a separate row.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    Long id;

    /**
     * Both paging ints start at 0 on a new object.
     */
    @DatabaseField
    private int page;
    @DatabaseField
    private int totalPages;
    /**
     * The Java initializers give a new object the same text as the column defaults, so the three
     * totals are never null before data arrives. They are text, so a value such as "0.00" must be
     * parsed before any arithmetic.
     */
    @DatabaseField(defaultValue = "0")
    private String no_of_signups = "0";
    @DatabaseField(defaultValue = "0.00")
    private String total_gtv = "0.00";
    @DatabaseField(defaultValue = "0")
    private String no_of_topups_above_300 = "0";

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getNo_of_signups() {
        return no_of_signups;
    }

    public String getTotal_gtv() {
        return total_gtv;
    }

    public String getNo_of_topups_above_300() {
        return no_of_topups_above_300;
    }
}
