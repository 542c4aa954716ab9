package icecube.daq.db.app;

import icecube.daq.db.meta.TableColumn;
import icecube.daq.db.meta.TypeMap;
import icecube.daq.db.sync.WrappedTable;

import java.sql.Types;

import java.util.Iterator;

/**
 * This class stores column information.
 */
class ColInfo
{
    /**
     * Selects the ResultSet getter in getResultSetMethod; RSTYPE_UNKNOWN is only the starting
     * value inside setAttributeType.
     */
    private static final int RSTYPE_UNKNOWN = 0;
    private static final int RSTYPE_STRING = 1;
    private static final int RSTYPE_CHAR = 2;
    private static final int RSTYPE_DATE = 3;
    private static final int RSTYPE_TIMESTAMP = 4;
    private static final int RSTYPE_FLOAT = 5;
    private static final int RSTYPE_INT = 6;
    private static final int RSTYPE_BOOLINT = 7;
    private static final int RSTYPE_DOUBLE = 8;
    private static final int RSTYPE_TIME = 9;

    /** column name */
    private String colName;
    /** column type */
    private TypeMap colType;
    /** column size */
    private int size;

    /** attribute name */
    private String attrName;
    /** attribute type */
    private String attrType;
    /** attribute table */
    private String attrTable;
    /** attribute class (may be sub-class) */
    private String attrClass;
    /** description of column contents */
    private String description;
    /** <tt>true</tt> if this column is part of the primary key */
    private boolean isPrimary;

    /** type import statement (if necessary) */
    private String typeImport;
    /** result method type */
    private int resultMethodType;

    /**
     * Create object.
     *
     * @param tblName name of containing DOM table
     * @param col table column information
     * @param rdr source of column descriptions
     */
    ColInfo(String tblName, TableColumn col, ParamReader rdr)
    {
        colName = col.getName();
        colType = TypeMap.get(col.getTypeId(), col.getTypeName());
        size = col.getSize();

        // The three setters run in this order because the type and description steps read
        // attrName, and setDescription also calls isId(). setAttributeType throws an Error for an
        // unsupported column type, so construction stops before attrTable is looked up.
        setAttributeName();
        setAttributeType(tblName);
        setDescription(tblName, rdr);

        // Attributes with no associated table keep both attrTable and attrClass null. When the
        // table has a WrappedTable entry the value is carried as an IDNamePair; otherwise the
        // table name itself is used as the class.
        attrTable = AttributeData.getClassName(attrName);
        if (attrTable == null) {
            attrClass = null;
        } else {
            final WrappedTable wt = WrappedTable.get(attrTable);
            if (wt != null) {
                attrClass = "IDNamePair";
            } else {
                attrClass = attrTable;
            }
        }
    }

    /**
     * Get the class for this column's value.
     *
     * @return class for this column's value
     */
    String getAttributeClass()
    {
        return attrClass;
    }

    /**
     * Get the name of the DOMRecord attribute to be used for this ColInfo object
     *
     * @return attribute name
     */
    String getAttributeName()
    {
        return attrName;
    }

    /**
     * Convert a String name into the proper export/wrapped object format.
     */
    String getAttributeObject(String name)
    {
        // Returns Java source text, not a value: numbers are wrapped in their boxing class,
        // booleans become Integer 1 or 0, a char becomes a one-character String, and date types
        // become their toString() form with null kept as null.
        if (attrType.equals("String")) {
            return name;
        } else if (attrType.equals("Timestamp") || attrType.equals("Date") ||
                   attrType.equals("Time")) {
            return "(" + name + " == null ? null : " + name +
                ".toString())";
        } else {
            String newType = null;
            if (attrType.equals("int")) {
                newType = "Integer";
            } else if (attrType.equals("double")) {
                newType = "Double";
            } else if (attrType.equals("float")) {
                newType = "Float";
            } else if (attrType.equals("boolean")) {
                return "(" + name + " ? new Integer(1) : " +
                    "new Integer(0))";
            } else if (attrType.equals("char")) {
                return "new String(new char[] { " + name + "})";
            }

            if (newType != null) {
                return "new " + newType + "(" + name + ")";
            }
        }
        // Every type setAttributeType can assign is handled above, so this is reached only if that
        // list grows.
        throw new Error("Unknown type " + attrType);
    }

    /**
     * Get the table associated with the attribute name
     */
    String getAttributeTable()
    {
        return attrTable;
    }

    /**
     * Get the Java type for this column
     *
     * @return type as a string
     */
    String getAttributeType()
    {
        return attrType;
    }

    /**
     * Get the database name of this column.
     *
     * @return column name
     */
    String getColumnName()
    {
        return colName;
    }

    /**
     * Return a description of the contents of this column.
     *
     * @return column's contents
     */
    String getDescription()
    {
        return description;
    }

    /**
     * Get the <i>quoted</i> version of the attribute name
     *
     * @return <i>quoted</i> version of the attribute name
     */
    String getQuotedName()
    {
        return getQuotedName(attrName);
    }

    /**
     * Get the <i>quoted</i> SQL version of the attribute name.
     *
     * @param attrAlias variable name for attribute
     *
     * @return <i>quoted</i> version of the attribute name
     */
    String getQuotedName(String attrAlias)
    {
        // Returns Java source text for the SQL literal: strings and date types go through
        // DOMProdTestUtil.quoteString, numbers are used as is, booleans become 1 or 0, and a char
        // is wrapped in single quotes.
        if (attrType.equals("String")) {
            return "DOMProdTestUtil.quoteString(" + attrAlias + ")";
        } else if (attrType.equals("Date") || attrType.equals("Time") ||
                   attrType.equals("Timestamp")) {
            return "DOMProdTestUtil.quoteString(" + attrAlias +
                ".toString())";
        } else if (attrType.equals("int") || attrType.equals("double") ||
                   attrType.equals("float"))
        {
            return attrAlias;
        } else if (attrType.equals("boolean")) {
            return "(" + attrAlias + " ? 1 : 0)";
        } else if (attrType.equals("char")) {
            return "\"'\" + " + attrAlias + " + \"'\"";
        }

        throw new Error("Unknown type " + attrType);
    }

    /**
     * Get an expression which extracts the correct value from the
     * <tt>java.sql.ResultSet</tt> object.
     *
     * @return <tt>ResultSet</tt> expression
     */
    String getResultSetMethod(String resultVar, String indexVar)
    {
        // Generated code for reading the column: a size-1 TINYINT is read with getInt and any
        // non-zero value means true, and a size-1 CHAR takes the first character of getString.
        switch (resultMethodType) {
        case RSTYPE_BOOLINT:
            return "(" + resultVar + ".getInt(" + indexVar + ") != 0)";
        case RSTYPE_CHAR:
            return resultVar + ".getString(" + indexVar + ").charAt(0)";
        case RSTYPE_DATE:
            return resultVar + ".getDate(" + indexVar + ")";
        case RSTYPE_DOUBLE:
            return resultVar + ".getDouble(" + indexVar + ")";
        case RSTYPE_FLOAT:
            return resultVar + ".getFloat(" + indexVar + ")";
        case RSTYPE_INT:
            return resultVar + ".getInt(" + indexVar + ")";
        case RSTYPE_STRING:
            return resultVar + ".getString(" + indexVar + ")";
        case RSTYPE_TIME:
            return resultVar + ".getTime(" + indexVar + ")";
        case RSTYPE_TIMESTAMP:
            return resultVar + ".getTimestamp(" + indexVar + ")";
        }

        // Reached only for RSTYPE_UNKNOWN, which the constructor never leaves in place because
        // setAttributeType throws first.
        return resultVar + ".??get??(" + indexVar + ")";
    }

    /**
     * Get an import statement for the type used for this column
     *
     * @return import statement
     */
    String getTypeImport()
    {
        return typeImport;
    }

    /**
     * Does this column represent a database ID?
     *
     * @return <tt>true</tt> if the attribute is a database ID
     */
    boolean isId()
    {
        // Case-sensitive suffix test on the converted name, so "domProdId" counts as an ID and
        // "DOMPRODID" does not.
        return attrName.endsWith("Id");
    }

    /**
     * Is this column part of the primary key?
     *
     * @return <tt>true</tt> if the column is part of the primary key
     */
    boolean isPrimary()
    {
        return isPrimary;
    }

    /**
     * Set attribute name from column name.
     */
    private void setAttributeName()
    {
        // Converts snake_case to camelCase by dropping each underscore and upper-casing the next
        // character, e.g. "dom_prod_id" becomes "domProdId". Repeated underscores act as one, and
        // a trailing underscore is dropped.
        StringBuffer buf = new StringBuffer();

        boolean upshift = false;
        for (int i = 0; i < colName.length(); i++) {
            char ch = colName.charAt(i);
            if (ch == '_') {
                upshift = true;
            } else if (upshift) {
                buf.append(Character.toUpperCase(ch));
                upshift = false;
            } else {
                buf.append(ch);
            }
        }

        attrName = buf.toString();

        // A lower-case "name" suffix is capitalized, so "mbname" becomes "mbName"; the length
        // check leaves a bare "name" unchanged.
        if (attrName.endsWith("name") && attrName.length() > 4) {
            attrName = attrName.substring(0, attrName.length() - 4) + "Name";
        }

        String lowName = attrName.toLowerCase();

        // Every AttributeData entry whose lower-case form starts the name rewrites that prefix in
        // mixed case. The loop does not stop at the first match, and every test uses lowName, the
        // name as it was before the loop.
        Iterator iter = AttributeData.iterator();
        while (iter.hasNext()) {
            AttributeData attrData = (AttributeData)iter.next();

            if (lowName.startsWith(attrData.getLowerCase())) {
                attrName = attrData.getMixedCase() +
                    attrName.substring(attrData.getLowerCase().length());
            }
        }
    }

    /**
     * Set attribute type from column type.
     */
    private void setAttributeType(String tblName)
    {
        attrType = null;
        typeImport = null;
        resultMethodType = RSTYPE_UNKNOWN;

        // TINYINT and CHAR of size 1 become boolean and char; larger sizes become int and String.
        switch (colType.getId()) {
        case Types.TINYINT:
            if (size == 1) {
                attrType = "boolean";
                resultMethodType = RSTYPE_BOOLINT;
            } else {
                attrType = "int";
                resultMethodType = RSTYPE_INT;
            }
            break;
        case Types.CHAR:
            if (size == 1) {
                attrType = "char";
                resultMethodType = RSTYPE_CHAR;
            } else {
                attrType = "String";
                resultMethodType = RSTYPE_STRING;
            }
            break;
        case Types.INTEGER:
            attrType = "int";
            resultMethodType = RSTYPE_INT;
            break;
        case Types.SMALLINT:
            attrType = "int";
            resultMethodType = RSTYPE_INT;
            break;
        case Types.FLOAT:
            attrType = "float";
            resultMethodType = RSTYPE_FLOAT;
            break;
        case Types.DOUBLE:
            attrType = "double";
            resultMethodType = RSTYPE_DOUBLE;
            break;
        case Types.VARCHAR:
            attrType = "String";
            resultMethodType = RSTYPE_STRING;
            break;
        case Types.DATE:
            typeImport = "java.sql.Date";
            attrType = "Date";
            resultMethodType = RSTYPE_DATE;
            break;
        case Types.TIME:
            typeImport = "java.sql.Time";
            attrType = "Time";
            resultMethodType = RSTYPE_TIME;
            break;
        case Types.TIMESTAMP:
            typeImport = "java.sql.Timestamp";
            attrType = "Timestamp";
            resultMethodType = RSTYPE_TIMESTAMP;
            break;
        // non-standard type codes, treated as strings
        case TypeMap.MYSQL_ENUM:
            attrType = "String";
            resultMethodType = RSTYPE_STRING;
            break;
        case TypeMap.MYSQL_TEXT:
            attrType = "String";
            resultMethodType = RSTYPE_STRING;
            break;
        case Types.OTHER:
            attrType = "String";
            resultMethodType = RSTYPE_STRING;
            break;
        case Types.BLOB:
            attrType = "String";
            resultMethodType = RSTYPE_STRING;
            break;
        default:
            // unknown types are reported below
            break;
        }

        if (attrType == null) {
            // Thrown as an Error, so the failure leaves the constructor without a throws clause.
            throw new Error("Unknown type " + colType + " for " + tblName +
                            "." + colName);
        }
    }

    /**
     * Set description for this attribute
     */
    private void setDescription(String tblName, ParamReader rdr)
    {
        // Descriptions are looked up in this order: an explicit parameter for the attribute, then
        // the last matching AttributeData prefix, then rdr.get with a prompt naming the table and
        // attribute. " ID" is appended only on the prefix path.
        description = rdr.getParameter(attrName);
        if (description == null) {
            Iterator iter = AttributeData.iterator();
            while (iter.hasNext()) {
                AttributeData attrData = (AttributeData)iter.next();

                if (attrData.isPrefixFor(attrName)) {
                    description = attrData.getDescription();
                }
            }

            if (description == null) {

                description = rdr.get("Description for " + tblName + "." +
                                      attrName);
            } else if (isId()) {
                description = description + " ID";
            }
        }
    }

    /**
     * Mark this column as part of the primary key
     */
    void setPrimaryColumn()
    {
        isPrimary = true;
    }

    public String toString()
    {
        return "ColInfo[" + colName + "=" + colType + "x" + size +
            " " + (isPrimary ? "KEY " : "") +
            attrName + "=" + attrType + "@" + attrTable + "$" + attrClass +
            " " + (typeImport == null ? "" : " " + typeImport) + "]";
    }
}
