package icecube.daq.db.meta;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This represents a MySQL table and is able to describe and recreate the
 * table in the database.
 */
public class Table
    implements Comparable
{
    private static final boolean DEBUG = false;

    /** Table name. */
    private String name;
    /** List of columns in this table. */
    private ArrayList columns;
    /** Map of indexes in this table keyed by name. */
    private HashMap indexes;

    /**
     * Create a table by reading its meta data.
     *
     * @param meta database meta data
     * @param catalog table catalog name
     * @param name table name
     */
    public Table(DatabaseMetaData meta, String catalog, String name)
        throws SQLException
    {
        // The name must be set first because both loaders query the metadata by it.
        this.name = name;

        loadColumns(meta, catalog);
        loadIndexes(meta, catalog);
    }

    /**
     * Create an empty table.
     *
     * @param name table name
     */
    public Table(String name)
    {
        this.name = name;

        // Columns and indexes stay null until the first add. getNumberOfColumns, indexes and the
        // comparisons treat null as empty.
        columns = null;
        indexes = null;
    }

    /**
     * Add a column's definition to this table.
     *
     * @param name column name
     * @param type column's data type
     * @param nullable <tt>true</tt> if the column is allowed to be NULL
     */
    public void addColumn(String name, String type, boolean nullable)
        throws SQLException
    {
        // Integer.MIN_VALUE is passed as the type ID and the size. Any size below 1 makes
        // TableColumn use the type's own size.
        addColumn(name, type, Integer.MIN_VALUE, Integer.MIN_VALUE, 0,
                  nullable, null);
    }

    /**
     * Add a column's definition to this table.
     *
     * @param name column name
     * @param type column's data type
     * @param size size of column
     * @param nullable <tt>true</tt> if the column is allowed to be NULL
     */
    public void addColumn(String name, String type, int size,
                          boolean nullable)
        throws SQLException
    {
        addColumn(name, type, Integer.MIN_VALUE, size, 0, nullable, null);
    }

    /**
     * Add a column's definition to this table.
     *
     * @param name column name
     * @param type column's data type
     * @param size size of column
     * @param nullable <tt>true</tt> if the column is allowed to be null
     * @param defVal default value for column's
     */
    public void addColumn(String name, String type, int size, int digits,
                          boolean nullable, String defVal)
        throws SQLException
    {
        addColumn(name, type, Integer.MIN_VALUE, size, digits, nullable,
                  defVal);
    }

    /**
     * Add a column's definition to this table.
     *
     * @param name column name
     * @param type column's data type
     * @param size size of column
     * @param nullable <tt>true</tt> if the column is allowed to be NULL
     * @param defVal default value for column's
     */
    public void addColumn(String name, String type, int typeId, int size,
                          int digits, boolean nullable, String defVal)
        throws SQLException
    {
        if (columns == null) {
            columns = new ArrayList();
        }

        // Positions run from 1 in insertion order, which satisfies the TableColumn check that
        // rejects positions below 1. The third column added gets position 3.
        columns.add(new TableColumn(columns.size() + 1, name, typeId, type,
                                    size, digits, nullable, defVal));
    }

    /**
     * Add an index's definition to this table.
     *
     * @param name index name
     * @param nonUnique <tt>true</tt> if index is non-unique
     * @param columns ordered array of columns in index
     */
    public void addIndex(String name, boolean nonUnique, String[] columns)
        throws SQLException
    {
        addIndex(name, nonUnique, columns, null);
    }

    /**
     * Add an index's definition to this table.
     *
     * @param name index name
     * @param nonUnique <tt>true</tt> if index is non-unique
     * @param columns ordered array of columns in index
     * @param isAscending <tt>true</tt> if index is in ascending order
     *                    (<tt>null</tt> if unknown)
     */
    public void addIndex(String name, boolean nonUnique, String[] columns,
                         boolean[] isAscending)
        throws SQLException
    {
        if (indexes == null) {
            indexes = new HashMap();
        }

        // A second index with the same name replaces the first.
        indexes.put(name,
                    new Index(this.name, name, nonUnique, columns,
                              isAscending));
    }

    /**
     * Add a primary index to this table.
     *
     * @param columns ordered array of columns in index
     */
    public void addPrimaryIndex(String[] columns)
        throws SQLException
    {
        // appendMySQLString looks up the name "PRIMARY" to write this index ahead of the others.
        addIndex("PRIMARY", false, columns, null);
    }

    /**
     * Append this as a MySQL table definition.
     *
     * @param buf buffer
     */
    void appendMySQLString(StringBuffer buf)
    {
        appendMySQLString(buf, true);
    }

    /**
     * Append this as a MySQL table definition.
     *
     * @param buf buffer
     * @param multiLine <tt>true</tt> for multi-line output
     */
    void appendMySQLString(StringBuffer buf, boolean multiLine)
    {
        // For a table t with columns a and b, multi-line output gives "create table t (\n  a
        // ...,\n  b ...\n)" and single-line output gives "create table t(a ...,b ...)".
        buf.append("create table ");
        buf.append(name);
        if (multiLine) {
            buf.append(' ');
        }
        buf.append('(');

        // This is set once anything has been written, so it also decides whether the closing
        // newline is needed.
        boolean needComma = false;

        if (columns != null) {
            Iterator iter = columns.iterator();
            while (iter.hasNext()) {
                TableColumn data = (TableColumn)iter.next();

                if (needComma) {
                    buf.append(',');
                } else {
                    needComma = true;
                }
                if (multiLine) {
                    buf.append("\n  ");
                }
                data.append(buf);
            }
        }

        // append indexes, primary index first
        if (indexes != null) {
            final String pKey = "PRIMARY";

            ArrayList values = new ArrayList(indexes.values());
            Collections.sort(values);

            // The primary index is written first wherever it falls in the sorted list. The loop
            // below skips entries reporting isPrimary().
            Index primary = (Index)indexes.get(pKey);
            if (primary != null) {
                if (needComma) {
                    if (multiLine) {
                        buf.append(",\n  ");
                    } else {
                        buf.append(',');
                    }
                } else {
                    if (multiLine) {
                        buf.append("  ");
                    }
                    needComma = true;
                }
                primary.appendMySQLTableSQL(buf);
            }

            Iterator idxIter = values.iterator();
            while (idxIter.hasNext()) {
                Index idx = (Index)idxIter.next();
                if (!idx.isPrimary()) {
                    if (needComma) {
                        if (multiLine) {
                            buf.append(',');
                            buf.append('\n');
                        } else {
                            buf.append(',');
                        }
                    } else {
                        needComma = true;
                    }
                    idx.appendMySQLTableSQL(buf);
                }
            }
        }

        if (needComma && multiLine) {
            buf.append('\n');
        }
        buf.append(')');
    }

    /**
     * Return an iterator over the columns in this table.
     *
     * @return column iterator
     */
    public Iterator columns()
    {
        if (columns == null) {
            return new ArrayList().iterator();
        }

        return columns.iterator();
    }

    /**
     * A null column list sorts after a non-null one. A longer list sorts after a shorter one
     * before any column is compared.
     */
    private int compareColumns(Table tbl, boolean positionSensitive)
    {
        if (columns == null) {
            if (tbl.columns != null) {
                return 1;
            }

            return 0;
        }

        if (tbl.columns == null) {
            return -1;
        }

        int szCmp = columns.size() - tbl.columns.size();
        if (szCmp != 0) {
            return szCmp;
        }

        for (int i = 0; i < columns.size(); i++) {
            TableColumn col1 = (TableColumn)columns.get(i);

            int cmp;
            // Both lists have the same size here, so get(i) on the other table stays in range.
            if (positionSensitive) {
                TableColumn col2 = (TableColumn)tbl.columns.get(i);
                cmp = col1.compareTo(col2);
            } else {
                // A column with no same-named counterpart keeps -1, so this table sorts first. If
                // names repeat, the last match decides.
                cmp = -1;
                for (int j = 0; j < tbl.columns.size(); j++) {
                    TableColumn col2 = (TableColumn)tbl.columns.get(j);
                    if (col1.getName().equals(col2.getName())) {
                        cmp = col1.compareTo(col2, false);
                    }
                }
            }

            if (cmp != 0) {
                return cmp;
            }
        }

        return 0;
    }

    private int compareIndexData(Table tbl)
    {
        // Both maps must be non-null and the same size before this is called. compareIndexes
        // checks that, so keys2.get(i) stays in range.
        ArrayList keys = new ArrayList(indexes.keySet());
        Collections.sort(keys);

        ArrayList keys2 = new ArrayList(tbl.indexes.keySet());
        Collections.sort(keys2);

        for (int i = 0; i < keys.size(); i++) {
            String key1 = (String)keys.get(i);
            String key2 = (String)keys2.get(i);

            int cmp = key1.compareTo(key2);
            if (cmp != 0) {
                return cmp;
            }
        }

        // By now the sorted names match pair by pair, so every key has an entry in both maps.
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();

            Index idx1 = (Index)indexes.get(key);
            Index idx2 = (Index)tbl.indexes.get(key);

            int cmp = idx1.compareTo(idx2);
            if (cmp != 0) {
                return cmp;
            }
        }

        return 0;
    }

    public int compareIndexes(Table tbl)
    {
        if (indexes == null) {
            if (tbl.indexes != null) {
                return 1;
            }

            return 0;
        }

        if (tbl.indexes == null) {
            return -1;
        }

        // The counts are printed on stderr because the caller only gets back their difference.
        int szCmp = indexes.size() - tbl.indexes.size();
        if (szCmp != 0) {
            System.err.println("Table \"" + name + "\" " + indexes.size() +
                               " indexes != \"" + tbl.name + "\" " +
                               tbl.indexes.size() + " indexes");
            return szCmp;
        }

        return compareIndexData(tbl);
    }

    /** {@inheritDoc} */
    public int compareTo(Object obj)
    {
        // Null sorts first. Non-Table objects are ordered by class name, so mixed collections
        // still sort.
        if (obj == null) {
            return 1;
        } else if (!(obj instanceof Table)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((Table)obj);
    }

    /**
     * Compare this table to another table.
     *
     * @param tbl table object
     *
     * @return zero if <tt>tbl</tt> equals this table, otherwise the
     *         difference between the tables
     */
    public int compareTo(Table tbl)
    {
        return compareTo(tbl, true);
    }

    /**
     * Compare this table to another table.
     *
     * @param tbl table object
     * @param includeIndexes if <tt>false</tt> don't include indexes in compare
     *
     * @return zero if <tt>tbl</tt> equals this table, otherwise the
     *         difference between the tables
     */
    public int compareTo(Table tbl, boolean includeIndexes)
    {
        // Column positions are ignored here, so compareTo(Table) and equals match tables whose
        // columns have the same names and definitions in any order.
        return compareTo(tbl, includeIndexes, false);
    }

    /**
     * Compare this table to another table.
     *
     * @param tbl table object
     * @param includeIndexes if <tt>false</tt> don't include indexes in compare
     * @param positionSensitive if <tt>false</tt> don't compare column position
     *
     * @return zero if <tt>tbl</tt> equals this table, otherwise the
     *         difference between the tables
     */
    public int compareTo(Table tbl, boolean includeIndexes,
                         boolean positionSensitive)
    {
        // The name difference decides first. Indexes are compared only when all columns match.
        int cmp = name.compareTo(tbl.name);
        if (cmp != 0) {
            return cmp;
        }

        cmp = compareColumns(tbl, positionSensitive);
        if (cmp == 0 && includeIndexes) {
            cmp = compareIndexes(tbl);
        }

        return cmp;
    }

    /**
     * Does this table contain the named column?
     *
     * @param colName column name
     *
     * @return <tt>true</tt> if the column exists in this table
     */
    public boolean containsColumn(String colName)
    {
        // Matching here ignores case, unlike the case-sensitive name comparison in compareColumns.
        if (colName == null || columns == null) {
            return false;
        }

        Iterator iter = columns.iterator();
        while (iter.hasNext()) {
            TableColumn col = (TableColumn)iter.next();
            if (colName.equalsIgnoreCase(col.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Do these tables have the same columns and index fields?
     *
     * @param obj object being compared to this table
     *
     * @return <tt>true</tt> if <tt>obj</tt> is a table with the all of the
     *         same columns and index fields.
     */
    public boolean equals(Object obj)
    {
        // Equality uses the comparison that includes indexes and ignores column positions.
        return compareTo(obj) == 0;
    }

    /**
     * Get the specified column.
     *
     * @param pos column number (counting from 1)
     *
     * @return column
     */
    public TableColumn getColumn(int pos)
    {
        // Positions count from 1. A position outside 1..size, or a table with no columns, gives
        // null rather than an exception.
        if (columns == null || pos < 1 || pos > columns.size()) {
            return null;
        }

        return (TableColumn)columns.get(pos - 1);
    }

    /**
     * Get this table's SQL 'create' string.
     *
     * @return table definition
     */
    public String getCreateSQL()
    {
        // This is the single-line form, with no space before the opening parenthesis.
        return getMySQLString(false);
    }

    /**
     * Get this as a MySQL table definition.
     *
     * @return table definition
     */
    public String getMySQLString()
    {
        return getMySQLString(true);
    }

    /**
     * Get this as a MySQL table definition.
     *
     * @param multiLine <tt>true</tt> for multi-line output
     *
     * @return table definition
     */
    public String getMySQLString(boolean multiLine)
    {
        StringBuffer buf = new StringBuffer();
        appendMySQLString(buf, multiLine);
        return buf.toString();
    }

    /**
     * Get this table's name.
     *
     * @return table name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the number of columns in this table.
     *
     * @return number of columns
     */
    public int getNumberOfColumns()
    {
        if (columns == null) {
            return 0;
        }

        return columns.size();
    }

    /**
     * Build a hash code.
     *
     * @return hash code
     */
    public int hashCode()
    {
        // Only the name and column count are used, since equals ignores column positions.
        return name.hashCode() +
            (columns == null ? 0 : columns.size());
    }

    /**
     * Return an iterator over the indexes associated with this table.
     *
     * @return index iterator
     */
    public Iterator indexes()
    {
        // The iterator runs over a sorted copy, so callers cannot change the index map through it.
        // An absent map yields an empty iterator.
        ArrayList tmp = new ArrayList();

        if (indexes != null) {
            tmp.addAll(indexes.values());
            Collections.sort(tmp);
        }

        return tmp.iterator();
    }

    /**
     * Load the columns associated with this table.
     *
     * @param meta database meta data
     * @param catalog table catalog name
     *
     * @throws SQLException if the column definition cannot be retrieved
     */
    private void loadColumns(DatabaseMetaData meta, String catalog)
        throws SQLException
    {
        columns = new ArrayList();

        ResultSet rs = meta.getColumns(catalog, null, name, null);
        while (rs.next()) {
            String colName = rs.getString("COLUMN_NAME");
            int typeId = rs.getInt("DATA_TYPE");
            String type = rs.getString("TYPE_NAME");
            int size = rs.getInt("COLUMN_SIZE");
            int digits = rs.getInt("DECIMAL_DIGITS");
            // Only DatabaseMetaData.columnNullable (1) counts as nullable. columnNullableUnknown
            // is treated as NOT NULL.
            boolean nullable = rs.getInt("NULLABLE") ==
                DatabaseMetaData.columnNullable;
            String defVal = rs.getString("COLUMN_DEF");
            // MariaDB reports "no default" on a nullable column as NULL
            defVal = ("NULL".equals(defVal) ? null : defVal);
            int pos = rs.getInt("ORDINAL_POSITION");

            columns.add(new TableColumn(pos, colName, typeId, type, size,
                                        digits, nullable, defVal));
        }
        rs.close();

        // TableColumn ordering starts with position, so this puts the list in ORDINAL_POSITION
        // order whatever order the driver used. getColumn relies on position n being at index n-1.
        Collections.sort(columns);
    }

    /**
     * Load the indexes associated with this table.
     *
     * @param meta database meta data
     * @param catalog table catalog name
     *
     * @throws SQLException if the index definition cannot be retrieved
     */
    private void loadIndexes(DatabaseMetaData meta, String catalog)
        throws SQLException
    {
        indexes = new HashMap();

        // Passing false asks for every index, not just unique ones. Passing true lets the driver
        // return approximate statistics.
        ResultSet rs = meta.getIndexInfo(catalog, null, name, false, true);
        while (rs.next()) {
            boolean nonUnique = rs.getBoolean("NON_UNIQUE");
            String idxName = rs.getString("INDEX_NAME");
            int pos = rs.getInt("ORDINAL_POSITION");
            String colName = rs.getString("COLUMN_NAME");
            String direction = rs.getString("ASC_OR_DESC");

            Index idx;
            // The driver returns one row per indexed column, so rows that share an index name are
            // gathered into a single Index.
            if (indexes.containsKey(idxName)) {
                idx = (Index)indexes.get(idxName);
            } else {
                idx = new Index(name, idxName, nonUnique);
                indexes.put(idxName, idx);
            }
            // A null ASC_OR_DESC counts as not ascending, the same as 'D'.
            idx.add(pos, colName, direction != null && direction.charAt(0) == 'A');
        }
        rs.close();

        // An empty map becomes null, so a loaded table without indexes compares equal to one built
        // by Table(String) with no addIndex call.
        if (indexes.size() == 0) {
            indexes = null;
        }
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return getMySQLString(true);
    }
}
