/*
 * Keeps the wallet balance, commission and currency as one ORMLite row with a database-assigned
 * id, each value read through a getter.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Balance and commission are text with one ".", e.g. "1250.00".
 */
@DatabaseTable(tableName = "wallet")
public class Wallet implements Serializable {

    /**
     * Generated on insert, so each new instance that is saved adds a row.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    Long id;

    /**
     * The values are text, so they must be parsed before comparing or adding. Compared as strings,
     * "900.00" sorts after "1250.00".
     */
    @DatabaseField(defaultValue = "0.00")
    private String balance;

    @DatabaseField(defaultValue = "0.00")
    private String commission;

    @DatabaseField(defaultValue = "")
    private String currency;

    public String getBalance() {
        return balance;
    }

    public String getCommission() {
        return commission;
    }

    public String getCurrency() {
        return currency;
    }
}
