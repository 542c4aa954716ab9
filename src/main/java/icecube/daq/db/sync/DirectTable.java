package icecube.daq.db.sync;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Synchronizer for a table with its own sync class (the table name mapped
 * by <tt>SyncNameMapper</tt>), whose static <tt>needTable</tt> and
 * <tt>sync</tt> methods are called.
 */
class DirectTable
    implements Syncer
{
    private static final Class BOOL = Boolean.TYPE;

    /** Static <tt>needTable(String)</tt> method. */
    private Method needMethod;
    /** Static <tt>sync</tt> method. */
    private Method syncMethod;

    /**
     * Find the sync class for a table.
     *
     * @param tblName table name
     *
     * @throws ClassNotFoundException if there is no sync class
     * @throws NoSuchMethodException if the class has no usable methods
     */
    DirectTable(String tblName)
        throws ClassNotFoundException, NoSuchMethodException
    {
        Class cls = Class.forName(getClass().getPackage().getName() + "." +
                                  SyncNameMapper.map(tblName));

        needMethod = cls.getMethod("needTable", new Class[] { String.class });

        final Class[][] argLists = new Class[][] {
            { Statement.class, Statement.class, TableManager.class,
              BOOL, BOOL, BOOL, BOOL, BOOL },
            { Statement.class, Statement.class, TableManager.class,
              BOOL, BOOL, BOOL, BOOL },
            { Statement.class, Statement.class, BOOL, BOOL, BOOL, BOOL },
        };

        for (int i = 0; syncMethod == null && i < argLists.length; i++) {
            try {
                syncMethod = cls.getMethod("sync", argLists[i]);
            } catch (NoSuchMethodException nsme) {
                if (i == argLists.length - 1) {
                    throw nsme;
                }
            }
        }
    }

    /**
     * Does the specified table need to be synced before this table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this table should be synced
     */
    public boolean needTable(String tblName)
    {
        try {
            return ((Boolean) needMethod.invoke(null,
                                                new Object[] { tblName })).
                booleanValue();
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Synchronize the table.  A checked exception from the sync class
     * is returned as an SQLException so the table is tried again later.
     *
     * @return synchronized data, or <tt>null</tt> if not synchronized
     *
     * @throws SQLException if there is a problem
     */
    public Object sync(Statement masterStmt, Statement localStmt,
                       TableManager tblMgr, boolean verbose,
                       boolean extraVerbose, boolean testOnly,
                       boolean masterOnly, boolean fullSync)
        throws SQLException
    {
        final Boolean v = Boolean.valueOf(verbose);
        final Boolean vv = Boolean.valueOf(extraVerbose);
        final Boolean t = Boolean.valueOf(testOnly);
        final Boolean m = Boolean.valueOf(masterOnly);

        Object[] args;
        switch (syncMethod.getParameterTypes().length) {
        case 8:
            // the sync classes take fullSync before masterOnly
            args = new Object[] { masterStmt, localStmt, tblMgr, v, vv, t,
                                  Boolean.valueOf(fullSync), m };
            break;
        case 7:
            args = new Object[] { masterStmt, localStmt, tblMgr, v, vv, t, m };
            break;
        default:
            args = new Object[] { masterStmt, localStmt, v, vv, t, m };
            break;
        }

        try {
            return syncMethod.invoke(null, args);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof SQLException) {
                throw (SQLException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new SQLException(cause.toString());
        } catch (IllegalAccessException iae) {
            throw new SQLException(iae.toString());
        }
    }
}
