package com.ralrerex.digiduka.model.object_class;

/**
 * One tile of the activator summary: a figure and what it counts.
 */
public class UserStat {

    private String amt;
    private String desc;

    public UserStat(String amt, String desc) {
        this.amt = amt;
        this.desc = desc;
    }

    public String getAmt() {
        return amt;
    }

    public String getDesc() {
        return desc;
    }
}
