package com.ralrerex.digiduka.model.object_class;

import java.io.Serializable;

/**
 * One day of the week's sales: date "yyyy-MM-ddTHH:mm..." and total, which may hold "," separators.
 */
public class DailyTransaction implements Serializable {

    private String date;
    private String total;

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }
}
