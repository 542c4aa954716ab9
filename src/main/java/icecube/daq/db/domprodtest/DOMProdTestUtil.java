package icecube.daq.db.domprodtest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public abstract class DOMProdTestUtil
{
    public static final int ILLEGAL_ID = -1;

    public static final String PROP_TOP = "database";
    public static final String DEFAULT_GROUP = "domprodtest";
    public static final String BASENAME_DRIVER = "driver";
    public static final String BASENAME_URL = "url";
    public static final String BASENAME_USER = "user";
    public static final String BASENAME_PASSWORD = "password";
    public static final String BASENAME_IDLESECS = "idlesecs";
    public static final String PROP_DRIVER =
        PROP_TOP + "." + DEFAULT_GROUP + "." + BASENAME_DRIVER;
    public static final String PROP_URL =
        PROP_TOP + "." + DEFAULT_GROUP + "." + BASENAME_URL;
    public static final String PROP_USER =
        PROP_TOP + "." + DEFAULT_GROUP + "." + BASENAME_USER;
    public static final String PROP_PASSWORD =
        PROP_TOP + "." + DEFAULT_GROUP + "." + BASENAME_PASSWORD;
    public static final String PROP_IDLESECS =
        PROP_TOP + "." + DEFAULT_GROUP + "." + BASENAME_IDLESECS;

    private DOMProdTestUtil()
    {
    }

    /**
     * Add a new row with a new ID to the table.  The table is expected
     * to contain an integral '<tt>idName</tt>' column, and any extra
     * columns in the '<tt>extraColumns</tt>' array, which are filled with
     * the corresponding '<tt>extraValues</tt>'.
     *
     * The new ID is one greater than the largest ID between
     * '<tt>idMin</tt>' and '<tt>idMax</tt>', or '<tt>idMin</tt>' if no
     * such ID exists; if it would exceed the maximum ID, an exception
     * is thrown.
     *
     * The table is locked while the ID is chosen and the row is inserted.
     *
     * @param stmt statement being used
     * @param tableName table being queried
     * @param idName name of ID column
     * @param extraColumns extra table columns to fill
     * @param extraValues values for the extra columns
     * @param idMin smallest usable ID
     * @param idMax largest usable ID
     *
     * @return new ID
     *
     * @throws SQLException if an error occurs
     */
    public static final int addId(Statement stmt, String tableName,
                                  String idName, String[] extraColumns,
                                  Object[] extraValues, int idMin, int idMax)
        throws SQLException
    {
        return addId(stmt, tableName, idName, extraColumns, extraValues,
                     idMin, idMax, false, false);
    }

    /**
     * Add a new row with a new ID to the table.  The table is expected
     * to contain an integral '<tt>idName</tt>' column, and any extra
     * columns in the '<tt>extraColumns</tt>' array, which are filled with
     * the corresponding '<tt>extraValues</tt>'.
     *
     * The new ID is one greater than the largest ID between
     * '<tt>idMin</tt>' and '<tt>idMax</tt>', or '<tt>idMin</tt>' if no
     * such ID exists; if it would exceed the maximum ID, an exception
     * is thrown.
     *
     * The table is locked while the ID is chosen and the row is inserted.
     *
     * @param stmt statement being used
     * @param tableName table being queried
     * @param idName name of ID column
     * @param extraColumns extra table columns to fill
     * @param extraValues values for the extra columns
     * @param idMin smallest usable ID
     * @param idMax largest usable ID
     * @param tryExact if <tt>true</tt>, try to use <tt>idMin</tt> as the ID
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return new ID
     *
     * @throws SQLException if an error occurs
     */
    public static final int addId(Statement stmt, String tableName,
                                  String idName, String[] extraColumns,
                                  Object[] extraValues, int idMin, int idMax,
                                  boolean tryExact, boolean testOnly)
        throws SQLException
    {
        if (idMin < 1) {
            throw new SQLException("Minimum ID " + idMin + " is too small");
        } else if (idMax < 1) {
            throw new SQLException("Maximum ID " + idMax + " is too small");
        } else if (idMin > idMax) {
            throw new SQLException("Minimum ID " + idMin +
                                   " is too large for maximum ID " + idMax);
        }

        if (extraColumns == null && extraValues != null) {
            throw new SQLException("Column list is null");
        } else if (extraColumns != null && extraValues == null) {
            throw new SQLException("Value list is null");
        } else if (extraColumns != null && extraValues != null &&
                   extraColumns.length != extraValues.length)
        {
            throw new SQLException("Number of columns does not" +
                                   " match number of values");
        }

        stmt.executeUpdate("lock tables " + tableName + " write");
        try {
            return addIdInternal(stmt, tableName, idName, extraColumns,
                                 extraValues, idMin, idMax, tryExact, testOnly);
        } finally {
            try {
                stmt.executeUpdate("unlock tables");
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    public static final int addIdInternal(Statement stmt, String tableName,
                                          String idName,
                                          String[] extraColumns,
                                          Object[] extraValues,
                                          int idMin, int idMax,
                                          boolean tryExact, boolean testOnly)
        throws SQLException
    {
        int id = ILLEGAL_ID;

        String orderBy = "";
        for (int i = 0; extraColumns != null && i < extraColumns.length; i++) {
            if (extraValues[i] instanceof NowFunction) {
                orderBy = " order by " + extraColumns[i] + " desc limit 1";
                break;
            }
        }

        if (tryExact) {
            String qStr = "select max(" + idName + ") from " +
                tableName + " where " + idName + ">=" + idMin +
                " and " + idName + "<=" + idMin + orderBy;

            id = getId(stmt, qStr);

            // if the table contains the ID we want, discard it and
            //  find something that will work
            if (id == ILLEGAL_ID) {
                // yes! the ID we want is available
                id = idMin;
            } else {
                // no! we have to find another ID
                id = ILLEGAL_ID;
            }
        }

        if (id == ILLEGAL_ID) {
            String qStr = "select max(" + idName + ") from " +
                tableName + " where " + idName + ">=" + idMin +
                " and " + idName + "<=" + idMax + orderBy;

            id = getId(stmt, qStr);

            if (id == ILLEGAL_ID) {
                id = idMin;
            } else {
                // increment max ID to get new ID
                if (++id > idMax) {
                    throw new SQLException("New ID would exceed maximum ID " +
                                           idMax);
                }
            }
        }

        StringBuffer buf = new StringBuffer("insert into ");
        buf.append(tableName);
        buf.append('(');
        buf.append(idName);
        if (extraColumns != null) {
            for (int i = 0; i < extraColumns.length; i++) {
                buf.append(',');
                buf.append(extraColumns[i]);
            }
        }
        buf.append(")values(");
        buf.append(id);
        if (extraValues != null) {
            for (int i = 0; i < extraValues.length; i++) {
                if (extraValues[i] == null) {
                    buf.append(",null");
                } else if (extraValues[i] instanceof NowFunction) {
                    buf.append(",");
                    buf.append(extraValues[i].toString());
                } else {
                    buf.append(",?");
                }
            }
        }
        buf.append(')');

        int rows;

        String iStr = buf.toString();
        if (testOnly) {
            System.err.println("SQL: " + iStr);
            rows = 1;
        } else {
            try {
                PreparedStatement ps =
                    stmt.getConnection().prepareStatement(iStr);
                try {
                    bindValues(ps, extraValues);
                    rows = ps.executeUpdate();
                } finally {
                    ps.close();
                }
            } catch (SQLException se) {
                throw new SQLException(iStr + ": " + se.getMessage());
            }
        }
        if (rows != 1) {
            throw new SQLException("Expected to insert 1 row, not " + rows);
        }

        return id;
    }

    /**
     * Get configuration properties.
     *
     * @return properties found in configuration file
     *
     * @throws DOMProdTestException if configuration file cannot be found
     * @throws IOException if configuration file cannot be read
     */
    public static final Properties findProperties()
        throws DOMProdTestException, IOException
    {
        File configFile = findPropertiesFile();
        if (configFile == null) {
            throw new DOMProdTestException("Couldn't find configuration file");
        }

        return readProperties(configFile);
    }

    /**
     * Get location of configuration file.
     *
     * @return <tt>File</tt> object representing properties file
     */
    public static final File findPropertiesFile()
    {
        final String[] propDirs = new String[] { "$HOME", "/usr/local/etc", "." };
        final String[] propFiles = new String[] { "domprodtest.properties" };

        return FileFinder.findFile(propDirs, propFiles);
    }

    public static final int getId(Statement stmt, String queryStr)
        throws SQLException
    {
        return readId(stmt.executeQuery(queryStr), queryStr);
    }

    /**
     * Prepare a statement on the connection of <tt>stmt</tt> and bind
     * the values to its '?' marks, in order.
     *
     * @param stmt current statement
     * @param sql SQL text with one '?' for each value
     * @param values values to bind (<tt>null</tt> binds SQL NULL)
     *
     * @return prepared statement
     *
     * @throws SQLException if there is a problem
     */
    static PreparedStatement prepare(Statement stmt, String sql,
                                     Object[] values)
        throws SQLException
    {
        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }

    /**
     * Run a query with bound values.  Closing the result set also
     * closes its prepared statement.
     *
     * @param stmt current statement
     * @param sql query with one '?' for each value
     * @param values values to bind
     *
     * @return query results
     *
     * @throws SQLException if there is a problem
     */
    static ResultSet query(Statement stmt, String sql, Object[] values)
        throws SQLException
    {
        PreparedStatement ps = prepare(stmt, sql, values);
        try {
            ps.closeOnCompletion();
            return ps.executeQuery();
        } catch (SQLException se) {
            ps.close();
            throw se;
        }
    }

    /**
     * Run an update with bound values which must change exactly one row.
     *
     * @param stmt current statement
     * @param sql update with one '?' for each value
     * @param values values to bind
     * @param testOnly if <tt>true</tt>, print the update statement
     *                 instead of executing it
     *
     * @throws SQLException if there is a problem
     */
    public static void updateOne(Statement stmt, String sql, Object[] values,
                          boolean testOnly)
        throws SQLException
    {
        if (testOnly) {
            System.err.println("SQL: " + sql + " " + Arrays.asList(values));
            return;
        }

        PreparedStatement ps = prepare(stmt, sql, values);
        try {
            int rows = ps.executeUpdate();
            if (rows != 1) {
                throw new SQLException("Expected to update 1 row, not " +
                                       rows);
            }
        } finally {
            ps.close();
        }
    }

    private static int readId(ResultSet rs, String queryStr)
        throws SQLException
    {
        SQLException resultEx = null;

        int id = ILLEGAL_ID;
        if (rs != null) {
            try {
                if (rs.next()) {
                    id = rs.getInt(1);
                    if (id == 0 || rs.wasNull()) {
                        id = ILLEGAL_ID;
                    }

                    if (rs.next()) {
                        throw new SQLException("Found multiple matches for '" +
                                               queryStr + "'");
                    }
                }
            } catch (SQLException se) {
                resultEx = se;
                id = ILLEGAL_ID;
            }

            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }

        if (resultEx != null) {
            throw resultEx;
        }
        return id;
    }

    private static void bindValues(PreparedStatement ps, Object[] values)
        throws SQLException
    {
        int idx = 1;
        for (int i = 0; values != null && i < values.length; i++) {
            Object val = values[i];
            if (val == null || val instanceof NowFunction) {
                continue;
            }

            if (val instanceof String) {
                ps.setString(idx++, (String) val);
            } else if (val instanceof Boolean) {
                ps.setInt(idx++, ((Boolean) val).booleanValue() ? 1 : 0);
            } else {
                ps.setObject(idx++, val);
            }
        }
    }

    /**
     * Search for an existing matching row in the table
     */
    public static final int getIdInternal(Statement stmt, String tableName,
                                          String idName,
                                          String[] extraColumns,
                                          Object[] extraValues)
        throws SQLException
    {
        StringBuffer buf = new StringBuffer("select ");
        buf.append(idName);
        buf.append(" from ");
        buf.append(tableName);

        String orderBy = null;
        boolean firstClause = true;
        for (int i = 0; i < extraColumns.length; i++) {
            if (extraValues[i] instanceof NowFunction) {
                orderBy = " order by " + extraColumns[i] + " desc limit 1";
                continue;
            }

            if (firstClause) {
                buf.append(" where ");
                firstClause = false;
            } else {
                buf.append(" and ");
            }

            if (extraValues[i] != null && extraValues[i] instanceof Double) {
                final int sigDigits = 9;

                buf.append("round(");
                buf.append(extraColumns[i]);
                buf.append(',');
                buf.append(sigDigits);
                buf.append(")=round(?");
                buf.append(',');
                buf.append(sigDigits);
                buf.append(")");

            } else {
                buf.append(extraColumns[i]);

                if (extraValues[i] == null) {
                    buf.append(" is null");
                } else {
                    buf.append("=?");
                }
            }
        }

        if (orderBy != null) {
            buf.append(orderBy);
        }

        String qStr = buf.toString();
        PreparedStatement ps = stmt.getConnection().prepareStatement(qStr);
        try {
            bindValues(ps, extraValues);
            return readId(ps.executeQuery(), qStr);
        } finally {
            ps.close();
        }
    }

    /**
     * Get the ID of the row matching the extra column values, adding
     * a new row if no match is found.
     *
     * @param stmt current statement
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names of columns to search
     * @param extraValues column values to search for
     * @param idMin smallest usable ID
     * @param idMax largest usable ID
     *
     * @return ID associated with matching row ID or new row
     *
     * @throws SQLException if there is a problem
     */
    public static final int getOrAddId(Statement stmt, String tableName,
                                       String idName,
                                       String[] extraColumns,
                                       Object[] extraValues, int idMin,
                                       int idMax)
        throws SQLException
    {
        return getOrAddId(stmt, tableName, idName, extraColumns, extraValues,
                          idMin, idMax, false);
    }

    /**
     * Get the ID of the row matching the extra column values, adding
     * a new row if no match is found.
     *
     * @param stmt current statement
     * @param tableName name of table
     * @param idName name of ID column
     * @param extraColumns names of columns to search
     * @param extraValues column values to search for
     * @param idMin smallest usable ID
     * @param idMax largest usable ID
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return ID associated with matching row ID or new row
     *
     * @throws SQLException if there is a problem
     */
    public static final int getOrAddId(Statement stmt, String tableName,
                                       String idName,
                                       String[] extraColumns,
                                       Object[] extraValues, int idMin,
                                       int idMax, boolean testOnly)
        throws SQLException
    {
        if (extraColumns == null && extraValues != null) {
            throw new SQLException("Column list is null");
        } else if (extraColumns != null && extraValues == null) {
            throw new SQLException("Value list is null");
        } else if (extraColumns != null && extraValues != null &&
                   extraColumns.length != extraValues.length)
        {
            throw new SQLException("Number of columns does not" +
                                   " match number of values");
        }

        stmt.executeUpdate("lock tables " + tableName + " write");
        try {
            int id;
            if (extraColumns == null) {
                // can't look for matching rows, so don't bother trying
                id = ILLEGAL_ID;
            } else {
                id = getIdInternal(stmt, tableName, idName, extraColumns, extraValues);
            }

            if (id == ILLEGAL_ID) {
                if (idMin < 1) {
                    throw new SQLException("Minimum ID " + idMin +
                                           " is too small");
                } else if (idMax < 1) {
                    throw new SQLException("Maximum ID " + idMax +
                                           " is too small");
                } else if (idMin > idMax) {
                    throw new SQLException("Minimum ID " + idMin +
                                           " is too large for maximum ID " +
                                           idMax);
                }

                id = addIdInternal(stmt, tableName, idName, extraColumns,
                                   extraValues, idMin, idMax, false, testOnly);
            }
            return id;
        } finally {
            try {
                stmt.executeUpdate("unlock tables");
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Is this a valid DOM serial number?
     *
     * @param domTagSerial string to check
     *
     * @return <tt>true</tt> if string is a valid DOM serial
     */
    public static final boolean isDOMSerial(String domTagSerial)
    {
        final int normalSerialLength = 8;
        final int longSerialLength = 10;

        if (domTagSerial == null) {
            return false;
        }

        int len = domTagSerial.length();

        if (len < normalSerialLength || len > longSerialLength) {
            return false;
        }

        int counterLen = ILLEGAL_ID;

        if (domTagSerial.startsWith("AMA")) {
            String[] amandaTypes = new String[] { "Sync", "Trig" };
            for (int i = 0; i < amandaTypes.length; i++) {
                if (domTagSerial.indexOf(amandaTypes[i]) == 3) {
                    counterLen = 1;
                    break;
                }
            }
        } else if (domTagSerial.startsWith("SCUBE-")) {
            counterLen = 2;
        } else {
            String[] specials = new String[] { "Ref", "Tst", "Syn" };
            int specStart = 3;
            for (int i = 0; i < specials.length; i++) {
                int tmpEnd = specStart + specials[i].length();
                String subStr = domTagSerial.substring(specStart, tmpEnd);
                if (subStr.equalsIgnoreCase(specials[i])) {
                    counterLen = 2;
                    break;
                }
            }

            if (counterLen < 0) {
                // check the first character
                if ("ATUX".indexOf(domTagSerial.charAt(0)) < 0) {
                    return false;
                }

                // check the second character
                if ("ELKPVX".indexOf(domTagSerial.charAt(1)) < 0) {
                    return false;
                }

                // check the third character
                if ("3456789ABCD".indexOf(domTagSerial.charAt(2)) < 0) {
                    return false;
                }

                // counter is '####', preceded by a lab letter
                counterLen = 4;

                char labChar = domTagSerial.charAt(len - (counterLen + 1));
                if ("PHY".indexOf(labChar) < 0) {
                    return false;
                }
            }
        }

        if (counterLen < 0) {
            return false;
        }

        // make sure the trailing counter is numeric
        try {
            Integer.parseInt(domTagSerial.substring(len - counterLen));
        } catch (NumberFormatException nfe) {
            return false;
        }

        if (len == longSerialLength) {
            // if we have the long form, make sure it contains a valid month
            try {
                final int monthStartingIndex = 3;
                final int monthEndingIndex = 5;
                final int firstMonth = 1;
                final int lastMonth = 12;

                int mon =
                    Integer.parseInt(domTagSerial.substring(monthStartingIndex,
                                                            monthEndingIndex));
                if (mon < firstMonth || mon > lastMonth) {
                    return false;
                }
            } catch (NumberFormatException nfe) {
                return false;
            }
        }

        return true;
    }

    /**
     * Is this a valid DOM main board serial number?
     *
     * @param hardwareSerial string to check
     *
     * @return <tt>true</tt> if string is a valid DOM main board serial
     */
    public static final boolean isMainBoardSerial(String hardwareSerial)
    {
        final int shortSerialLength = 8;
        final int normalSerialLength = 12;

        if (hardwareSerial == null) {
            return false;
        }

        int len = hardwareSerial.length();
        if (len != shortSerialLength && len != normalSerialLength) {
            return false;
        }

        String validChars = "0123456789abcdefABCDEF";

        for (int i = 0; i < len; i++) {
            if (validChars.indexOf(hardwareSerial.charAt(i)) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Quote a string before it is used in a query.
     */
    public static final String quoteString(String str)
    {
        if (str == null) {
            return null;
        }

        char nulChar = '\u0000';
        char ctlZ = '\u001a';
        char backslash = '\\';
        char singleQuote = '\'';

        boolean fixBinary =
            (str.indexOf(nulChar) >= 0 || str.indexOf(ctlZ) >= 0 ||
             str.indexOf(backslash) >= 0);

        if (!fixBinary && str.indexOf(singleQuote) < 0) {
            return "'" + str + "'";
        }

        if (!fixBinary && str.indexOf('\"') < 0) {
            return "\"" + str + "\"";
        }

        int strLen = str.length();
        final int minExtraChars = 3;
        StringBuffer buf = new StringBuffer(strLen + minExtraChars);

        buf.append('\'');
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case '\u0000':
                buf.append("\\0");
                break;
            case '\u001a':
                buf.append("\\z");
                break;
            case '\'':
                buf.append("\\\'");
                break;
            case '\\':
                buf.append("\\\\");
                break;
            default:
                buf.append(ch);
                break;
            }
        }
        buf.append('\'');

        return buf.toString();
    }

    /**
     * Read configuration properties.
     *
     * @param propFile properties file
     *
     * @return properties found in configuration file
     *
     * @throws DOMProdTestException if configuration file cannot be opened
     * @throws IOException if configuration file cannot be read
     */
    public static final Properties readProperties(File propFile)
        throws DOMProdTestException, IOException
    {
        FileInputStream in;
        try {
            in = new FileInputStream(propFile);
        } catch (IOException ioe) {
            throw new DOMProdTestException("Couldn't open " + propFile + ": " +
                                           ioe.getMessage());
        }

        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
