package icecube.daq.db.meta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a <tt>MySQL</tt> database.
 */
public class Database
    implements Comparable
{
    /** Connection to database used to retrieve table metadata. */
    private Connection conn;
    /** URL of JDBC connection to database. */
    private String jdbcUrl;

    /** Database name. */
    private String name;
    /** List of tables in database. */
    private ArrayList tables;
    /** Have the tables been sorted? */
    private boolean tablesSorted;

    /**
     * Create a <tt>Database</tt> entry for the database used by
     * the current JDBC connection.
     *
     * @param conn server connection
     *
     * @throws SQLException if the connection is bad or the metadata
     *                      could not be loaded
     */
    public Database(Connection conn)
        throws SQLException
    {
        // Kept only for getStatement and getURL; the dump-file and name-only constructors leave
        // this null.
        this.conn = conn;

        // The current catalog is taken as the database name and must be among the server's
        // catalogs.
        this.name = conn.getCatalog();

        final DatabaseMetaData meta = conn.getMetaData();

        final ArrayList list = loadCatalogs(meta);
        // An unknown catalog fails here with the list of valid names, before any table metadata is
        // read.
        if (!list.contains(name)) {
            StringBuffer buf = new StringBuffer("Valid ");
            buf.append(meta.getCatalogTerm());
            buf.append("s are:");
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                buf.append(' ');
                buf.append(iter.next());
            }
            throw new SQLException(buf.toString());
        }

        // Each table loads its own metadata. If the catalog has no tables, tables stays null and
        // toString reports "no tables".
        Iterator tIter = loadTables(meta, name).iterator();
        while (tIter.hasNext()) {
            final String tblName = (String) tIter.next();
            addTable(new Table(meta, name, tblName));
        }
    }

    /**
     * Load the schema for a database from a <tt>SHOW CREATE TABLE ...</tt>
     * dump file.
     *
     * @param dumpFile database table schema dump file
     *
     * @throws IOException if there is a problem reading the file.
     */
    public Database(File dumpFile)
        throws IOException, SQLException
    {
        // A small state machine: tbl is null outside a CREATE TABLE block and holds the table
        // being built inside one. Lines outside a block that do not start a table are skipped.
        BufferedReader rdr = new BufferedReader(new FileReader(dumpFile));

        // match index table-column line
        Pattern keyPat =
            Pattern.compile("^\\s*(\\S+)?\\s*KEY\\s+(\\S+)?\\s*" +
                            "\\((.*)\\)\\s*,?\\s*$",
                            Pattern.CASE_INSENSITIVE);
        // substring-separator for index name/col list
        Pattern commaPat = Pattern.compile(",");

        // match "create table" line
        Pattern creTblPat =
            Pattern.compile("^CREATE\\s+TABLE\\s+(\\S+)\\s*\\(\\s*$",
                            Pattern.CASE_INSENSITIVE);
        // Group 5 is the whole default clause and group 6 only its quoted value, which is why
        // dfltGroup is 6. Group 7 takes the rest of the line and is not used.
        Pattern tblColPat =
            Pattern.compile("^\\s+(\\S+)\\s+([^\\s\\(,]+)(\\(\\S+\\))?\\s*" +
                            "(NOT\\s+NULL)?\\s*(default\\s+'([^']*)')?" +
                            "\\s*(.*),?\\s*$",
                            Pattern.CASE_INSENSITIVE);
        // Matches "(10)" or "(10,2)". Group 2 keeps its leading comma.
        Pattern colSizePat = Pattern.compile("^\\((\\d+)(,\\d+)?\\)$");
        // match end of "create table" contents
        Pattern tblEndPat = Pattern.compile("^\\);?\\s*$");

        Table tbl = null;

        while (true) {
            String line = rdr.readLine();
            if (line == null) {
                break;
            }
            if (line.length() == 0) {
                continue;
            }

            // Text before a table's CREATE line or after its end line is skipped.
            if (tbl == null) {
                Matcher creTblMatch = creTblPat.matcher(line);
                if (!creTblMatch.find()) {
                    continue;
                }

                String tblName = creTblMatch.group(1);
                tbl = new Table(tblName);
                continue;
            }

            // check for "key KEYNAME(COLUMNS)"
            Matcher keyMatch = keyPat.matcher(line);
            // The index test must come before the column test, because a line like "  PRIMARY KEY
            // (id)," also fits the column pattern, with PRIMARY as the name and KEY as the type.
            if (keyMatch.find()) {
                final int indexKindGroup = 1;
                final int indexNameGroup = 2;
                final int indexListGroup = 3;

                parseIndex(tbl, keyMatch.group(indexKindGroup),
                           keyMatch.group(indexNameGroup),
                           commaPat.split(keyMatch.group(indexListGroup)));
                continue;
            }

            // check for "column COLUMNSPEC"
            Matcher tblColMatch = tblColPat.matcher(line);
            // Lines inside a block that match no pattern are silently dropped.
            if (tblColMatch.find()) {
                final int colNameGroup = 1;
                final int colTypeGroup = 2;
                final int colSizeGroup = 3;
                final int notNullGroup = 4;
                final int dfltGroup = 6;

                parseColumn(tbl, colSizePat,
                            tblColMatch.group(colNameGroup),
                            tblColMatch.group(colTypeGroup),
                            tblColMatch.group(colSizeGroup),
                            tblColMatch.group(notNullGroup),
                            tblColMatch.group(dfltGroup));
                continue;
            }

            // check for end of "create table"
            Matcher tblEndMatch = tblEndPat.matcher(line);
            if (tblEndMatch.find()) {
                // add table and prepare to start another one
                addTable(tbl);
                tbl = null;

                continue;
            }
        }

        try {
            rdr.close();
        } catch (IOException ioe) {
            // throw this away
        }
    }

    /**
     * Create an empty <tt>Database</tt>.
     *
     * @param name database name
     */
    public Database(String name)
    {
        this.name = name;
    }

    /**
     * Add a table to the database.
     *
     * @param tbl table
     */
    public void addTable(Table tbl)
        throws SQLException
    {
        // Created lazily, so null means no table was ever added. compareTo and toString treat that
        // differently from an empty list.
        if (tables == null) {
            tables = new ArrayList();
        }

        Iterator iter = tables.iterator();
        while (iter.hasNext()) {
            Table tmp = (Table) iter.next();
            // Names are compared case-sensitively. Re-adding an identical table is a no-op, but
            // the same name with different contents is an error.
            if (tmp.getName().equals(tbl.getName())) {
                if (tmp.equals(tbl)) {
                    // table is already here and is the same
                    return;
                }

                throw new SQLException("A table named '" + tbl.getName() +
                                       "' is already in the database");
            }
        }

        tables.add(tbl);

        // reset sorted flag
        tablesSorted = false;
    }

    /**
     * Compare this database to the specified database.
     *
     * @param obj database to compare to this database
     *
     * @return <tt>-1</tt> if this database is "less than" <tt>db</tt>,
     *         <tt>0</tt> if they are equal,
     *         <tt>1</tt> if this database is "greater than" <tt>db</tt>
     */
    public int compareTo(Object obj)
    {
        if (obj == null) {
            return 1;
        }

        if (!(obj instanceof Database)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((Database) obj);
    }

    /**
     * Compare this database to the specified database.
     *
     * @param db database to compare to this database
     *
     * @return <tt>-1</tt> if this database is "less than" <tt>db</tt>,
     *         <tt>0</tt> if they are equal,
     *         <tt>1</tt> if this database is "greater than" <tt>db</tt>
     */
    public int compareTo(Database db)
    {
        int cmp;
        if (name == null) {
            // A null name sorts after any non-null name.
            cmp = db.name == null ? 0 : 1;
        } else if (db.name == null) {
            cmp = -1;
        } else {
            cmp = name.compareTo(db.name);
        }

        if (cmp == 0) {
            // A database that never had tables sorts after one that has them.
            if (tables == null) {
                if (db.tables != null) {
                    cmp = 1;
                }
            } else if (db.tables == null) {
                cmp = -1;
            } else {
                // Neither size can be negative, so the difference cannot overflow.
                cmp = tables.size() - db.tables.size();
                if (cmp == 0) {
                    // tables() sorts both lists in place, so tables are compared pairwise in
                    // sorted order, stopping at the first difference.
                    Iterator myIter = tables();
                    Iterator dbIter = db.tables();
                    while (cmp == 0 && myIter.hasNext() &&
                           dbIter.hasNext())
                    {
                        final Table t1 = (Table) myIter.next();
                        final Table t2 = (Table) dbIter.next();
                        cmp = t1.compareTo(t2);
                    }
                }
            }
        }

        return cmp;
    }

    /**
     * Does the specified object match this database?
     *
     * @param obj any object
     *
     * @return <tt>true</tt> if the two objects are equal
     */
    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    /**
     * Get the SQL required to replicate this database.
     *
     * @return SQL string
     */
    public String getMySQLString()
    {
        final StringBuffer buf = new StringBuffer();

        // Statements are joined by ";\n" and the last one gets a ';'. With two tables A and B the
        // result is "A;\nB;". With no tables it is the empty string.
        if (tables != null) {
            Iterator iter = tables();
            while (iter.hasNext()) {
                final Table tbl = (Table) iter.next();
                if (buf.length() > 0) {
                    buf.append(";\n");
                }
                tbl.appendMySQLString(buf);
            }
            if (buf.length() > 0) {
                buf.append(';');
            }
        }

        return buf.toString();
    }

    /**
     * Get this database's name.
     *
     * @return database name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the number of tables in the database.
     *
     * @return number of tables
     */
    public int getTableCount()
    {
        if (tables == null) {
            return 0;
        }

        return tables.size();
    }

    /**
     * Get a statement from the server.
     *
     * @return <tt>Statement</tt>
     *
     * @throws SQLException if the connection has not been set
     *                      or a statement cannot be created
     */
    public Statement getStatement()
        throws SQLException
    {
        if (conn == null) {
            throw new SQLException("Connection has not been set");
        }
        return conn.createStatement();
    }

    /**
     * Get the table associated with the specified name.
     *
     * @param tblName table name
     *
     * @return <tt>Table</tt> associated with name (or <tt>null</tt>
     *         if no table was found)
     */
    public Table getTable(String tblName)
    {
        // Linear, case-sensitive search. A null name, or no tables, gives null.
        if (tblName != null && tables != null) {
            Iterator iter = tables();
            while (iter.hasNext()) {
                final Table tbl = (Table) iter.next();
                if (tblName.equals(tbl.getName())) {
                    return tbl;
                }
            }
        }

        return null;
    }

    /**
     * Return the JDBC URL of the connection.
     *
     * @return JDBC URL
     */
    public String getURL()
    {
        // The result is cached after the first call. A failure is cached as an "Error[...]" string
        // and is not retried. A database loaded from a dump file or a name has no connection and
        // gives null.
        if (jdbcUrl == null && conn != null) {
            try {
                jdbcUrl = conn.getMetaData().getURL();
            } catch (SQLException se) {
                jdbcUrl = "Error[" + se.getMessage() + "]";
            }
        }

        return jdbcUrl;
    }

    /**
     * Has-has code.
     *
     * @return hashcode for database
     */
    public int hashCode()
    {
        return (name == null ? 0 : name.hashCode()) +
            (tables == null ? 0 : tables.hashCode());
    }

    /**
     * Load the names of all known catalogs.
     *
     * @return list of catalogs
     */
    private static ArrayList loadCatalogs(DatabaseMetaData meta)
        throws SQLException
    {
        final ArrayList catalogs = new ArrayList();

        ResultSet rs = meta.getCatalogs();
        while (rs.next()) {
            catalogs.add(rs.getString(1));
        }
        rs.close();

        return catalogs;
    }

    /**
     * Load the names of all known tables in the current database.
     *
     * @return list of tables
     */
    private static ArrayList loadTables(DatabaseMetaData meta, String catalog)
        throws SQLException
    {
        ArrayList names = new ArrayList();

        // "%" matches every table name. Null schema and type arguments mean no filtering by schema
        // or table type.
        ResultSet rs = meta.getTables(catalog, null, "%", null);
        while (rs.next()) {
            names.add(rs.getString("TABLE_NAME"));
        }
        rs.close();

        return names;
    }

    /**
     * Parse a column from the dump file.
     *
     * @param tbl current table
     * @param colSizePat regular expression which can parse column size
     * @param colName column name
     * @param type column type
     * @param sizeStr column size clause
     * @param notNullStr "NOT NULL" term
     * @param dfltStr default clause
     *
     * @throws SQLException if there is a problem
     */
    private void parseColumn(Table tbl, Pattern colSizePat,
                             String colName, String type, String sizeStr,
                             String notNullStr, String dfltStr)
        throws SQLException
    {
        int size;
        int digits;
        // Size 0 means "not given" and is filled in further down. Sizes of set and enum types are
        // ignored here for that reason.
        if (sizeStr == null) {
            size = 0;
            digits = 0;
        } else if (type.equalsIgnoreCase("set") ||
                   type.equalsIgnoreCase("enum"))
        {
            // ignore "set" and "enum" types
            size = 0;
            digits = 0;
        } else {
            Matcher colSizeMatch = colSizePat.matcher(sizeStr);
            // An unparseable size becomes -1/-1 after a message. Because -1 is not 0, it also
            // skips the lookup below.
            if (!colSizeMatch.find()) {
                System.err.println("Bad size \"" + sizeStr + "\"");
                size = -1;
                digits = -1;
            } else {
                // "(10,2)" gives size 10 and digits 2. "(10)" gives size 10 and digits 0.
                size = Integer.parseInt(colSizeMatch.group(1));
                if (colSizeMatch.group(2) == null) {
                    digits = 0;
                } else {
                    String digitsStr = colSizeMatch.group(2).substring(1);
                    digits = Integer.parseInt(digitsStr);
                }
            }
        }

        // A column is nullable unless NOT NULL was written.
        boolean nullable = notNullStr == null;

        int typeId = TypeMap.getId(type);
        // Only sizes missing from the dump are looked up. Set and enum types take their size from
        // the listed elements instead of TypeMap.
        if (size == 0) {
            if (typeId != TypeMap.MYSQL_SET && typeId != TypeMap.MYSQL_ENUM) {
                size = TypeMap.getSize(typeId, type);
            } else {
                // size is the length of the longest listed element
                final String setStr = sizeStr.substring(1, sizeStr.length() - 2);
                int maxLen = 0;
                final StringTokenizer tok = new StringTokenizer(setStr, "',");
                while (tok.hasMoreTokens()) {
                    String elem = tok.nextToken();
                    int len = elem.length();
                    if (len > maxLen) {
                        maxLen = len;
                    }
                }
                size = maxLen;
            }
        }

        if (typeId == java.sql.Types.TIMESTAMP &&
            dfltStr == null && !nullable)
        {
            // Only the exact lowercase spelling "timestamp" is relaxed. Other spellings keep NOT
            // NULL.
            if (type.equals("timestamp")) {
                // special hack -- MySQL sets "NULL" timestamps to "now"
                nullable = true;
            }
        }

        tbl.addColumn(colName, type, typeId, size, digits, nullable, dfltStr);
    }

    /**
     * Parse an index from the dump file.
     *
     * @param tbl current table
     * @param kind index kind
     * @param indexName index name
     * @param list column list
     *
     * @throws SQLException if there is a problem
     */
    private void parseIndex(Table tbl, String kind, String indexName,
                            String[] list)
        throws SQLException
    {
        String keyName;
        boolean nonUnique;
        // A primary key is recognized only when no index name was given and the kind is exactly
        // "PRIMARY", with case significant.
        if (indexName == null && kind.equals(Index.PRIMARY_NAME)) {
            keyName = kind;
            kind = null;
            nonUnique = false;
        } else {
            keyName = indexName;
            // A plain KEY is non-unique. Any kind word (for example UNIQUE) makes the index
            // unique.
            nonUnique = kind == null;
        }

        final boolean[] isAscending = new boolean[list.length];

        for (int i = 0; i < list.length; i++) {
            boolean descVal = false;

            // An entry may end in " ASC" or " DESC". Any other last word after a space is
            // rejected.
            final int spaceIdx = list[i].lastIndexOf(' ');
            if (spaceIdx >= 0) {
                final String front = list[i].substring(0, spaceIdx).trim();
                final String back = list[i].substring(spaceIdx + 1);

                descVal = back.equalsIgnoreCase("DESC");
                if (!descVal && !back.equalsIgnoreCase("ASC")) {
                    throw new SQLException("Unknown qualifier \"" + back +
                                           "\" for table " + tbl.getName() +
                                           " index " + keyName + " column \"" +
                                           front + "\"");
                }

                // The qualifier is stripped from the caller's array in place, so the list passed
                // on holds bare column names.
                list[i] = front;
            }

            isAscending[i] = !descVal;
        }

        tbl.addIndex(keyName, nonUnique, list, isAscending);
    }

    /**
     * Set this database's name.
     *
     * @param str database name
     */
    public void setName(String str)
    {
        this.name = str;
    }

    /**
     * Return an iterator which returns the tables in this database.
     *
     * @return iterator
     */
    public Iterator tables()
    {
        // A fresh empty iterator is returned, so the caller never sees a null list.
        if (tables == null) {
            return new ArrayList().iterator();
        }

        // Sorting happens lazily, on the first iteration after an add. The iterator is over the
        // live list.
        if (!tablesSorted) {
            Collections.sort(tables);
            tablesSorted = true;
        }

        return tables.iterator();
    }

    /**
     * Return a nicely formatted verbose version of this object's contents.
     *
     * @return verbose string
     */
    public String toVerboseString()
    {
        return (name != null ? name : "?unnamedDB?") + "[" + getURL() + "]" +
            (tables == null ? ": no" : ": "+ tables.size()) + " tables";
    }

    /**
     * Return a nicely formatted string of this object's contents.
     *
     * @return string
     */
    public String toString()
    {
        return (name == null ? "?unnamedDB?" : name) +
            (tables == null ? ": no" : ": "+ tables.size()) + " tables";
    }
}
