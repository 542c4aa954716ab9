package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.meta.Database;
import icecube.daq.db.meta.Index;
import icecube.daq.db.meta.Table;
import icecube.daq.db.meta.TableColumn;
import icecube.daq.db.meta.TypeMap;
import icecube.daq.db.sync.FreeformSQL;
import icecube.daq.db.sync.TableManager;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Synchronize domprodtest tables to master database tables.
 */
public final class Sync
{
    /**
     * When true, a ProductName table whose definition differs from the master's is still
     * synchronized rather than skipped.
     */
    private static final boolean PRODUCT_NAME_HACK = true;

    /** <tt>true</tt> if general information should be printed. */
    private boolean verbose;
    /** <tt>true</tt> if all information should be printed. */
    private boolean extraVerbose;
    /** <tt>true</tt> if actions should not be done. */
    private boolean testOnly;
    /** <tt>true</tt> if all child tables should be fully synchronized. */
    private boolean fullSync;

    /**
     * Database info
     */
    class DBInfo
    {
        /** Database Group. */
        private String groupName;
        /** Database server. */
        private BasicDB server;
        /** Database. */
        private Database db;

        /**
         * Get information for the specified server.
         * @param propName database property name
         * @param groupName database group
         *
         * @throws IOException if there was problem getting server information
         * @throws SQLException if there was problem getting database
         */
        DBInfo(Properties props, String propName, String groupName)
            throws IOException, SQLException
        {
            // The properties name the server to reach; the group name only labels output.
            server = new BasicDB(null, props, propName);
            db = new Database(server.getConnection());
            this.groupName = groupName;
        }

        Database getDatabase()
        {
            return db;
        }

        /**
         * Each call makes a new statement, which the caller must close.
         */
        Statement getStatement()
            throws SQLException
        {
            return BasicDB.getStatement(server.getConnection());
        }

        /**
         * Convert database info to string, plus table list.
         *
         * @return string representation
         */
        public String toVerboseString()
        {
            return new StringBuffer().append(groupName).append(": ").
                append(db.toVerboseString()).toString();
        }

        /**
         * Convert database info to string.
         *
         * @return string representation
         */
        public String toString()
        {
            return new StringBuffer().append(groupName).append(" => ").
                append(db).toString();
        }
    }

    /**
     * Construct the synchronizer.
     *
     * @param args command-line arguments
     *
     * @throws IOException if there was problem getting server information
     * @throws SQLException if there was problem getting database
     */
    private Sync(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // Options are parsed first so the flags are set before any database work.
        processArgs(args);

        Properties props = BasicDB.getStandardProperties();

        DBInfo master = new DBInfo(props, "master", "master");
        DBInfo local = new DBInfo(props, "domprodtest", "local");

        // Table lists are printed only when the two databases differ in table count.
        if (verbose &&
            master.getDatabase().getTableCount() !=
            local.getDatabase().getTableCount())
        {
            String str;
            if (extraVerbose) {
                str = master.toVerboseString();
            } else {
                str = master.toString();
            }
            System.err.println(str);

            if (extraVerbose) {
                str = local.toVerboseString();
            } else {
                str = local.toString();
            }
            System.err.println(str);
        }

        // Free-form SQL runs before the tables are compared and synchronized.
        if (!testOnly) {
            runFreeformSQL(master, local);
        }

        // get list of tables which should not be downloaded
        String str = getNoProperty(props, "download");
        HashMap masterOnly = hashTableNames(master.getDatabase(),
                                            local.getDatabase(),
                                            "no_download", str);

        // get list of tables which should not be synced
        str = getNoProperty(props, "sync");
        HashMap noSync = hashTableNames(master.getDatabase(),
                                        local.getDatabase(),
                                        "no_sync", str);

        TableManager tblMgr = compareTables(master.getDatabase(),
                                            local.getDatabase(),
                                            masterOnly, noSync, verbose,
                                            testOnly, PRODUCT_NAME_HACK);

        // Only tables accepted by compareTables are synchronized.
        tblMgr.sync(master.getDatabase().getStatement(),
                    local.getDatabase().getStatement(), verbose, extraVerbose,
                    testOnly, fullSync);
   }

    /**
     * Compare indexes for matching tables.
     *
     * @param lStmt local database statement
     * @param masterName master database name
     * @param masterTbl master database table
     * @param localName local database name
     * @param localTbl local database table
     * @param verbose <tt>true</tt> if information should be printed
     * @param testOnly <tt>true</tt> if commands should not be issued
     *
     * @return <tt>true</tt> if all indexes match
     */
    private static boolean compareIndexes(Statement lStmt,
                                          String masterName, Table masterTbl,
                                          String localName, Table localTbl,
                                          boolean verbose, boolean testOnly)
    {
        boolean allMatch = true;

        // Both iterators must yield indexes sorted by table name and then by index name. The loop
        // is a merge walk, so unsorted input would report matching indexes as both missing and
        // extra.
        Iterator mIter = masterTbl.indexes();
        Iterator lIter = localTbl.indexes();

        Index mIdx = null;
        Index lIdx = null;

        // The loop runs while either side has a pending index or more to read. Each pass consumes
        // one index from one side, or one from each side when the names match.
        while (mIdx != null || mIter.hasNext() || lIdx != null ||
               lIter.hasNext())
        {
            if (mIdx == null && mIter.hasNext()) {
                mIdx = (Index) mIter.next();
            }
            if (lIdx == null && lIter.hasNext()) {
                lIdx = (Index) lIter.next();
            }

            // figure out how to advance the index iterators
            int cmp;
            if (mIdx == null) {
                if (lIdx == null) {
                    cmp = 0;
                } else {
                    cmp = 1;
                }
            } else if (lIdx == null) {
                cmp = -1;
            } else {
                cmp = mIdx.getTableName().compareTo(lIdx.getTableName());
                if (cmp == 0) {
                    cmp = mIdx.getName().compareTo(lIdx.getName());
                }
            }

            // An index found only on the master is created locally but does not clear allMatch.
            // Only extra or differing local indexes make the result false.
            if (cmp < 0) {
                // if missing, create this index
                if (testOnly) {
                    if (verbose) {
                        System.err.println("== Missing index \"" +
                                           mIdx.getName() + "\" on " +
                                           mIdx.getTableName());
                        System.err.println(mIdx);
                    }
                } else {
                    if (verbose) {
                        System.err.println("** Create index \"" +
                                           mIdx.getName() + "\" on " +
                                           mIdx.getTableName());
                    }

                    String cmd = mIdx.getCreateSQL();
                    try {
                        lStmt.executeUpdate(cmd);
                    } catch (SQLException se) {
                        System.err.println("Couldn't create index \"" +
                                           mIdx.getName() + "\" on " +
                                           mIdx.getTableName());
                        System.err.println("  [" + cmd + "]");
                        se.printStackTrace();
                    }
                }
                mIdx = null;
            } else if (cmp > 0) {
                // if extra index exists, record the difference and move on
                if (verbose) {
                    System.err.println("== Extra index \"" +
                                       lIdx.getName() + "\" on " +
                                       lIdx.getTableName());
                    System.err.println(lIdx);
                }
                allMatch = false;
                lIdx = null;
            } else if (mIdx.compareTo(lIdx) != 0) {
                // index names match, but they don't match exactly
                if (verbose) {
                    System.err.println("== " + masterName + "." +
                                       masterTbl.getName() + " index \"" +
                                       mIdx.getName() +
                                       "\" does not match " +
                                       localName + "." + localTbl.getName() +
                                       " index \"" + lIdx.getName() + "\"");
                    System.err.println("== " + masterName + "." +
                                       mIdx.getTableName() + " index " +
                                       mIdx.getName());
                    System.err.println(mIdx);
                    System.err.println("== " + localName + "." +
                                       lIdx.getTableName() + " index " +
                                       lIdx.getName());
                    System.err.println(lIdx);
                }
                // A differing index is only reported; the local index is left as it is.
                allMatch = false;
                mIdx = null;
                lIdx = null;
            } else {
                // index names match, and all fields match
                mIdx = null;
                lIdx = null;
            }
        }

        return allMatch;
    }

    /**
     * Compare table list to local tables.
     *
     * @param masterDB master database
     * @param localDB local database
     * @param masterOnly master tables which should not be downloaded
     * @param noSync master tables which should not be synchronized
     * @param verbose <tt>true</tt> if information should be printed
     * @param testOnly <tt>true</tt> if commands should not be issued
     * @param productNameHack <tt>true</tt> if mismatched ProductName tables
     *                        should still be synchronized
     *
     * @return manager for the existing master tables
     *
     * @exception SQLException if there is a problem with the database
     */
    private static TableManager compareTables(Database masterDB,
                                              Database localDB,
                                              HashMap masterOnly,
                                              HashMap noSync,
                                              boolean verbose, boolean testOnly,
                                              boolean productNameHack)
        throws SQLException
    {
        ArrayList valid = new ArrayList();

        String masterName = masterDB.getName();
        String localName = localDB.getName();
        // When both databases share a name, the prefixes keep the two sides apart in messages,
        // e.g. "master foo" against "local foo".
        if (masterName.equals(localName)) {
            masterName = "master " + masterName;
            localName = "local " + localName;
        }

        // Like compareIndexes, this is a merge walk and needs both table lists sorted by name.
        Iterator mIter = masterDB.tables();
        Iterator lIter = localDB.tables();

        Statement lStmt = localDB.getStatement();

        Table mTbl = null;
        Table lTbl = null;
        while (mTbl != null || mIter.hasNext() || lTbl != null ||
               lIter.hasNext())
        {
            if (mTbl == null && mIter.hasNext()) {
                mTbl = (Table) mIter.next();
            }
            if (lTbl == null && lIter.hasNext()) {
                lTbl = (Table) lIter.next();
            }

            // if this table has enums, need to expand it so we can compare
            //   it with the local table
            if (mTbl != null && containsEnum(mTbl)) {
                // Enum columns are expanded before the comparison below so their value lists take
                // part in it. A fresh statement is used and closed right away.
                Statement mStmt = masterDB.getStatement();
                expandMySQLEnum(mTbl, mStmt);
                try { mStmt.close(); } catch (SQLException se) { }
            }
            if (lTbl != null && containsEnum(lTbl)) {
                // expand the local table's enums with a separate statement
                Statement enumStmt = localDB.getStatement();
                expandMySQLEnum(lTbl, enumStmt);
                try { enumStmt.close(); } catch (SQLException se) { }
            }

            // figure out how to advance the table iterators
            int cmp;
            if (mTbl == null) {
                if (lTbl == null) {
                    cmp = 0;
                } else {
                    cmp = 1;
                }
            } else if (lTbl == null) {
                cmp = -1;
            } else {
                cmp = mTbl.getName().compareTo(lTbl.getName());
            }

            // A master-only table is created locally and handed to the manager only if creation
            // succeeded. In test mode it is never added.
            if (cmp < 0) {
                if (noSync.containsKey(mTbl.getName())) {
                    // this table should be ignored
                    System.err.println("-- Ignoring table " + mTbl.getName());
                } else {
                    // should sync this table
                    if (testOnly) {
                        if (verbose) {
                            System.err.println("== Missing master table \"" +
                                               mTbl.getName() + "\"");
                            System.err.println(mTbl);
                        }
                    } else {
                        if (verbose) {
                            System.err.println("** Create table \"" +
                                               mTbl.getName() + "\"");
                        }

                        String cmd = mTbl.getCreateSQL();
                        try {
                            lStmt.executeUpdate(cmd);
                            valid.add(mTbl);
                        } catch (SQLException se) {
                            System.err.println("Couldn't create table \"" +
                                               mTbl.getName() + "\"");
                            System.err.println("  [" + cmd + "]");
                            se.printStackTrace();
                        }
                    }
                }
                mTbl = null;
            } else if (cmp > 0) {
                // Extra local tables are only reported, never dropped or synchronized.
                if (noSync.containsKey(lTbl.getName())) {
                    // this table should be ignored
                    System.err.println("-- Ignoring table " + lTbl.getName());
                } else {
                    if (verbose) {
                        System.err.println("== Extra local table \"" +
                                           lTbl.getName() + "\"");
                        System.err.println(lTbl);
                    }
                }
                lTbl = null;
            } else {
                // Same-named tables are synchronized only when their definitions match, unless the
                // ProductName exception below applies.
                boolean tblMismatch = (mTbl.compareTo(lTbl, false) != 0);
                if (tblMismatch && productNameHack) {
                    tblMismatch = !mTbl.getName().equals("ProductName");
                    if (!tblMismatch) {
                        System.err.println("== Syncing mismatched " +
                                           mTbl.getName() + " tables");
                    }
                }

                // The names are equal here, so checking the local name is the same as checking the
                // master name.
                if (noSync.containsKey(lTbl.getName())) {
                    // this table should be ignored
                    System.err.println("-- Ignoring table " + mTbl.getName());
                } else if (tblMismatch) {
                    if (verbose) {
                        System.err.println("== " + masterName + "." +
                                           mTbl.getName() +
                                           " does not match " +
                                           localName + "." + lTbl.getName());
                        System.err.println("== " + masterName + "." +
                                           mTbl.getName());
                        System.err.println(mTbl);
                        System.err.println("== " + localName + "." +
                                           lTbl.getName());
                        System.err.println(lTbl);
                    }
                } else {
                    // The result is ignored, so differing indexes never keep a matching table out
                    // of the sync.
                    compareIndexes(lStmt, masterName, mTbl, localName, lTbl,
                                   verbose, testOnly);

                    valid.add(mTbl);
                }

                mTbl = null;
                lTbl = null;
            }
        }

        // lStmt stays open for the whole walk because both table and index creation go through it.
        try { lStmt.close(); } catch (SQLException se) { }

        // Only created or matching tables reach the manager. masterOnly is passed along
        // unfiltered.
        return new TableManager(valid, masterOnly);
    }

    /**
     * Does this table contain a MySQL enum table column?.
     *
     * @param tbl table to be checked
     *
     * @return <tt>true</tt> if there at least one enum table column
     */
    private static boolean containsEnum(Table tbl)
    {
        Iterator iter = tbl.columns();
        while (iter.hasNext()) {
            TableColumn col = (TableColumn) iter.next();
            // 666 is the type ID of MySQL enum columns
            if (col.getTypeId() == TypeMap.MYSQL_ENUM) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expand the MySQL enum values for each enum column in the specified
     * table.
     *
     * @param tbl database table where enums should be expanded
     * @param stmt database statement
     */
    private static void expandMySQLEnum(Table tbl, Statement stmt)
    {
        // DESCRIBE returns one row per column in table order. thisCol assumes that order matches
        // the table's column numbering, starting at 1.
        String qStr = "describe " + tbl.getName();

        int thisCol;
        ResultSet rs;
        try {
            rs = stmt.executeQuery(qStr);
            thisCol = 1;
        } catch (SQLException se) {
            // On failure the enum columns stay unexpanded and the table is still compared as it
            // is.
            System.err.println("Couldn't get enum values for table " +
                               tbl.getName());
            System.err.println("  [" + qStr + "]");
            se.printStackTrace();
            return;
        }

        try {
            while (rs.next()) {
                TableColumn col = tbl.getColumn(thisCol);
                // This must use the same type ID test as containsEnum.
                if (col.getTypeId() == TypeMap.MYSQL_ENUM) {
                    // The Type field holds the full enum definition, and the column takes its
                    // allowed values from it.
                    col.setMySQLEnumValues(rs.getString("Type"));
                }
                thisCol++;
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }

        try { rs.close(); } catch (SQLException se) { }
    }

    /**
     * Get a "no" property, or its alternative spelling.
     *
     * @param props master database properties
     * @param baseName base property name
     *
     * @return list of table names
     */
    private static final String getNoProperty(Properties props,
                                              String baseName)
    {
        // For example, baseName "sync" checks "database.domprodtest.nosync" and
        // "database.domprodtest.no_sync". The first spelling wins when both are set, and null
        // means neither is.
        final String front = "database.domprodtest.no";

        String noPlain = props.getProperty(front + baseName);
        String noBar = props.getProperty(front + "_" + baseName);

        if (noPlain != null) {
            if (noBar != null) {
                System.err.println("WARNING: Found both " + front +
                                   baseName);
                System.err.println("         and " + front + "_" +
                                   baseName + " properties");
            }

            return noPlain;
        }

        return noBar;
    }

    /**
     * Parse the names as table names and hash them.
     *
     * @param masterDB master database
     * @param localDB local database
     * @param propName property name
     * @param str list of table names
     *
     * @return hash of table names
     */
    private static final HashMap hashTableNames(Database masterDB,
                                                Database localDB,
                                                String propName, String str)
    {
        HashMap hash = new HashMap();

        if (str != null) {
            // Names are split on whitespace. A name found in neither database is warned about and
            // dropped. The master's table is stored when both have it, and a repeated name just
            // replaces its entry. A null list gives an empty map.
            StringTokenizer tok = new StringTokenizer(str);
            while (tok.hasMoreTokens()) {
                String tblName = tok.nextToken();

                // make sure this table is in at least one database
                Table tbl = masterDB.getTable(tblName);
                if (tbl == null) {
                    tbl = localDB.getTable(tblName);
                    if (tbl == null) {
                        System.err.println("WARNING: Unknown table name \"" +
                                           tblName + "\" in \"" +
                                           propName + "\" property");
                        continue;
                    }
                }

                hash.put(tblName, tbl);
            }
        }

        return hash;
    }

    /**
     * Process command-line arguments.
     *
     * @param args command-line arguments
     */
    private void processArgs(String[] args)
    {
        boolean usage = false;
        for (int i = 0; i < args.length; i++) {
            // Only the second character is tested, so "-v" and "-verbose" are the same option.
            // One-character arguments and arguments not starting with '-' are rejected.
            if (args[i].length() >= 2 && args[i].charAt(0) == '-') {
                if (args[i].charAt(1) == 'f') {
                    // full-synchronize
                    fullSync = true;
                } else if (args[i].charAt(1) == 't') {
                    testOnly = true;
                } else if (args[i].charAt(1) == 'v') {
                    // A second -v turns on extraVerbose; verbose is already set by then.
                    if (verbose) {
                        extraVerbose = true;
                    } else {
                        verbose = true;
                    }
                } else {
                    System.err.println("Unknown option '" + args[i] + "'");
                    usage = true;
                }
            } else {
                System.err.println("Unknown keyword '" + args[i] + "'");
                usage = true;
            }
        }

        // Usage is printed once after every argument has been checked, so all bad ones are
        // reported before exiting with status 1.
        if (usage) {
            System.err.println("Usage: " + getClass().getName() +
                               " [-f(ullSync)]" +
                               " [-t(estOnly)]" +
                               " [-v(erbose)]");
            System.err.println("where '-f(ullSync)' is a full " +
                               "synchronization of child tables in DOMCal");
            System.exit(1);
          }
    }

    /**
     * Runs free-form SQL against both databases, then closes both statements and the connections
     * they came from.
     */
    private void runFreeformSQL(DBInfo master, DBInfo local)
    {
        Statement mStmt;
        Statement lStmt;
        try {
            mStmt = master.getStatement();
            lStmt = local.getStatement();
        } catch (SQLException se) {
            System.err.println("Couldn't get database connection");
            se.printStackTrace();
            System.exit(1);
            // This is never reached after System.exit. It lets the compiler treat mStmt and lStmt
            // as assigned.
            return;
        }

        FreeformSQL.runNew(mStmt, lStmt);

        Connection conn;
        try {
            // The connection is fetched before the statement is closed, because JDBC throws on
            // getConnection for a closed statement.
            conn = lStmt.getConnection();
        } catch (SQLException se) {
            System.err.println("Couldn't extract database connection " +
                               "from local statement");
            se.printStackTrace();
            conn = null;
        }

        try { lStmt.close(); } catch (SQLException se) { }
        if (conn != null) {
            try { conn.close(); } catch (SQLException se) { }
        }

        try {
            conn = mStmt.getConnection();
        } catch (SQLException se) {
            System.err.println("Couldn't extract database connection " +
                               "from master statement");
            se.printStackTrace();
            conn = null;
        }

        try { mStmt.close(); } catch (SQLException se) { }
        if (conn != null) {
            try { conn.close(); } catch (SQLException se) { }
        }
    }

    /**
     * Synchronize domprodtest tables to master database tables.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // All the work happens in the constructor.
        new Sync(args);
    }
}
