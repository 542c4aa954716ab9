package icecube.daq.db.meta;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Information about a database table column.
 */
public class TableColumn
    implements Comparable
{
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_LOUD = false;

    /** Column position. */
    private int pos;
    /** Column name. */
    private String name;
    /** Column type. */
    private TypeMap type;
    /** Column size (length). */
    private int size;
    /** Column precision. */
    private int digits;
    /** Is <tt>NULL</tt> accepted? */
    private boolean nullable;
    /** Default value. */
    private String defVal;
    /** Values for 'enum' column types. */
    private String[] enumVals;

    /**
     * Create a column description.
     *
     * @param pos column position
     * @param name column name
     * @param typeId column's data type ID
     * @param typeName column's data type name
     * @param size column size (length)
     * @param digits column precision
     * @param nullable does this column accept <tt>NULL</tt> values?
     * @param defVal default value
     *
     * @throws SQLException if the column description has an error
     */
    public TableColumn(int pos, String name, int typeId, String typeName,
                       int size, int digits, boolean nullable,
                       String defVal)
        throws SQLException
    {
        // The checks run in this order, so a bad position is reported before a bad name. Only the
        // trimmed name is tested for emptiness and spaces, and the name is stored as given.
        if (pos <= 0) {
            throw new SQLException("Position index cannot be less than 1");
        } else if (name == null) {
            throw new SQLException("Table column#" + pos +
                                   " name is null");
        } else if (name.trim().length() == 0) {
            throw new SQLException("Bad table column#" + pos + " name \"" +
                                   name + "\"");
        } else if (name.trim().indexOf(' ') >= 0) {
            throw new SQLException("Table column#" + pos + " name \"" +
                                   name + "\" contains whitespace");
        }

        this.pos = pos;
        this.name = name;

        // An unknown type is rejected here, before size and digits are checked against it.
        type = TypeMap.get(typeId, typeName);
        if (type == null) {
            throw new SQLException("Table column#" + pos + " name \"" +
                                   name + "\" has unknown type");
        }

        // A size of zero or below falls back to the type's own size. The error message then
        // reports the size passed in, not the type's.
        if (size > 0) {
            this.size = size;
        } else {
            this.size = type.getSize();

            // 'tinytext' columns are allowed to have no size
            if (this.size < 0 && !type.getName().equals("tinytext")) {
                throw new SQLException("Table column#" + pos + " name \"" +
                                       name + "\" has illegal size " + size);
            }
        }

        this.digits = digits;
        // Digits are checked only for types that show them. Other types keep any value.
        if (type.showDigits() && this.digits < 0) {
            throw new SQLException("Table column#" + pos + " name \"" +
                                   name + "\" has illegal digits  " +
                                   this.digits);
        }

        this.nullable = nullable;

        // A NOT NULL column given no default takes the type's default. After construction a NOT
        // NULL column therefore never has a null default.
        if (nullable || defVal != null) {
            this.defVal = defVal;
        } else {
            this.defVal = type.getDefault();
        }

        if (!nullable && this.defVal == null) {
            throw new SQLException("Table column#" + pos + " name \"" +
                                   name + "\" is NOT NULL with null default" +
                                   " value");
        }
    }

    /**
     * Append this column to the string buffer.
     *
     * @param buf string buffer
     */
    public void append(StringBuffer buf)
    {
        buf.append(name);
        buf.append(' ');
        buf.append(type.getName());

        // 666 is the type ID used for 'enum' columns
        if (type.getId() == TypeMap.MYSQL_ENUM) {
            // setMySQLEnumValues must be called before append or toString on an enum column.
            if (enumVals == null) {
                throw new Error("'enum' values have not been set for " + name);
            }

            buf.append('(');
            for (int i = 0; i < enumVals.length; i++) {
                if (i > 0) {
                    buf.append(',');
                }
                buf.append("'");
                buf.append(enumVals[i]);
                buf.append("'");
            }
            buf.append(')');
        } else if (TypeMap.showSize(type, size, digits)) {
            buf.append('(');
            buf.append(size);
            // Only DECIMAL and DOUBLE print digits, so size 10 with digits 2 gives "(10,2)".
            if (type.getId() == java.sql.Types.DECIMAL ||
                type.getId() == java.sql.Types.DOUBLE)
            {
                buf.append(',');
                buf.append(digits);
            }
            buf.append(')');
        }

        buf.append(nullable ? "" : " NOT NULL");

        if (type.showDefault()) {
            // A nullable column with no default is written as "default NULL". Other defaults are
            // written in single quotes.
            if (nullable && defVal == null) {
                buf.append(" default NULL");
            } else if (!nullable && type.getId() == java.sql.Types.INTEGER &&
                       defVal == null) {
                buf.append(" auto_increment");
            } else {
                buf.append(" default '");
                buf.append(defVal);
                buf.append("'");
            }
        }
    }

    /** {@inheritDoc} */
    public int compareTo(Object obj)
    {
        if (obj == null) {
            return 1;
        } else if (!(obj instanceof TableColumn)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((TableColumn)obj);
    }

    /**
     * Compare this column to another.
     *
     * @param col table column object
     *
     * @return return difference between columns
     */
    public int compareTo(TableColumn col)
    {
        return compareTo(col, true);
    }

    /**
     * Compare this column to another.
     *
     * @param col table column object
     * @param positionSensitive if <tt>false</tt> don't compare column position
     *
     * @return return difference between columns
     */
    public int compareTo(TableColumn col, boolean positionSensitive)
    {
        int cmp;

        // Digits and the default value play no part in ordering or equality.
        if (!positionSensitive) {
            cmp = 0;
        } else {
            cmp = pos - col.pos;
        }
        if (cmp == 0) {
            cmp = name.compareTo(col.name);
            if (cmp == 0) {
                cmp = type.compareTo(col.type);
                if (cmp == 0) {
                    cmp = size - col.size;
                    if (cmp == 0) {
                        cmp = ComparableUtil.compareBoolean(nullable,
                                                            col.nullable);
                    }
                }
            }
        }

        return cmp;
    }

    /**
     * Compare this column to the specified values.
     *
     * @param cmpName column name
     * @param cmpTypeId column data type ID
     * @param cmpTypeName column data type name
     * @param cmpSize maximum size for a field of this data type
     * @param cmpDigits column precision
     * @param cmpNullable nullable column?
     *
     * @return difference between columns
     */
    public int compareTo(String cmpName, int cmpTypeId, String cmpTypeName,
                         int cmpSize, int cmpDigits, boolean cmpNullable)
    {
        int cmp = name.compareTo(cmpName);
        if (cmp == 0) {
            TypeMap cmpType = TypeMap.get(cmpTypeId, cmpTypeName);
            cmp = type.compareTo(cmpType);
            if (cmp == 0) {
                // Integer.MIN_VALUE on either side skips the size check. cmpDigits is never
                // compared.
                if (size == Integer.MIN_VALUE || cmpSize == Integer.MIN_VALUE) {
                    cmp = 0;
                } else {
                    cmp = size - cmpSize;
                }
                if (cmp == 0) {
                    cmp = ComparableUtil.compareBoolean(nullable, cmpNullable);
                }
            }
        }

        return cmp;
    }

    /** {@inheritDoc} */
    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    /**
     * Does this column have the same attributes as the specified values?
     *
     * @param cmpName column name
     * @param cmpTypeId column data type ID
     * @param cmpType column data type name
     * @param cmpSize maximum size for a field of this data type
     * @param cmpDigits column precision
     * @param cmpNullable nullable column?
     *
     * @return <tt>true</tt> if the columns are equivalent
     */
    public boolean equals(String cmpName, int cmpTypeId, String cmpType,
                          int cmpSize, int cmpDigits, boolean cmpNullable)
    {
        return compareTo(cmpName, cmpTypeId, cmpType, cmpSize, cmpDigits,
                         cmpNullable) == 0;
    }

    /**
     * Get this column's default value.
     *
     * @return default value
     */
    public String getDefaultValue()
    {
        return defVal;
    }

    /**
     * Get this column's digits.
     *
     * @return digits
     */
    public int getDigits()
    {
        return digits;
    }

    /**
     * Get this column's name.
     *
     * @return column name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get this column's position.
     *
     * @return column position
     */
    public int getPosition()
    {
        return pos;
    }

    /**
     * Get this column's size (length).
     *
     * @return column size (length)
     */
    public int getSize()
    {
        return size;
    }

    /**
     * Get the type of data stored in this column.
     *
     * @return column's type ID
     */
    public int getTypeId()
    {
        return type.getId();
    }

    /**
     * Get the base type of data stored in this column.
     *
     * @return column's type name
     */
    public String getTypeName()
    {
        return type.getName();
    }

    /**
     * Build a hash code for this column.
     *
     * @return hash code
     */
    public int hashCode()
    {
        // The hash includes the position, which the position-insensitive comparison ignores.
        return pos + name.hashCode() + type.hashCode() + size +
            (nullable ? 1 : 0);
    }

    /**
     * Is this field nullable?
     *
     * @return <tt>true</tt> if this column can contain <tt>NULL</tt> values
     */
    public boolean isNullable()
    {
        return nullable;
    }

    /**
     * Set the enumerated values for a MySQL 'enum' column type.
     *
     * @param typeStr MySQL type string
     *
     * @throws SQLException if there is a problem with the type string
     */
    public void setMySQLEnumValues(String typeStr)
        throws SQLException
    {
        // enums are described by the type string
        //     enum('avd','mmodc','plwave')

        final String prefix = "enum('";

        if (typeStr != null && typeStr.startsWith(prefix)) {
            // Enum values can be set only once per column.
            if (enumVals != null) {
                throw new SQLException("'enum' values have already been set" +
                                       " for " + name);
            }

            ArrayList tmpList = new ArrayList();

            // For "enum('a','b')", offset starts at 6 and reads "a" up to the quote at 7. It finds
            // "','" there and jumps to 10, reads "b" up to 11, then stops because no "','" starts
            // at 11. The result is {"a", "b"}.
            int offset = prefix.length();
            while (true) {
                int nextQuote = typeStr.indexOf('\'', offset);
                if (nextQuote < 0) {
                    throw new SQLException("Error while parsing 'enum' type \"" +
                                           typeStr + "\" after pos " + offset);
                }
                String val = typeStr.substring(offset, nextQuote);
                tmpList.add(val);

                // Parsing ends at the first quote not followed by ",'". A value that itself
                // contains a quote is cut there.
                if (typeStr.indexOf("','", nextQuote) != nextQuote) {
                    break;
                }

                offset = nextQuote + 3;
            }

            enumVals = new String[tmpList.size()];
            tmpList.toArray(enumVals);
        } else {
            throw new SQLException("Bad 'enum' type \"" + typeStr + "\"");
        }
    }

    /** {@inheritDoc} */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        append(buf);

        return buf.toString();
    }
}
