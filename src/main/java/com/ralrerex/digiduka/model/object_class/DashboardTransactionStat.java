/*
 * Stores one set of dashboard figures as a single ORMLite row with a database-assigned id. The
 * amounts and counts are text columns with declared defaults, and the week's daily totals all sit
 * together in one column.
 */
package com.ralrerex.digiduka.model.object_class;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dashboard figures. week_sales is kept whole in one serialized column and starts empty, so a new
 * object draws an empty chart.
 */
@DatabaseTable(tableName = "dashboard_transaction_stat")
public class DashboardTransactionStat implements Serializable {

    /**
     * The database assigns this value on insert, so it is null on a new object, and each save of a
     * new object adds another row.
     */
    @DatabaseField(columnName = "ID", generatedId = true)
    Long id;

    /**
     * The whole list is written as Java-serialized bytes. DailyTransaction must stay Serializable,
     * and changing its fields can make rows that are already stored fail to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<DailyTransaction> week_sales = new ArrayList<>();

    /**
     * The column defaults are text: "0.00" for money and "0" for the bill count.
     */
    @DatabaseField(defaultValue = "0.00")
    private String today_sales;

    @DatabaseField(defaultValue = "")
    private String currency;

    @DatabaseField(defaultValue = "0")
    private String number_of_bills_processed_today;

    public ArrayList<DailyTransaction> getWeek_sales() {
        return week_sales;
    }

    public String getToday_sales() {
        return today_sales;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNumber_of_bills_processed_today() {
        return number_of_bills_processed_today;
    }
}
