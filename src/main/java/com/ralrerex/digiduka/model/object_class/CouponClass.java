/*
 * Carries one redeemed coupon as plain text fields. There is no constructor or setter, so the
 * fields are only ever filled directly on the field.
 */
package com.ralrerex.digiduka.model.object_class;

/**
 * A coupon the user redeemed. message may be null; expire_date is "yyyy-MM-ddTHH:mm...".
 */
public class CouponClass {

    private String code;
    private String currency;
    /**
     * The amount is text, not a number, so a caller must parse it before doing arithmetic or
     * comparing values.
     */
    private String redeemer_amount;
    private String message;
    private String expire_date;

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRedeemer_amount() {
        return redeemer_amount;
    }

    public String getMessage() {
        return message;
    }

    public String getExpire_date() {
        return expire_date;
    }
}
