package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Table synchronizer interface.
 */
public interface Syncer
{
    /**
     * Does the specified table need to be synced before this table?
     *
     * @param tblName table name
     *
     * @return <tt>true</tt> if this table should be synced
     */
    boolean needTable(String tblName);

    /**
     * Returns the table's synced data; TableEntry treats null as not yet synced and lets the
     * manager retry.
     */
    Object sync(Statement masterStmt, Statement localStmt,
                TableManager tblMgr, boolean verbose, boolean extraVerbose,
                boolean testOnly, boolean masterOnly, boolean fullSync)
        throws SQLException;
}
