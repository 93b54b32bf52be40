/*
 * Plain in-memory holder for one KYC upload record, read and written through its public fields.
 * Strings default to empty, except description, provider and job_id, which start as null.
 */
package com.ralrerex.digiduka.model.object_class;

public class SmileKycUpload {

    public int id = 0;
    public String user_id = "";
    public String description = null;
    public String provider = null;
    public String job_id = null;
    public boolean is_system_action = false;
    public String organization_id = "";
    public String id_type = "";
    public String type = "";
    public String rejection_reason = "";
    public String status = "";
    public String note = "";

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }
}
