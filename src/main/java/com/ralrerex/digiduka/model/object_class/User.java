/*
 * Maps the signed-in user to one ORMLite row keyed by the given id. The row holds the token, the
 * profile text fields, and two nested objects, Role and KycClass, each written as Java-serialized
 * bytes. Both nested classes must therefore remain Serializable. The getters hand back stored
 * values without any change.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The signed-in user as the server returns it. role and kyc are objects, kept whole in
 * serialized columns.
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {

    /**
     * The role's id ("1" personal, "2" business, "4"/"8" activator) is stored as a String
     * preference.
     */
    public static class Role implements Serializable {
        /**
         * The role id is text, so checks against it need string equality, such as "8".equals(id),
         * not a numeric comparison.
         */
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Supplied rather than generated, so saving the same user again targets the same row.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * Stored in the same row as the profile, so deleting the row also removes the token.
     */
    @DatabaseField
    private String token;
    /**
     * Changing the fields of Role can make rows that are already stored fail to deserialize.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Role role;
    @DatabaseField
    private String first_name;
    @DatabaseField
    private String last_name;
    @DatabaseField
    private String phone_number;
    @DatabaseField
    private String email;
    @DatabaseField
    private String business_name;
    @DatabaseField
    private String address;
    @DatabaseField
    private String description;
    /**
     * Both country fields start as empty strings rather than null on a new object.
     */
    @DatabaseField
    private String service_country = "";
    @DatabaseField
    private String signup_country = "";
    @DatabaseField
    private String till_number;
    /**
     * This is a separate serialized copy of the verification state. Updating the kyc table alone
     * does not change what getKyc returns for this row.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private KycClass kyc;

    public String getToken() {
        return token;
    }

    public Role getRole() {
        return role;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getService_country() {
        return service_country;
    }

    public String getSignup_country() {
        return signup_country;
    }

    public String getTill_number() {
        return till_number;
    }

    /**
     * Returns null when no verification state was ever set.
     */
    public KycClass getKyc() {
        return kyc;
    }
}
