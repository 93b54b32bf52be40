/*
 * Holds one transaction as an ORMLite row with one field per value, each exposed by a plain
 * getter. There is no constructor or setter, so the fields are only set directly. Nothing here
 * computes, converts or checks the values.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row of the transactions list. The server's id is the key, so a cached row keeps the id
 * that transactions/{id} answers to. Amounts are kept as the text the server sends.
 */
@DatabaseTable(tableName = "transactions")
public class Transaction implements Serializable {

    /**
     * With a String primary key, saving a transaction that is already cached under this id
     * addresses the existing row instead of adding a duplicate.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * The numeric service id and the service name are stored side by side, so a row can be
     * displayed without looking up the service.
     */
    @DatabaseField
    private int service_id;
    @DatabaseField
    private String service_name;
    @DatabaseField
    private String status;
    @DatabaseField
    private String cash_flow;
    /**
     * amount, total_charge and user_commission are independent text values. No sum or consistency
     * check between them is made here, so a caller wanting a figure must parse each one.
     */
    @DatabaseField
    private String amount;
    @DatabaseField
    private String total_charge;
    @DatabaseField
    private String user_commission;
    @DatabaseField
    private String currency;
    @DatabaseField
    private String phone_number;
    @DatabaseField
    private String account_number;
    /**
     * Kept as raw text, with no date parsing.
     */
    @DatabaseField
    private String created_at;

    public String getId() {
        return id;
    }

    public int getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getStatus() {
        return status;
    }

    public String getCash_flow() {
        return cash_flow;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotal_charge() {
        return total_charge;
    }

    public String getUser_commission() {
        return user_commission;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getCreated_at() {
        return created_at;
    }
}
