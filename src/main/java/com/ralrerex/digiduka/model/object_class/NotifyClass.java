/*
 * Maps one notification to an ORMLite row keyed by the id it arrives with. It carries the service
 * id, transaction id, HTML message and creation time, all read through getters.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A notification: an HTML message about a transaction of one service.
 */
@DatabaseTable(tableName = "notifications")
public class NotifyClass implements Serializable {

    /**
     * The id is supplied, not generated, so two notifications with the same id refer to a single
     * row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int service_id;
    @DatabaseField
    private String message;
    @DatabaseField
    private String transaction_id;
    /**
     * The creation time is kept as raw text; no parsing happens here.
     */
    @DatabaseField
    private String created_at;

    public int getService_id() {
        return service_id;
    }

    public String getMessage() {
        return message;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getCreated_at() {
        return created_at;
    }
}
