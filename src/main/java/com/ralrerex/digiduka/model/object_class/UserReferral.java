/*
 * Holds referral-programme terms tied to one KYC record, stored in the ORMLite table
 * "user_referral" with a database-generated id. It keeps the user's referral code, the reward
 * amounts for redeemer and referrer with their currency, a minimum transaction amount, a duration,
 * the two messages for the cases where the referrer qualifies or not, and a show flag. State
 * changes only through its setters, which do no checks.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "user_referral")
public class UserReferral implements Serializable {

    @DatabaseField(columnName = "ID", generatedId = true)
    Long id;

    /**
     * Foreign reference stored as the KycClass id column. canBeNull = false makes an insert with a
     * null kyc fail. Because foreignAutoRefresh is not set, a loaded object's kyc carries only its
     * id until refreshed.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private KycClass kyc;


    /**
     * Has no initializer or default, so it is null until set, unlike the other text fields, which
     * start empty.
     */
    @DatabaseField
    private String referral_code;
    @DatabaseField
    private String referrer_qualifies_message = "";
    @DatabaseField
    private double redeemer_amount = 0;
    @DatabaseField
    private double referrer_amount = 0;
    @DatabaseField()
    private String currency = "";
    @DatabaseField
    private int duration = 0;
    @DatabaseField
    private double minimum_transaction_amount = 0;
    /**
     * Defaults to false, so a newly built object is not marked to show until setShow(true).
     */
    @DatabaseField
    private boolean show = false;
    @DatabaseField
    private String referrer_does_not_qualify_message = "";

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }
    public String getReferrer_qualifies_message() {
        return referrer_qualifies_message;
    }

    public void setReferrer_qualifies_message(String referrer_qualifies_message) {
        this.referrer_qualifies_message = referrer_qualifies_message;
    }

    public double getRedeemer_amount() {
        return redeemer_amount;
    }

    public void setRedeemer_amount(double redeemer_amount) {
        this.redeemer_amount = redeemer_amount;
    }

    public double getReferrer_amount() {
        return referrer_amount;
    }

    public void setReferrer_amount(double referrer_amount) {
        this.referrer_amount = referrer_amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getMinimum_transaction_amount() {
        return minimum_transaction_amount;
    }

    public void setMinimum_transaction_amount(double minimum_transaction_amount) {
        this.minimum_transaction_amount = minimum_transaction_amount;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getReferrer_does_not_qualify_message() {
        return referrer_does_not_qualify_message;
    }

    public void setReferrer_does_not_qualify_message(String referrer_does_not_qualify_message) {
        this.referrer_does_not_qualify_message = referrer_does_not_qualify_message;
    }

    public KycClass getKyc() {
        return kyc;
    }

    public void setKyc(KycClass kyc) {
        this.kyc = kyc;
    }
}
