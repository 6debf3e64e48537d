/*
 * Creates and upgrades the SQLite file "operations.db" through ORMLite and hands out a single
 * OperationDAO per helper instance. getHelper takes the helper from ORMLite's OpenHelperManager
 * instead of constructing one directly.
 */
package com.welreria.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the local database, which holds the operations table.
 */
public class OpenDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "operations.db";
    private static final int DATABASE_VERSION = 1;

    private OperationDAO operationDAO;

    public OpenDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static OpenDatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, OpenDatabaseHelper.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Operation.class);
        } catch (SQLException e) {
            // SQLException is checked and this override cannot declare it, so it is rethrown
            // unchecked and table creation fails loudly.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Any version change drops the operations table and recreates it, so stored rows are lost
        // on upgrade; the true argument makes the drop ignore errors, such as the table being
        // absent.
        try {
            TableUtils.dropTable(connectionSource, Operation.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public OperationDAO getOperationDAO() throws SQLException {
        // Built on first use and then reused for the life of this helper.
        if (operationDAO == null) {
            operationDAO = new OperationDAO(getConnectionSource(), Operation.class);
        }
        return operationDAO;
    }
}
