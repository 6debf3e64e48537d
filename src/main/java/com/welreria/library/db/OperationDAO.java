/*
 * ORMLite DAO for Operation rows keyed by their Integer id. getAllOperations returns every row
 * through queryForAll and passes any SQLException on to the caller.
 */
package com.welreria.library.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class OperationDAO extends BaseDaoImpl<Operation, Integer> {
    protected OperationDAO(ConnectionSource connectionSource, Class<Operation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Operation> getAllOperations() throws SQLException {
        return queryForAll();
    }

}
