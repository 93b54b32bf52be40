package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user's verification state. UserReferral stores it as a foreign key (its id), User as a
 * serialized whole.
 */
@DatabaseTable(tableName = "kyc")
public class KycClass implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private boolean identity_verification;
    @DatabaseField
    private boolean address_verification;
    @DatabaseField
    private boolean business_verification;

    public boolean isIdentity_verification() {
        return identity_verification;
    }

    public boolean isAddress_verification() {
        return address_verification;
    }

    public boolean isBusiness_verification() {
        return business_verification;
    }
}
