package icecube.daq.db.meta;

import java.sql.SQLException;

/**
 * This class represents a <tt>MySQL</tt> index column.
 */
public class IndexColumn
    implements Comparable
{
    /** Print debugging messages? */
    private static final boolean DEBUG = false;

    /** Position index. */
    private int pos;
    /** Column name. */
    private String colName;
    /** Is the order ascending? */
    private boolean isAscending;

    /**
     * Create an <tt>IndexColumn</tt>.
     *
     * @param pos column position
     * @param colName column name
     * @param isAscending is the order ascending?
     *
     * @throws SQLException if there is a problem
     */
    public IndexColumn(int pos, String colName, boolean isAscending)
        throws SQLException
    {
        // Positions start at 1. Because both positions are then positive, the subtraction in
        // compareTo cannot overflow.
        if (pos <= 0) {
            throw new SQLException("Position index cannot be less than 1");
        }

        if (colName == null) {
            throw new SQLException("Index column#" + pos + " name is null");
        }
        if (colName.trim().length() == 0) {
            throw new SQLException("Bad index column#" + pos + " name \"" +
                                   colName + "\"");
        }
        // Only a space inside the trimmed name is rejected. Leading or trailing spaces pass, and
        // the name is stored untrimmed.
        if (colName.trim().indexOf(' ') >= 0) {
            throw new SQLException("Index column#" + pos + " name \"" +
                                   colName + "\" contains whitespace");
        }

        this.pos = pos;
        this.colName = colName;
        this.isAscending = isAscending;
    }

    /**
     * Compare this column to the specified column.
     *
     * @param obj column to compare to this column
     *
     * @return <tt>-1</tt> if this column is "less than" <tt>col</tt>,
     *         <tt>0</tt> if they are equal,
     *         <tt>1</tt> if this column is "greater than" <tt>col</tt>
     */
    public int compareTo(Object obj)
    {
        if (obj == null) {
            return 1;
        }

        if (!(obj instanceof IndexColumn)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((IndexColumn) obj);
    }

    /**
     * Compare this column to the specified column.
     *
     * @param col column to compare to this column
     *
     * @return <tt>-1</tt> if this column is "less than" <tt>col</tt>,
     *         <tt>0</tt> if they are equal,
     *         <tt>1</tt> if this column is "greater than" <tt>col</tt>
     */
    public int compareTo(IndexColumn col)
    {
        // Position comes first, so sorting an index's columns restores their declared order. Name
        // and direction only break ties.
        int cmp = pos - col.pos;
        if (cmp == 0) {
            cmp = colName.compareTo(col.colName);
            if (cmp == 0) {
                cmp = ComparableUtil.compareBoolean(isAscending,
                                                    col.isAscending);
            }
        }

        return cmp;
    }

    /**
     * Does the specified object match this column?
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
     * Get the name of the column.
     *
     * @return column name
     */
    public String getName()
    {
        return colName;
    }

    /**
     * Get the column's position.
     *
     * @return position index
     */
    public int getPosition()
    {
        return pos;
    }

    /**
     * Is this column's order ascending?
     *
     * @return <tt>true</tt> if the order is ascending
     */
    public boolean isAscending()
    {
        return isAscending;
    }

    /**
     * Has-has code.
     *
     * @return hashcode for column
     */
    public int hashCode()
    {
        // Built from the same three fields as compareTo, so equal columns hash equally.
        return pos + colName.hashCode() + (isAscending ? 1 : 0);
    }

    /**
     * Return a nicely formatted string of this object's contents.
     *
     * @return string
     */
    public String toString()
    {
        // Ascending is the default and gets no suffix. Descending prints, for example, "b desc".
        if (!isAscending) {
            return colName + " desc";
        }

        return colName;
    }
}
