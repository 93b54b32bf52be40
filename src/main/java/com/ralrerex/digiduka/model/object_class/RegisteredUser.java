/*
 * Maps one signed-up user to an ORMLite row keyed by the given id. It holds the names, business
 * name, phone number and sign-up time as text, read through getters only.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user who signed up through this activator.
 */
@DatabaseTable(tableName = "registered_user")
public class RegisteredUser implements Serializable {

    /**
     * Because the id comes with the data, saving the same user again targets the same row instead
     * of adding one.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String first_name;
    @DatabaseField
    private String last_name;
    @DatabaseField
    private String business_name;
    @DatabaseField
    private String phone_number;
    /**
     * Kept as the raw text it arrives in; any formatting is left to callers.
     */
    @DatabaseField
    private String created_at;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getCreated_at() {
        return created_at;
    }
}
