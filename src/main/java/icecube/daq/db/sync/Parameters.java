package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Access to "Parameters" table.
 */
public final class Parameters
    implements DBObject
{
    /** cached copy of DB URL */
    private static String cachedDB;

    /** list of parameters */
    private static Parameters[] array;

    /** section name */
    private String Section;
    /** parameter tag */
    private String Tag;
    /** parameter short value */
    private String ValueShort;
    /** parameter value */
    private String Value;

    /**
     * Create a Parameters entry.
     *
     * @param Section parameter's section name
     * @param Tag parameter's tag
     * @param ValueShort short form of parameter's value
     * @param Value parameter's value
     */
    private Parameters(String Section, String Tag, String ValueShort,
                       String Value)
    {
        this.Section = Section;
        this.Tag = Tag;
        this.ValueShort = ValueShort;
        this.Value = Value;
    }

    /**
     * Add a parameter to the database.
     *
     * @param stmt SQL statement
     * @param Section parameter's section name
     * @param Tag parameter's tag
     * @param ValueShort short form of parameter's value
     * @param Value parameter's value
     * @param testOnly if <tt>true</tt>, only print the SQL command
     *
     * @return new Parameters object
     */
    private static Parameters add(Statement stmt, String Section, String Tag,
                                  String ValueShort, String Value,
                                  boolean testOnly)
        throws SQLException
    {
        final String iStr =
            ("insert into Parameters(Section,Tag,ValueShort,Value)values(" +
             DOMProdTestUtil.quoteString(Section) + "," +
             DOMProdTestUtil.quoteString(Tag) + "," +
             DOMProdTestUtil.quoteString(ValueShort) + "," +
             DOMProdTestUtil.quoteString(Value) + ")");
        // In test mode nothing is written, yet a new object is still returned.
        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            int rows = stmt.executeUpdate(iStr);
            if (rows != 1) {
                throw new SQLException("Couldn't insert section '" + Section +
                                       "', tag '" + Tag + "', valueShort '" +
                                       ValueShort + "', value '" + Value + "'");
            }
        }

        // The static array returned by list is not updated here. The new row appears only after
        // clearStatic, or after a different connection URL forces a reload.
        return new Parameters(Section, Tag, ValueShort, Value);
    }

    /**
     * Clear all static DB values.
     */
    public static void clearStatic()
    {
        // The next list call will query the database again.
        cachedDB = null;
        array = null;
    }

    /**
     * Add a copy of this object to the database.
     *
     * @param stmt SQL statement
     */
    public Parameters copy(Statement stmt)
        throws SQLException
    {
        return copy(stmt, false);
    }

    /**
     * Add a copy of this object to the database.
     *
     * @param stmt SQL statement
     * @param testOnly if <tt>true</tt>, only print the SQL command
     */
    public Parameters copy(Statement stmt, boolean testOnly)
        throws SQLException
    {
        return add(stmt, Section, Tag, ValueShort, Value, testOnly);
    }

    /**
     * Get this object's unique ID.
     * @return ID
     */
    public int getId()
    {
        // This is the sum of two hash codes and wraps on int overflow. It is not unique: Section
        // "a" (97) with ValueShort "b" (98) and the reverse pair both give 195. A null Section or
        // ValueShort throws NullPointerException.
        return Section.hashCode() + ValueShort.hashCode();
    }

    /**
     * Get the parameter's section.
     * @return Section
     */
    public String getSection()
    {
        return Section;
    }

    /**
     * Get short value.
     * @return ValueShort
     */
    public String getShortValue()
    {
        return ValueShort;
    }

    /**
     * Get the parameter's tag.
     * @return Tag
     */
    public String getTag()
    {
        return Tag;
    }

    /**
     * Get the parameter's value.
     * @return Value
     */
    public String getValue()
    {
        return Value;
    }

    /**
     * Get the parameter's short value.
     * @return ValueShort
     */
    public String getValueShort()
    {
        return ValueShort;
    }

    /**
     * Build the static list of Parameters values.
     *
     * @param stmt SQL statement
     */
    private static void initialize(Statement stmt)
        throws SQLException
    {
        final String qStr = "select Section,Tag,ValueShort,Value" +
            " from Parameters order by Section,ValueShort";
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        while (rs.next()) {
            final String Section = rs.getString(1);
            final String Tag = rs.getString(2);
            final String ValueShort = rs.getString(3);
            final String Value = rs.getString(4);

            list.add(new Parameters(Section, Tag, ValueShort, Value));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }

        // The array is replaced only after the whole result set has been read, and the URL is
        // recorded last. A failed query or read therefore leaves the previous cache in place.
        array = new Parameters[list.size()];
        list.toArray(array);

        cachedDB = stmt.getConnection().getMetaData().getURL();
    }

    /**
     * Has static list been initialized?
     *
     * @return <tt>true</tt> if static list has been initialized
     */
    public static boolean isInitialized()
    {
        return array != null;
    }

    /**
     * Get the list of Parameters values.
     *
     * @param stmt SQL statement
     *
     * @return array of Parameters
     */
    public static Parameters[] list(Statement stmt)
        throws SQLException
    {
        // The cache is reused while the connection URL matches. A null stmt returns the cached
        // array, but fails when nothing is cached yet, because initialize then uses the null
        // statement. All callers share the same returned array.
        if (array == null ||
            (stmt != null &&
             !stmt.getConnection().getMetaData().getURL().equals(cachedDB)))
        {
            initialize(stmt);
        }

        return array;
    }

    /**
     * Updates Parameter's tag, short value, and value.
     * If no tag or value is provided, complain.
     *
     * @param stmt SQL statement
     *
     * @param newTag new parameter's tag
     * @param newValueShort new parameter's short value
     * @param newValue new parameter's value
     */
    public void update(Statement stmt, String newTag, String newValueShort,
                       String newValue)
        throws DOMProdTestException, SQLException
    {
        update(stmt, newTag, newValueShort, newValue, false);
    }

    /**
     * Updates Parameter's tag, short value, and value.
     * If no tag or value is provided, complain.
     *
     * @param stmt SQL statement
     *
     * @param newTag new parameter's tag
     * @param newValueShort new parameter's short value
     * @param newValue new parameter's value
     * @param testOnly if <tt>true</tt>, only print the SQL command
     */
    public void update(Statement stmt, String newTag, String newValueShort,
                       String newValue, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        // Tag must be non-null and Value must contain some non-whitespace character. ValueShort is
        // not checked and may be null.
        if (newTag == null) {
            throw new DOMProdTestException("Parameter tag cannot be null");
        }

        if (newValue == null || newValue.trim().length() == 0) {
            throw new DOMProdTestException("Parameter value cannot be null");
        }

        // The where clause matches all four current values, so a row changed elsewhere since it
        // was loaded is not touched.
        final String uStr = "update Parameters set Tag=" +
            DOMProdTestUtil.quoteString(newTag) +
            ",ValueShort=" + DOMProdTestUtil.quoteString(newValueShort) +
            ",Value=" + DOMProdTestUtil.quoteString(newValue) +
            " where Section=" + DOMProdTestUtil.quoteString(Section) +
            " and Tag=" + DOMProdTestUtil.quoteString(Tag) +
            (ValueShort == null ? " and ValueShort is null" :
             " and ValueShort=" + DOMProdTestUtil.quoteString(ValueShort)) +
            " and Value=" + DOMProdTestUtil.quoteString(Value);

        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            int rows = stmt.executeUpdate(uStr);
            // A count other than one, including several identical rows, throws after the statement
            // has run. This object's fields then keep their old values.
            if (rows != 1) {
                throw new SQLException("Expected to update 1 row, not " + rows);
            }
        }

        // The fields change only after success or in test mode, so they keep matching the row for
        // the next update's where clause. If this object came from list, the cached entry changes
        // too, because the array holds the same objects.
        Tag = newTag;
        ValueShort = newValueShort;
        Value = newValue;
    }

    /**
     * Return a debugging string
     * @return representation
     */
    public String toString()
    {
        return "Parameters[Section=" + Section + ",Tag=" + Tag +
            ",ValueShort=" + ValueShort + ",Value=" + Value + "]";
    }
}
