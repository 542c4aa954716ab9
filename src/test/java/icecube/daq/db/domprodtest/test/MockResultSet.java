/*
 * Plays back rows that a test scripts ahead of time with addActualRow, acting as a forward-only
 * JDBC ResultSet read by column index. The cursor rowNum starts before the first row, and next()
 * advances it. getInt, getString and getTimestamp read the current row through getValue, which
 * also records for wasNull() whether the value was null. close() sets a flag that next() and
 * verify() check, so a test calls verify() once the code under test has finished. Every ResultSet
 * method besides next, those three getters, wasNull and close throws Error.
 */
package icecube.daq.db.domprodtest.test;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Scripted JDBC ResultSet for tests: returns the rows it was given, and
 * verify() fails if it was never closed.
 */
public class MockResultSet
    implements ResultSet
{
    /**
     * Used only in the Error messages and in toString.
     */
    private String name;
    /**
     * Each entry is one row, held as an Object array in which element 0 is column 1. Rows come
     * back in the order they were added.
     */
    private ArrayList rows = new ArrayList();
    /**
     * Cursor index into rows. -1 means before the first row, and any value at or past rows.size()
     * means past the end.
     */
    private int rowNum = -1;
    /**
     * Whether the last value read through getValue was null. It is false until the first read.
     */
    private boolean lastNull;
    /**
     * Set by close() and never cleared.
     */
    private boolean closed;

    /**
     * The set starts with no rows. If none are added, the first next() returns false.
     */
    public MockResultSet(String name)
    {
        this.name = name;
    }

    /**
     * Callers reuse their row arrays, so a copy is kept.
     */
    public void addActualRow(Object[] row)
    {
        // The copy is shallow: the array is new, but its elements are the same objects the caller
        // passed. Rows may be added even after reading has begun, because next() compares against
        // the current size.
        rows.add(row.clone());
    }

    public void verify()
    {
        // Checks only that close() was called at some point. It does not check how many rows were
        // read.
        if (!closed) {
            throw new Error(name + " was not closed");
        }
    }

    private Object getValue(int col)
    {
        // Column numbers are 1-based as in JDBC, so column 1 is element 0. There is no range
        // check. Reading before the first next(), or after next() has returned false, makes
        // rows.get throw IndexOutOfBoundsException. A column beyond the row's length throws
        // ArrayIndexOutOfBoundsException.
        Object val = ((Object[]) rows.get(rowNum))[col - 1];
        // Each of the three typed getters goes through here, so wasNull() reports on the most
        // recent read, whichever getter made it.
        lastNull = (val == null);
        return val;
    }

    // ResultSet implementations
    public boolean next()
        throws SQLException
    {
        // A closed set fails with Error rather than SQLException, so a catch for SQLException in
        // the code under test does not absorb it.
        if (closed) {
            throw new Error(name + " is closed");
        }
        // The pre-increment moves the cursor before the comparison. With two rows, successive
        // calls return true (rowNum 0), true (1), then false (2). Each later call still
        // increments, so rowNum keeps growing past the end.
        return ++rowNum < rows.size();
    }

    public int getInt(int col)
        throws SQLException
    {
        Object val = getValue(col);
        // Follows the JDBC rule that SQL NULL reads as 0 for an int, with wasNull() then true. A
        // non-null value must be an Integer; a Long in the row, for example, makes the cast throw
        // ClassCastException.
        return (val == null ? 0 : ((Integer) val).intValue());
    }

    public String getString(int col)
        throws SQLException
    {
        // No conversion is done: the stored object must be a String or null, or the cast throws
        // ClassCastException. Null is returned as null, with wasNull() then true.
        return (String) getValue(col);
    }

    public Timestamp getTimestamp(int col)
        throws SQLException
    {
        // Same rule as getString: the row must hold a Timestamp or null, and the stored object is
        // returned as it is.
        return (Timestamp) getValue(col);
    }

    public boolean wasNull()
        throws SQLException
    {
        // Before any getter has run, this returns false, the field's default.
        return lastNull;
    }

    public void close()
        throws SQLException
    {
        // Calling close twice is harmless. After closing, next() throws, but the getters can still
        // read the current row, because getValue does not look at the flag.
        closed = true;
    }

    /**
     * Anything not scripted throws Error, so any unexpected use of the result set fails the test.
     */
    public boolean getBoolean(int a) { throw new Error("Unimplemented"); }
    /**
     * Getters for the other primitive types throw, so a row can only be read as int, String or
     * Timestamp.
     */
    public byte getByte(int a) { throw new Error("Unimplemented"); }
    public short getShort(int a) { throw new Error("Unimplemented"); }
    public long getLong(int a) { throw new Error("Unimplemented"); }
    public float getFloat(int a) { throw new Error("Unimplemented"); }
    public double getDouble(int a) { throw new Error("Unimplemented"); }
    public BigDecimal getBigDecimal(int a, int b) { throw new Error("Unimplemented"); }
    public byte[] getBytes(int a) { throw new Error("Unimplemented"); }
    /**
     * Date and Time reads throw as well, so a time column must be read with getTimestamp(int).
     */
    public Date getDate(int a) { throw new Error("Unimplemented"); }
    public Time getTime(int a) { throw new Error("Unimplemented"); }
    public InputStream getAsciiStream(int a) { throw new Error("Unimplemented"); }
    public InputStream getUnicodeStream(int a) { throw new Error("Unimplemented"); }
    public InputStream getBinaryStream(int a) { throw new Error("Unimplemented"); }
    /**
     * Access by column label is not scripted. Only the index-based getInt, getString and
     * getTimestamp work, so code under test must read columns by number.
     */
    public String getString(String a) { throw new Error("Unimplemented"); }
    public boolean getBoolean(String a) { throw new Error("Unimplemented"); }
    public byte getByte(String a) { throw new Error("Unimplemented"); }
    public short getShort(String a) { throw new Error("Unimplemented"); }
    public int getInt(String a) { throw new Error("Unimplemented"); }
    public long getLong(String a) { throw new Error("Unimplemented"); }
    public float getFloat(String a) { throw new Error("Unimplemented"); }
    public double getDouble(String a) { throw new Error("Unimplemented"); }
    public BigDecimal getBigDecimal(String a, int b) { throw new Error("Unimplemented"); }
    public byte[] getBytes(String a) { throw new Error("Unimplemented"); }
    public Date getDate(String a) { throw new Error("Unimplemented"); }
    public Time getTime(String a) { throw new Error("Unimplemented"); }
    public Timestamp getTimestamp(String a) { throw new Error("Unimplemented"); }
    public InputStream getAsciiStream(String a) { throw new Error("Unimplemented"); }
    public InputStream getUnicodeStream(String a) { throw new Error("Unimplemented"); }
    public InputStream getBinaryStream(String a) { throw new Error("Unimplemented"); }
    /**
     * getWarnings throws rather than returning null, so code under test must not ask for warnings.
     */
    public SQLWarning getWarnings() { throw new Error("Unimplemented"); }
    public void clearWarnings() { throw new Error("Unimplemented"); }
    public String getCursorName() { throw new Error("Unimplemented"); }
    public ResultSetMetaData getMetaData() { throw new Error("Unimplemented"); }
    public Object getObject(int a) { throw new Error("Unimplemented"); }
    public Object getObject(String a) { throw new Error("Unimplemented"); }
    public int findColumn(String a) { throw new Error("Unimplemented"); }
    public Reader getCharacterStream(int a) { throw new Error("Unimplemented"); }
    public Reader getCharacterStream(String a) { throw new Error("Unimplemented"); }
    public BigDecimal getBigDecimal(int a) { throw new Error("Unimplemented"); }
    public BigDecimal getBigDecimal(String a) { throw new Error("Unimplemented"); }
    /**
     * Cursor queries and scrolling all throw. The only movement supported is forward through
     * next().
     */
    public boolean isBeforeFirst() { throw new Error("Unimplemented"); }
    public boolean isAfterLast() { throw new Error("Unimplemented"); }
    public boolean isFirst() { throw new Error("Unimplemented"); }
    public boolean isLast() { throw new Error("Unimplemented"); }
    public void beforeFirst() { throw new Error("Unimplemented"); }
    public void afterLast() { throw new Error("Unimplemented"); }
    public boolean first() { throw new Error("Unimplemented"); }
    public boolean last() { throw new Error("Unimplemented"); }
    public int getRow() { throw new Error("Unimplemented"); }
    public boolean absolute(int a) { throw new Error("Unimplemented"); }
    public boolean relative(int a) { throw new Error("Unimplemented"); }
    public boolean previous() { throw new Error("Unimplemented"); }
    /**
     * Fetch hints are not accepted, so code under test must not set a fetch direction or size.
     */
    public void setFetchDirection(int a) { throw new Error("Unimplemented"); }
    public int getFetchDirection() { throw new Error("Unimplemented"); }
    public void setFetchSize(int a) { throw new Error("Unimplemented"); }
    public int getFetchSize() { throw new Error("Unimplemented"); }
    public int getType() { throw new Error("Unimplemented"); }
    public int getConcurrency() { throw new Error("Unimplemented"); }
    public boolean rowUpdated() { throw new Error("Unimplemented"); }
    public boolean rowInserted() { throw new Error("Unimplemented"); }
    public boolean rowDeleted() { throw new Error("Unimplemented"); }
    /**
     * Every update method throws, so the set can only be read.
     */
    public void updateNull(int a) { throw new Error("Unimplemented"); }
    public void updateBoolean(int a, boolean b) { throw new Error("Unimplemented"); }
    public void updateByte(int a, byte b) { throw new Error("Unimplemented"); }
    public void updateShort(int a, short b) { throw new Error("Unimplemented"); }
    public void updateInt(int a, int b) { throw new Error("Unimplemented"); }
    public void updateLong(int a, long b) { throw new Error("Unimplemented"); }
    public void updateFloat(int a, float b) { throw new Error("Unimplemented"); }
    public void updateDouble(int a, double b) { throw new Error("Unimplemented"); }
    public void updateBigDecimal(int a, BigDecimal b) { throw new Error("Unimplemented"); }
    public void updateString(int a, String b) { throw new Error("Unimplemented"); }
    public void updateBytes(int a, byte[] b) { throw new Error("Unimplemented"); }
    public void updateDate(int a, Date b) { throw new Error("Unimplemented"); }
    public void updateTime(int a, Time b) { throw new Error("Unimplemented"); }
    public void updateTimestamp(int a, Timestamp b) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(int a, InputStream b, int c) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(int a, InputStream b, int c) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(int a, Reader b, int c) { throw new Error("Unimplemented"); }
    public void updateObject(int a, Object b, int c) { throw new Error("Unimplemented"); }
    public void updateObject(int a, Object b) { throw new Error("Unimplemented"); }
    public void updateNull(String a) { throw new Error("Unimplemented"); }
    public void updateBoolean(String a, boolean b) { throw new Error("Unimplemented"); }
    public void updateByte(String a, byte b) { throw new Error("Unimplemented"); }
    public void updateShort(String a, short b) { throw new Error("Unimplemented"); }
    public void updateInt(String a, int b) { throw new Error("Unimplemented"); }
    public void updateLong(String a, long b) { throw new Error("Unimplemented"); }
    public void updateFloat(String a, float b) { throw new Error("Unimplemented"); }
    public void updateDouble(String a, double b) { throw new Error("Unimplemented"); }
    public void updateBigDecimal(String a, BigDecimal b) { throw new Error("Unimplemented"); }
    public void updateString(String a, String b) { throw new Error("Unimplemented"); }
    public void updateBytes(String a, byte[] b) { throw new Error("Unimplemented"); }
    public void updateDate(String a, Date b) { throw new Error("Unimplemented"); }
    public void updateTime(String a, Time b) { throw new Error("Unimplemented"); }
    public void updateTimestamp(String a, Timestamp b) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(String a, InputStream b, int c) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(String a, InputStream b, int c) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(String a, Reader b, int c) { throw new Error("Unimplemented"); }
    public void updateObject(String a, Object b, int c) { throw new Error("Unimplemented"); }
    public void updateObject(String a, Object b) { throw new Error("Unimplemented"); }
    /**
     * Inserting, updating, deleting and refreshing rows throw as well.
     */
    public void insertRow() { throw new Error("Unimplemented"); }
    public void updateRow() { throw new Error("Unimplemented"); }
    public void deleteRow() { throw new Error("Unimplemented"); }
    public void refreshRow() { throw new Error("Unimplemented"); }
    public void cancelRowUpdates() { throw new Error("Unimplemented"); }
    public void moveToInsertRow() { throw new Error("Unimplemented"); }
    public void moveToCurrentRow() { throw new Error("Unimplemented"); }
    /**
     * The set holds no reference to a statement, so getStatement throws.
     */
    public Statement getStatement() { throw new Error("Unimplemented"); }
    public Object getObject(int a, Map b) { throw new Error("Unimplemented"); }
    public Ref getRef(int a) { throw new Error("Unimplemented"); }
    public Blob getBlob(int a) { throw new Error("Unimplemented"); }
    public Clob getClob(int a) { throw new Error("Unimplemented"); }
    public Array getArray(int a) { throw new Error("Unimplemented"); }
    public Object getObject(String a, Map b) { throw new Error("Unimplemented"); }
    public Ref getRef(String a) { throw new Error("Unimplemented"); }
    public Blob getBlob(String a) { throw new Error("Unimplemented"); }
    public Clob getClob(String a) { throw new Error("Unimplemented"); }
    public Array getArray(String a) { throw new Error("Unimplemented"); }
    /**
     * The Calendar forms of the date and time getters throw. Only getTimestamp(int) works, and it
     * returns the stored object with no time zone adjustment.
     */
    public Date getDate(int a, Calendar b) { throw new Error("Unimplemented"); }
    public Date getDate(String a, Calendar b) { throw new Error("Unimplemented"); }
    public Time getTime(int a, Calendar b) { throw new Error("Unimplemented"); }
    public Time getTime(String a, Calendar b) { throw new Error("Unimplemented"); }
    public Timestamp getTimestamp(int a, Calendar b) { throw new Error("Unimplemented"); }
    public Timestamp getTimestamp(String a, Calendar b) { throw new Error("Unimplemented"); }
    public URL getURL(int a) { throw new Error("Unimplemented"); }
    public URL getURL(String a) { throw new Error("Unimplemented"); }
    public void updateRef(int a, Ref b) { throw new Error("Unimplemented"); }
    public void updateRef(String a, Ref b) { throw new Error("Unimplemented"); }
    public void updateBlob(int a, Blob b) { throw new Error("Unimplemented"); }
    public void updateBlob(String a, Blob b) { throw new Error("Unimplemented"); }
    public void updateClob(int a, Clob b) { throw new Error("Unimplemented"); }
    public void updateClob(String a, Clob b) { throw new Error("Unimplemented"); }
    public void updateArray(int a, Array b) { throw new Error("Unimplemented"); }
    public void updateArray(String a, Array b) { throw new Error("Unimplemented"); }
    public RowId getRowId(int a) { throw new Error("Unimplemented"); }
    public RowId getRowId(String a) { throw new Error("Unimplemented"); }
    public void updateRowId(int a, RowId b) { throw new Error("Unimplemented"); }
    public void updateRowId(String a, RowId b) { throw new Error("Unimplemented"); }
    public int getHoldability() { throw new Error("Unimplemented"); }
    /**
     * isClosed is not scripted. The closed flag is read only by next() and verify().
     */
    public boolean isClosed() { throw new Error("Unimplemented"); }
    public void updateNString(int a, String b) { throw new Error("Unimplemented"); }
    public void updateNString(String a, String b) { throw new Error("Unimplemented"); }
    public void updateNClob(int a, NClob b) { throw new Error("Unimplemented"); }
    public void updateNClob(String a, NClob b) { throw new Error("Unimplemented"); }
    public NClob getNClob(int a) { throw new Error("Unimplemented"); }
    public NClob getNClob(String a) { throw new Error("Unimplemented"); }
    public SQLXML getSQLXML(int a) { throw new Error("Unimplemented"); }
    public SQLXML getSQLXML(String a) { throw new Error("Unimplemented"); }
    public void updateSQLXML(int a, SQLXML b) { throw new Error("Unimplemented"); }
    public void updateSQLXML(String a, SQLXML b) { throw new Error("Unimplemented"); }
    public String getNString(int a) { throw new Error("Unimplemented"); }
    public String getNString(String a) { throw new Error("Unimplemented"); }
    public Reader getNCharacterStream(int a) { throw new Error("Unimplemented"); }
    public Reader getNCharacterStream(String a) { throw new Error("Unimplemented"); }
    public void updateNCharacterStream(int a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateNCharacterStream(String a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(int a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(int a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(int a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(String a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(String a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(String a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateBlob(int a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateBlob(String a, InputStream b, long c) { throw new Error("Unimplemented"); }
    public void updateClob(int a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateClob(String a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateNClob(int a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateNClob(String a, Reader b, long c) { throw new Error("Unimplemented"); }
    public void updateNCharacterStream(int a, Reader b) { throw new Error("Unimplemented"); }
    public void updateNCharacterStream(String a, Reader b) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(int a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(int a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(int a, Reader b) { throw new Error("Unimplemented"); }
    public void updateAsciiStream(String a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateBinaryStream(String a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateCharacterStream(String a, Reader b) { throw new Error("Unimplemented"); }
    public void updateBlob(int a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateBlob(String a, InputStream b) { throw new Error("Unimplemented"); }
    public void updateClob(int a, Reader b) { throw new Error("Unimplemented"); }
    public void updateClob(String a, Reader b) { throw new Error("Unimplemented"); }
    public void updateNClob(int a, Reader b) { throw new Error("Unimplemented"); }
    public void updateNClob(String a, Reader b) { throw new Error("Unimplemented"); }
    /**
     * The typed getObject lookups throw, like the other getObject forms.
     */
    public Object getObject(int a, Class b) { throw new Error("Unimplemented"); }
    public Object getObject(String a, Class b) { throw new Error("Unimplemented"); }
    /**
     * The set cannot be unwrapped, and both unwrap and isWrapperFor throw.
     */
    public Object unwrap(Class a) { throw new Error("Unimplemented"); }
    public boolean isWrapperFor(Class a) { throw new Error("Unimplemented"); }

    /**
     * Returns the name given to the constructor, the same text that begins this class's Error
     * messages.
     */
    public String toString()
    {
        return name;
    }
}
