/*
 * Describes one purchasable service as a row of the ORMLite table "services", keyed by an integer
 * id that the caller assigns. The object is also Serializable, so it can be passed whole between
 * components. The private annotated fields are the stored columns. The two public voucher fields
 * have no annotation, so they exist only in memory or in Java serialization. A row read back from
 * the database gets them from their initializers as null and false. Apart from those two fields,
 * state is reached through plain getters and setters that do no checks.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ORMLite maps each annotated field below to a column with the same name as the field.
 */
@DatabaseTable(tableName = "services")
public class ServiceClass implements Serializable {

    /**
     * Each defaultValue only becomes the column default in the generated table. It does not
     * initialise the Java field, so an object built in code starts with null strings and false
     * flags until a setter runs.
     */
    @DatabaseField(defaultValue = "")
    private String category;
    @DatabaseField(defaultValue = "")
    private String sub_category;
    @DatabaseField(defaultValue = "")
    private String name;
    @DatabaseField(defaultValue = "")
    private String code_name;
    /**
     * external_account_id and the later external_acc_id are separate columns with separate
     * accessors, so setting one leaves the other unchanged.
     */
    @DatabaseField(defaultValue = "")
    private String external_account_id;

    @DatabaseField(defaultValue = "")
    private boolean is_transfer_provider;
    @DatabaseField(defaultValue = "")
    private boolean is_mobile_money;
    @DatabaseField(defaultValue = "")
    private boolean is_general_service_charge_applied;
    @DatabaseField(defaultValue = "")
    private boolean is_top_up_provider;
    @DatabaseField(defaultValue = "")
    private boolean is_quick_services;
    @DatabaseField(defaultValue = "")
    private boolean float_allowed;
    @DatabaseField(defaultValue = "")
    private String country;
    @DatabaseField(defaultValue = "")
    private String provider;
    @DatabaseField(defaultValue = "")
    private String external_acc_id;
    /**
     * These string columns sit beside the boolean flags is_transfer_provider, is_top_up_provider
     * and is_quick_services, and nothing in this class keeps each pair consistent.
     */
    @DatabaseField(defaultValue = "")
    private String trans_provider;
    @DatabaseField(defaultValue = "")
    private String top_up_provider;
    @DatabaseField(defaultValue = "")
    private String quick_service;

    @DatabaseField(defaultValue = "")
    private String denomination;
    /**
     * id = true rather than generatedId, so the database does not create this key. The caller must
     * set a distinct id before create, and two objects with the same id address the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField(defaultValue = "")
    private String icon_url;

    /**
     * Not annotated, so never written to or read from the table. After a database load it is null
     * until some caller fills it.
     */
    public ArrayList<String> voucher_airtime_provider_denominations = null;
    public boolean provider_supports_voucher_airtime = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * ORMLite builds objects through this no-argument constructor when it reads rows, then sets
     * the fields directly.
     */
    public ServiceClass() {
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public String getExternal_account_id() {
        return external_account_id;
    }

    public void setExternal_account_id(String external_account_id) {
        this.external_account_id = external_account_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode_name() {
        return code_name;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public boolean isIs_transfer_provider() {
        return is_transfer_provider;
    }

    public void setIs_transfer_provider(boolean is_transfer_provider) {
        this.is_transfer_provider = is_transfer_provider;
    }

    public boolean isIs_mobile_money() {
        return is_mobile_money;
    }

    public void setIs_mobile_money(boolean is_mobile_money) {
        this.is_mobile_money = is_mobile_money;
    }

    public boolean isIs_general_service_charge_applied() {
        return is_general_service_charge_applied;
    }

    public void setIs_general_service_charge_applied(boolean is_general_service_charge_applied) {
        this.is_general_service_charge_applied = is_general_service_charge_applied;
    }

    public boolean isIs_top_up_provider() {
        return is_top_up_provider;
    }

    public void setIs_top_up_provider(boolean is_top_up_provider) {
        this.is_top_up_provider = is_top_up_provider;
    }

    public boolean isIs_quick_services() {
        return is_quick_services;
    }

    public void setIs_quick_services(boolean is_quick_services) {
        this.is_quick_services = is_quick_services;
    }

    public boolean isFloat_allowed() {
        return float_allowed;
    }

    public void setFloat_allowed(boolean float_allowed) {
        this.float_allowed = float_allowed;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getExternal_acc_id() {
        return external_acc_id;
    }

    public void setExternal_acc_id(String external_acc_id) {
        this.external_acc_id = external_acc_id;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    /**
     * Reads the icon_url column, so the accessor name differs from the stored field name.
     */
    public String getImage_url() {
        return icon_url;
    }

    public void setImage_url(String image_url) {
        this.icon_url = image_url;
    }

    public String getTrans_provider() {
        return trans_provider;
    }

    public void setTrans_provider(String trans_provider) {
        this.trans_provider = trans_provider;
    }

    public String getTop_up_provider() {
        return top_up_provider;
    }

    public void setTop_up_provider(String top_up_provider) {
        this.top_up_provider = top_up_provider;
    }

    public String getQuick_service() {
        return quick_service;
    }

    public void setQuick_service(String quick_service) {
        this.quick_service = quick_service;
    }
}
