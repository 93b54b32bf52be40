/*
 * Opens the app's SQLite database through OrmLite and creates one table per model class on first
 * open. On a version change it drops and recreates every table, so all local data is discarded. It
 * keeps one RuntimeExceptionDao per model, built when the helper is constructed and handed out by
 * getters that rebuild a DAO only when its field is null. RuntimeExceptionDao turns SQLException
 * into unchecked exceptions for callers. resetDatabase reuses the upgrade path to wipe everything,
 * while emptyTable deletes the rows of a single table and keeps its schema.
 */
package com.ralrerex.digiduka.utility.local_dynamic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.model.object_class.DashboardTransactionStat;
import com.ralrerex.digiduka.model.object_class.NotifyClass;
import com.ralrerex.digiduka.model.object_class.RegisteredUser;
import com.ralrerex.digiduka.model.object_class.RegisteredUserStat;
import com.ralrerex.digiduka.model.object_class.ServiceClass;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.ralrerex.digiduka.model.object_class.TransactionRequestClass;
import com.ralrerex.digiduka.model.object_class.TransactionStat;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.model.object_class.UserReferral;
import com.ralrerex.digiduka.model.object_class.Wallet;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Field initialisers run after the super constructor, so the connection source already exists
     * when these DAOs are requested; each of the eleven DAOs is therefore created eagerly,
     * matching the tables built in onCreate.
     */
    private RuntimeExceptionDao<User, Integer> userRuntimeDao = getRuntimeExceptionDao(User.class);
    private RuntimeExceptionDao<Wallet, Integer> walletsRuntimeDao = getRuntimeExceptionDao(Wallet.class);
    private RuntimeExceptionDao<TransactionStat, Integer> transactionStatRuntimeDao = getRuntimeExceptionDao(TransactionStat.class);
    private RuntimeExceptionDao<DashboardTransactionStat, Integer> dashboardTransactionStatRuntimeDao = getRuntimeExceptionDao(DashboardTransactionStat.class);
    private RuntimeExceptionDao<Transaction, Integer> transactionRuntimeDao = getRuntimeExceptionDao(Transaction.class);
    private RuntimeExceptionDao<ServiceClass, Integer> serviceClassRuntimeDao = getRuntimeExceptionDao(ServiceClass.class);
    private RuntimeExceptionDao<NotifyClass, Integer> notifyClassRuntimeDao = getRuntimeExceptionDao(NotifyClass.class);
    private RuntimeExceptionDao<TransactionRequestClass, Integer> transactionRequestDao = getRuntimeExceptionDao(TransactionRequestClass.class);
    private RuntimeExceptionDao<UserReferral, Integer> referralsDao = getRuntimeExceptionDao(UserReferral.class);
    private RuntimeExceptionDao<RegisteredUser, Integer> registeredUserDao = getRuntimeExceptionDao(RegisteredUser.class);
    private RuntimeExceptionDao<RegisteredUserStat, Integer> registeredUserStatDao = getRuntimeExceptionDao(RegisteredUserStat.class);

    public DatabaseHelper(Context context) {
        // The name and version come from AppConstants. Raising DATABASE_VERSION makes the next
        // open call onUpgrade, which erases all local tables. The null argument selects the
        // default cursor factory.
        super(context, AppConstants.DATABASE_NAME, null, AppConstants.DATABASE_VERSION);
    }

    //Create tables
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {
            if (AppConstants.DEBUG_APP) {
                Log.e(DatabaseHelper.class.getName(), "onCreate");
            }

            // Creates the eleven tables in sequence. Any SQLException is rethrown unchecked, so a
            // failed creation propagates to whatever opened the database.
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Wallet.class);
            TableUtils.createTable(connectionSource, TransactionStat.class);
            TableUtils.createTable(connectionSource, DashboardTransactionStat.class);
            TableUtils.createTable(connectionSource, Transaction.class);
            TableUtils.createTable(connectionSource, ServiceClass.class);
            TableUtils.createTable(connectionSource, NotifyClass.class);
            TableUtils.createTable(connectionSource, TransactionRequestClass.class);
            TableUtils.createTable(connectionSource, UserReferral.class);
            TableUtils.createTable(connectionSource, RegisteredUser.class);
            TableUtils.createTable(connectionSource, RegisteredUserStat.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // Update tables
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            if (AppConstants.DEBUG_APP) {
                Log.e(DatabaseHelper.class.getName(), "onCreate");
            }

            // The true flag ignores errors, so a table that does not exist yet, for example one
            // for a model added in the new version, does not stop the rest of the drops.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, Wallet.class, true);
            TableUtils.dropTable(connectionSource, TransactionStat.class, true);
            TableUtils.dropTable(connectionSource, DashboardTransactionStat.class, true);
            TableUtils.dropTable(connectionSource, Transaction.class, true);
            TableUtils.dropTable(connectionSource, ServiceClass.class, true);
            TableUtils.dropTable(connectionSource, NotifyClass.class, true);
            TableUtils.dropTable(connectionSource, TransactionRequestClass.class, true);
            TableUtils.dropTable(connectionSource, UserReferral.class, true);
            TableUtils.dropTable(connectionSource, RegisteredUser.class, true);
            TableUtils.dropTable(connectionSource, RegisteredUserStat.class, true);

            // Rebuilds the schema from scratch. oldVersion and newVersion are never read, so every
            // upgrade is a full wipe rather than a migration.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    // Handlers(create, read, update, deleted) to each individual table
    public RuntimeExceptionDao<User, Integer> getUserRuntimeDao() {
        // Rebuilds the DAO lazily when the field is null. After construction this only happens
        // here once close() has cleared the field; the other getters follow the same pattern.
        if (userRuntimeDao == null) {
            userRuntimeDao = getRuntimeExceptionDao(User.class);
        }
        return userRuntimeDao;
    }


    public RuntimeExceptionDao<Wallet, Integer> getWalletRuntimeDao() {

        if (walletsRuntimeDao == null) {
            walletsRuntimeDao = getRuntimeExceptionDao(Wallet.class);
        }
        return walletsRuntimeDao;
    }

    public RuntimeExceptionDao<Transaction, Integer> getTransactionRuntimeDao() {

        if (transactionRuntimeDao == null) {
            transactionRuntimeDao = getRuntimeExceptionDao(Transaction.class);
        }
        return transactionRuntimeDao;
    }

    public RuntimeExceptionDao<TransactionStat, Integer> getTransactionStatRuntimeDao() {

        if (transactionStatRuntimeDao == null) {
            transactionStatRuntimeDao = getRuntimeExceptionDao(TransactionStat.class);
        }
        return transactionStatRuntimeDao;
    }

    public RuntimeExceptionDao<DashboardTransactionStat, Integer> getDashboardTransactionStatRuntimeDao() {

        if (dashboardTransactionStatRuntimeDao == null) {
            dashboardTransactionStatRuntimeDao = getRuntimeExceptionDao(DashboardTransactionStat.class);
        }
        return dashboardTransactionStatRuntimeDao;
    }

    public RuntimeExceptionDao<ServiceClass, Integer> getServiceClassRuntimeDao() {

        if (serviceClassRuntimeDao == null) {
            serviceClassRuntimeDao = getRuntimeExceptionDao(ServiceClass.class);
        }
        return serviceClassRuntimeDao;
    }

    public RuntimeExceptionDao<NotifyClass, Integer> getNotifyClassRuntimeDao() {

        if (notifyClassRuntimeDao == null) {
            notifyClassRuntimeDao = getRuntimeExceptionDao(NotifyClass.class);
        }
        return notifyClassRuntimeDao;
    }

    public RuntimeExceptionDao<TransactionRequestClass, Integer> getTransactionRequestClassRuntimeDao() {
        if (transactionRequestDao == null) {
            transactionRequestDao = getRuntimeExceptionDao(TransactionRequestClass.class);
        }

        return transactionRequestDao;
    }

    public RuntimeExceptionDao<UserReferral, Integer> getUserReferralRuntimeDao() {
        if (referralsDao == null) {
            referralsDao = getRuntimeExceptionDao(UserReferral.class);
        }

        return referralsDao;
    }

    public RuntimeExceptionDao<RegisteredUser, Integer> getRegisteredUserRuntimeDao() {
        if (registeredUserDao == null) {
            registeredUserDao = getRuntimeExceptionDao(RegisteredUser.class);
        }

        return registeredUserDao;
    }

    public RuntimeExceptionDao<RegisteredUserStat, Integer> getRegisteredUserStatRuntimeDao() {
        if (registeredUserStatDao == null) {
            registeredUserStatDao = getRuntimeExceptionDao(RegisteredUserStat.class);
        }

        return registeredUserStatDao;
    }

    // Close the database connection
    @Override
    public void close() {
        // Only userRuntimeDao is cleared. After a close, getUserRuntimeDao fetches a new DAO while
        // the other getters keep returning the DAOs cached earlier.
        super.close();
        userRuntimeDao = null;
    }

    public void resetDatabase() {
        // getWritableDatabase opens the database if needed, and onUpgrade then drops and recreates
        // every table. For a version N this passes N and N+1, but onUpgrade ignores both numbers,
        // so the call simply resets the schema and empties all data.
        onUpgrade(getWritableDatabase(), getConnectionSource(), AppConstants.DATABASE_VERSION, AppConstants.DATABASE_VERSION + 1);
    }

    public <T> void emptyTable(Class<T> databaseClass) {
        try {
            // Deletes every row through the inherited connectionSource and keeps the table
            // definition. Failures are only printed, not thrown, so callers cannot tell whether
            // the table was cleared.
            TableUtils.clearTable(connectionSource, databaseClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
