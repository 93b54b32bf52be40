/*
 * Holds one set of dashboard transaction totals as a row of the ORMLite table "transaction_stat".
 * Every figure, including the count of services sold, is a String whose column default is "0.00".
 * Callers must parse the figures before doing arithmetic and format them when setting. The row id
 * is generated by the database and has no accessor here.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "transaction_stat")
public class TransactionStat implements Serializable {

    /**
     * generatedId means ORMLite fills this on create. It stays null on an object that has not been
     * saved.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    Long id;

    @DatabaseField(defaultValue = "0.00")
    private String today_sales;

    @DatabaseField(defaultValue = "0.00")
    private String amount_sent;

    @DatabaseField(defaultValue = "0.00")
    private String amount_received;

    @DatabaseField(defaultValue = "0.00")
    private String commissions_earned;

    @DatabaseField(defaultValue = "0.00")
    private String total_sales;

    /**
     * Stored as text with the same "0.00" default as the money columns, even though it is a count.
     */
    @DatabaseField(defaultValue = "0.00")
    private String number_of_services_sold;

    @DatabaseField(defaultValue = "0.00")
    private String wallet_load;



    public String getToday_sales() {
        return today_sales;
    }

    public void setToday_sales(String today_sales) {
        this.today_sales = today_sales;
    }

    public String getAmount_sent() {
        return amount_sent;
    }

    public void setAmount_sent(String amount_sent) {
        this.amount_sent = amount_sent;
    }

    public String getAmount_received() {
        return amount_received;
    }

    public void setAmount_received(String amount_received) {
        this.amount_received = amount_received;
    }

    public String getCommissions_earned() {
        return commissions_earned;
    }

    public void setCommissions_earned(String commissions_earned) {
        this.commissions_earned = commissions_earned;
    }

    public String getTotal_sales() {
        return total_sales;
    }

    public void setTotal_sales(String total_sales) {
        this.total_sales = total_sales;
    }

    public String getNumber_of_services_sold() {
        return number_of_services_sold;
    }

    public void setNumber_of_services_sold(String number_of_services_sold) {
        this.number_of_services_sold = number_of_services_sold;
    }

    public String getWallet_load() {
        return wallet_load;
    }

    public void setWallet_load(String wallet_load) {
        this.wallet_load = wallet_load;
    }
}
