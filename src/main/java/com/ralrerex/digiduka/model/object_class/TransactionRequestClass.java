/*
 * Stores one pending payment request as a row of the ORMLite table "transaction_request", keyed by
 * a string transaction_id. The two constructors fill different subsets of fields, and neither sets
 * the key. A caller must therefore call setTransaction_id before persisting, or ORMLite has no id
 * to insert. In Java, status starts as "pending" until setStatus changes it.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "transaction_request")
public class TransactionRequestClass implements Serializable {


    @DatabaseField(defaultValue = "0.0")
    private String status = "pending";
    @DatabaseField(defaultValue = "-1")
    private int service_id;
    @DatabaseField(defaultValue = "")
    private String paymentType;
    /**
     * Primary key that the caller supplies (id = true, not generated). Saving a second request
     * with the same id targets the existing row.
     */
    @DatabaseField(id = true)
    private String transaction_id;
    @DatabaseField(defaultValue = "")
    private String phone_number;
    @DatabaseField(defaultValue = "")
    private String phone_code;
    @DatabaseField(defaultValue = "0.0")
    private double amount;
    @DatabaseField(defaultValue = "")
    private String account_number;
    @DatabaseField(defaultValue = "")
    private String paymentView;
    public TransactionRequestClass() {
    }

    /**
     * Phone-based form: fills the phone number and code, and leaves account_number and paymentView
     * null.
     */
    public TransactionRequestClass(int service_id, String paymentType, String phone_number, String phone_code, double amount) {
        this.service_id = service_id;
        this.paymentType = paymentType;
        this.phone_number = phone_number;
        this.phone_code=phone_code;
        this.amount = amount;
    }
    /**
     * Account-based form: takes an account number and paymentView but no phone code parameter.
     * phone_code therefore keeps its current value, null on a new object, until setPhone_code is
     * called.
     */
    public TransactionRequestClass(int service_id, String paymentType, String account_number, String phone_number, double amount, String paymentView) {
        this.service_id = service_id;
        this.paymentType = paymentType;
        this.account_number = account_number;
        this.phone_number = phone_number;
        this.phone_code = phone_code;
        this.amount = amount;
        this.paymentView = paymentView;
    }



    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getPaymentView() {
        return paymentView;
    }

    public void setPaymentView(String paymentView) {
        this.paymentView = paymentView;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
