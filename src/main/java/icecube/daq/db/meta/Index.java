package icecube.daq.db.meta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class represents a <tt>MySQL</tt> index.
 */
public class Index
    implements Comparable
{
    /** Name of primary key index. */
    public static final String PRIMARY_NAME = "PRIMARY";

    /** Print debugging messages? */
    private static final boolean DEBUG = false;

    /** Name of associated table. */
    private String table;
    /** Index name. */
    private String name;
    /** Is the index non-unique? */
    private boolean nonUnique;
    /** Is this a primary index? */
    private boolean isPrimary;
    /** Column list. */
    private ArrayList columns;
    /** Has the column list been sorted? */
    private boolean sorted;

    /**
     * Create an <tt>Index</tt>.
     *
     * @param table table name
     * @param name index name
     * @param nonUnique is this index non-unique?
     */
    public Index(String table, String name, boolean nonUnique)
        throws SQLException
    {
        if (table == null) {
            throw new SQLException("Table name is null");
        }
        if (table.trim().length() == 0) {
            throw new SQLException("Bad table name \"" + table + "\"");
        }

        if (name == null) {
            throw new SQLException("Index name is null");
        }
        if (name.trim().length() == 0) {
            throw new SQLException("Bad index name \"" + name + "\"");
        }

        this.table = table;
        this.name = name;
        this.nonUnique = nonUnique;

        // construct column list and mark it as sorted
        columns = new ArrayList();
        // An empty list is trivially sorted. Each add clears this flag.
        sorted = true;

        // A primary index is stored with an empty name. Output code relies on that to omit the
        // name.
        if (name.equals(PRIMARY_NAME)) {
            isPrimary = true;
            this.name = "";
        }
    }

    /**
     * Create a primary <tt>Index</tt>.
     *
     * @param table table name
     * @param nonUnique is this index non-unique?
     * @param list list of column names
     */
    public Index(String table, boolean nonUnique, String[] list)
        throws SQLException
    {
        this(table, PRIMARY_NAME, nonUnique, list, null);
    }

    /**
     * Create a non-primary <tt>Index</tt>.
     *
     * @param table table name
     * @param name index name
     * @param nonUnique is this index non-unique?
     * @param list list of column names
     */
    public Index(String table, String name, boolean nonUnique, String[] list)
        throws SQLException
    {
        this(table, name, nonUnique, list, null);
    }

    /**
     * Create a primary <tt>Index</tt>.
     *
     * @param table table name
     * @param nonUnique is this index non-unique?
     * @param list list of column names
     * @param isAscending list of booleans telling whether each column's order
     *                    is ascending (<tt>true</tt>) or descending
     *                    (<tt>false)</tt>
     *
     * @throws SQLException if there is a problem
     */
    public Index(String table, boolean nonUnique, String[] list,
                 boolean[] isAscending)
        throws SQLException
    {
        this(table, PRIMARY_NAME, nonUnique, list, isAscending);
    }

    /**
     * Create a non-primary <tt>Index</tt>.
     *
     * @param table table name
     * @param name index name
     * @param nonUnique is this index non-unique?
     * @param list list of column names
     * @param isAscending list of booleans telling whether each column's order
     *                    is ascending (<tt>true</tt>) or descending
     *                    (<tt>false)</tt>
     *
     * @throws SQLException if there is a problem
     */
    public Index(String table, String name, boolean nonUnique, String[] list,
                 boolean[] isAscending)
        throws SQLException
    {
        // Validation of the table and index names happens in the three-argument constructor before
        // the column checks.
        this(table, name, nonUnique);

        if (list == null) {
            throw new SQLException("Index " + table + "." + name +
                                   " has null list of columns");
        }
        if (list.length == 0) {
            throw new SQLException("Index " + table + "." + name +
                                   " has empty list of columns");
        }
        // A null isAscending array means every column is ascending. Otherwise the two arrays must
        // be the same length.
        if (isAscending != null && list.length != isAscending.length) {
            throw new SQLException("Mismatch between length of column list" +
                                   " (" + list.length + ") and length of" +
                                   " isAscending list (" +
                                   isAscending.length + ")");
        }

        for (int i = 0; i < list.length; i++) {
            boolean isAsc = isAscending == null || isAscending[i];
            // Positions are 1-based, in list order. IndexColumn rejects anything below 1.
            add(i + 1, list[i], isAsc);
        }
    }

    /**
     * Add a column to the index.
     *
     * @param pos column position
     * @param colName column name
     * @param isAscending is the column's order ascending?
     *
     * @throws SQLException if there is a problem
     */
    public void add(int pos, String colName, boolean isAscending)
        throws SQLException
    {
        columns.add(new IndexColumn(pos, colName, isAscending));
        // Duplicate positions or names are not checked. Order is restored by sorting on position
        // when columns() is called.
        sorted = false;
    }

    /**
     * Append the "create index" SQL command to the buffer.
     *
     * @param buf string buffer
     */
    private void appendCreateMySQL(StringBuffer buf)
    {
        // Example: "create unique index idx on t(a, b desc);". A primary index gives "create
        // primary index on t(a);" because its name is empty.
        buf.append("create ");
        if (isPrimary) {
            buf.append("primary ");
        } else if (!nonUnique) {
            buf.append("unique ");
        }
        buf.append("index ");
        if (!name.equals("")) {
            buf.append(name);
            buf.append(' ');
        }
        buf.append("on ");
        buf.append(table);
        buf.append("(");

        boolean needComma = false;
        Iterator iter = columns();
        while (iter.hasNext()) {
            if (!needComma) {
                needComma = true;
            } else {
                buf.append(", ");
            }
            buf.append(iter.next());
        }

        buf.append(");");
    }

    /**
     * Append the SQL which defined this index in a "create table" statement.
     *
     * @param buf string buffer
     */
    void appendMySQLTableSQL(StringBuffer buf)
    {
        // Example forms: "primary key(a,b)", "unique key idx (a)", "key idx (a,b desc)".
        if (isPrimary) {
            buf.append("primary ");
        } else if (!nonUnique) {
            buf.append("unique ");
        }
        buf.append("key");
        if (!isPrimary) {
            buf.append(' ');
            buf.append(name);
            buf.append(' ');
        }
        buf.append('(');

        boolean firstCol = false;
        Iterator iter = columns();
        while (iter.hasNext()) {
            if (!firstCol) {
                firstCol = true;
            } else {
                buf.append(',');
            }
            buf.append(iter.next());
        }
        buf.append(')');
    }

    /**
     * Return an iterator which returns the columns in this index.
     *
     * @return iterator
     */
    public Iterator columns()
    {
        // Columns are sorted by position first (see IndexColumn.compareTo), so iteration follows
        // the declared column order.
        if (!sorted) {
            Collections.sort(columns);
            sorted = true;
        }

        return columns.iterator();
    }

    /**
     * Compare this index to the specified object.
     *
     * @param obj object to compare to this index
     *
     * @return <tt>-1</tt> if this index is "less than" <tt>obj</tt>,
     *         <tt>0</tt> if they are equal,
     *         <tt>1</tt> if this index is "greater than" <tt>obj</tt>
     */
    public int compareTo(Object obj)
    {
        if (obj == null) {
            return 1;
        }

        if (!(obj instanceof Index)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((Index) obj);
    }

    /**
     * Compare this index with the specified index.
     *
     * @param idx index
     *
     * @return &lt;0 if this index is lexically before <tt>idx</tt>,
     *         0 if they have the same contents,
     *         &gt;0 if this index os lexically after <tt>idx</tt>
     */
    public int compareTo(Index idx)
    {
        int cmp = table.compareTo(idx.table);
        if (cmp == 0) {
            cmp = name.compareTo(idx.name);
            if (cmp == 0) {
                cmp = ComparableUtil.compareBoolean(nonUnique, idx.nonUnique);
                if (cmp == 0) {
                    // Note the reversed operands: an index with more columns sorts before one with
                    // fewer. Sizes are non-negative, so there is no overflow.
                    cmp = idx.columns.size() - columns.size();
                    if (cmp == 0) {
                        Iterator cIter = columns();
                        Iterator iIter = idx.columns();
                        // Only this index's iterator is checked, which is enough because both
                        // sizes were just found equal.
                        for (int num = 0; cmp == 0 && cIter.hasNext(); num++) {
                            final IndexColumn cCol =
                                (IndexColumn) cIter.next();
                            final IndexColumn iCol =
                                (IndexColumn) iIter.next();
                            cmp = cCol.compareTo(iCol);
                        }
                    }
                }
            }
        }

        return cmp;
    }

    /**
     * Does the specified object match this index?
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
     * Get a list of column names in this index.
     *
     * @return column names
     */
    public String[] getColumnNames()
    {
        // Reads the list directly, so the names are in insertion order unless columns() has sorted
        // it since the last add.
        final String[] colList = new String[columns.size()];
        for (int i = 0; i < colList.length; i++) {
            colList[i] = ((IndexColumn) columns.get(i)).getName();
        }

        return colList;
    }

    /**
     * Get the index listing in MySQL command format.
     *
     * @return listing
     */
    public String getCreateSQL()
    {
        final StringBuffer buf = new StringBuffer();
        appendCreateMySQL(buf);
        return buf.toString();
    }

    /**
     * Get this index's (unqualified) name.
     *
     * @return index name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the name of the associated table.
     *
     * @return table name
     */
    public String getTableName()
    {
        return table;
    }

    /**
     * Is this index non-unique?
     *
     * @return <tt>true</tt> if the index is not unique
     */
    public boolean isNonUnique()
    {
        return nonUnique;
    }

    /**
     * Is this a primary index?
     *
     * @return <tt>true</tt> if this is a primary index
     */
    public boolean isPrimary()
    {
        return isPrimary;
    }

    /**
     * Has-has code.
     *
     * @return hashcode for index
     */
    public int hashCode()
    {
        // Uses only fields that equals also compares, so equal indexes get equal hash codes.
        return name.hashCode() + (nonUnique ? 1 : 0);
    }

    /**
     * Return a nicely formatted string of this object's contents.
     *
     * @return string
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        appendCreateMySQL(buf);
        return buf.toString();
    }
}
