/*
 * Maps numeric column type codes, both java.sql.Types values and MySQL codes, to MySQL type names,
 * each with a size and a default value, held in one fixed static table of instances. Lookups scan
 * that table in order, by name (case-insensitive) or by code. Some MySQL codes reuse JDBC values
 * (tinytext shares 12 with VARCHAR, mediumint 5 with SMALLINT, datetime 93 with TIMESTAMP), so the
 * name is needed to tell those entries apart. The static showDefault, showDigits and showSize
 * predicates work from a code plus name, and the instance versions pass their own fields to them.
 */
package icecube.daq.db.meta;

import java.util.Iterator;

public final class TypeMap
    implements Comparable
{
    public static final int MYSQL_MEDIUMTEXT        = -1;
    public static final int MYSQL_TINYTEXT          = 12;
    public static final int MYSQL_LONGBLOB          = -4;
    public static final int MYSQL_MEDIUMBLOB        = -3;
    public static final int MYSQL_LONGTEXT          = 1111;
    public static final int MYSQL_MEDIUMINT         = 5;
    public static final int MYSQL_DATETIME          = 93;
    public static final int MYSQL_ENUM              = 666;
    public static final int MYSQL_SET               = 678;
    public static final int MYSQL_TEXT              = 681;

    /** Maximum size of BIGINT */
    static final int SIZE_BIGINT     = 20;
    /** Maximum size of BLOB */
    static final int SIZE_BLOB       = 65535;
    /** Maximum size of DATE */
    static final int SIZE_DATE       = 10;
    /** Maximum size of DATETIME */
    static final int SIZE_DATETIME   = 19;
    /** Default size of DECIMAL */
    static final int SIZE_DECIMAL    = 10;
    /** Maximum size of DOUBLE */
    static final int SIZE_DOUBLE     = 22;
    /** Maximum size of FLOAT */
    static final int SIZE_FLOAT      = 12;
    /** Maximum size of INTEGER */
    static final int SIZE_INT        = 11;
    /** Maximum size of LONGBLOB */
    static final int SIZE_LONGBLOB   = Integer.MAX_VALUE;
    /** Maximum size of LONGTEXT */
    static final int SIZE_LONGTEXT   = Integer.MAX_VALUE;
    /** Maximum size of MEDIUMBLOB */
    static final int SIZE_MEDIUMBLOB = 16777215;
    /** Maximum size of MEDIUMINT */
    static final int SIZE_MEDIUMINT  = 9;
    /** Maximum size of MEDIUMTEXT */
    static final int SIZE_MEDIUMTEXT = 16777215;
    /** Maximum size of TIME */
    static final int SIZE_TIME       = 8;
    /** Maximum size of TEXT */
    static final int SIZE_TEXT       = 65535;
    /** Maximum size of TIMESTAMP */
    static final int SIZE_TIMESTAMP  = 19;

    /**
     * Entries are in alphabetical order by name, so a name lookup returns the first match in that
     * order. Entries built without a size hold Integer.MIN_VALUE, and entries without a default
     * hold "".
     */
    private static final TypeMap[] TYPE_MAP =
        new TypeMap[] {
            new TypeMap(java.sql.Types.BIGINT, "bigint", SIZE_BIGINT, "0"),
            new TypeMap(java.sql.Types.BLOB, "blob", SIZE_BLOB),
            new TypeMap(java.sql.Types.CHAR, "char"),
            new TypeMap(java.sql.Types.DATE, "date", SIZE_DATE),
            new TypeMap(MYSQL_DATETIME, "datetime", SIZE_DATETIME,
                "0000-00-00 00:00:00"),
            new TypeMap(java.sql.Types.DECIMAL, "decimal", SIZE_DECIMAL),
            new TypeMap(java.sql.Types.DOUBLE, "double", SIZE_DOUBLE, "0"),
            new TypeMap(MYSQL_ENUM, "enum"),
            new TypeMap(java.sql.Types.FLOAT, "float", SIZE_FLOAT),
            new TypeMap(java.sql.Types.INTEGER, "int", SIZE_INT, "0"),
            new TypeMap(MYSQL_LONGBLOB, "longblob", SIZE_LONGBLOB),
            new TypeMap(MYSQL_LONGTEXT, "longtext", SIZE_LONGTEXT),
            new TypeMap(MYSQL_MEDIUMBLOB, "mediumblob", SIZE_MEDIUMBLOB),
            new TypeMap(MYSQL_MEDIUMINT, "mediumint", SIZE_MEDIUMINT, "0"),
            new TypeMap(MYSQL_MEDIUMTEXT, "mediumtext", SIZE_MEDIUMTEXT),
            new TypeMap(MYSQL_SET, "set"),
            new TypeMap(java.sql.Types.SMALLINT, "smallint", "0"),
            new TypeMap(MYSQL_TEXT, "text", SIZE_TEXT),
            new TypeMap(java.sql.Types.TIME, "time", SIZE_TIME),
            new TypeMap(java.sql.Types.TIMESTAMP, "timestamp",
                SIZE_TIMESTAMP),
            new TypeMap(java.sql.Types.TINYINT, "tinyint", "0"),
            new TypeMap(MYSQL_TINYTEXT, "tinytext"),
            new TypeMap(java.sql.Types.VARCHAR, "varchar"),
        };

    private int id;
    private String name;
    private int size;
    private String defVal;

    /**
     * Integer.MIN_VALUE stands for "no size" here and in the other short constructors.
     */
    private TypeMap(int id, String name)
    {
        this(id, name, Integer.MIN_VALUE, "");
    }

    private TypeMap(int id, String name, int size)
    {
        this(id, name, size, "");
    }

    private TypeMap(int id, String name, String defVal)
    {
        this(id, name, Integer.MIN_VALUE, defVal);
    }

    private TypeMap(int id, String name, int size, String defVal)
    {
        this.name = name;
        this.id = id;
        this.size = size;
        this.defVal = defVal;
    }

    /**
     * A null argument sorts before any TypeMap. Objects of other classes are ordered by class
     * name, so this never throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        if (obj == null) return 1;
        if (!(obj instanceof TypeMap))
            return getClass().getName().compareTo(obj.getClass().getName());
        return compareTo((TypeMap )obj);
    }

    /**
     * Orders by id, then name, size and default value. For example, bigint (-5) against int (4)
     * gives -9, so bigint sorts first.
     */
    public int compareTo(TypeMap tm)
    {
        int cmp;

        cmp = id - tm.id;
        if (cmp == 0) {
            cmp = name.compareTo(tm.name);
            if (cmp == 0) {
                cmp = size - tm.size;
                if (cmp == 0) {
                    cmp = defVal.compareTo(tm.defVal);
                }
            }
        }

        return cmp;
    }

    /**
     * Two TypeMaps are equal only when id, name, size and default all match. hashCode uses the
     * first three of these, so equal objects get equal hashes.
     */
    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    /**
     * When a name is given, the id is ignored and the first case-insensitive name match wins.
     * Without a name, the id must match exactly one entry: get(12, null) finds both tinytext and
     * varchar and returns null, while get(12, "VARCHAR") returns varchar.
     */
    public static TypeMap get(int id, String name)
    {
        if (name == null) {
            int foundIdx = -1;

            for (int i = 0; i < TYPE_MAP.length; i++) {
                if (TYPE_MAP[i].id == id) {
                    if (foundIdx >= 0) {
                        // more than one value, name would help...
                        return null;
                    }

                    foundIdx = i;
                }
            }

            if (foundIdx >= 0) {
                return TYPE_MAP[foundIdx];
            }
        } else {
            for (int i = 0; i < TYPE_MAP.length; i++) {
                if (TYPE_MAP[i].name.equalsIgnoreCase(name)) {
                    return TYPE_MAP[i];
                }
            }
        }

        return null;
    }

    /**
     * Same as the named branch of get(int, String), so "INT" and "int" both return the int entry.
     * A null or unknown name gives null.
     */
    public static TypeMap get(String name)
    {
        if (name != null) {
            for (int i = 0; i < TYPE_MAP.length; i++) {
                if (TYPE_MAP[i].name.equalsIgnoreCase(name)) {
                    return TYPE_MAP[i];
                }
            }

        }

        return null;
    }

    public String getDefault()
    {
        return defVal;
    }

    /**
     * Unlike get, this matches case-sensitively, so "INT" is reported as unknown. Unknown names
     * print a message and return Integer.MIN_VALUE; a null name returns the same value without a
     * message.
     */
    public static int getId(String name)
    {
        if (name != null) {
            for (int i = 0; i < TYPE_MAP.length; i++) {
                if (TYPE_MAP[i].name.equals(name)) return TYPE_MAP[i].id;
            }

            System.err.println("Unknown type \"" + name + "\"");
        }

        return Integer.MIN_VALUE;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Both id and exact name must match. Integer.MIN_VALUE comes back both for an unknown pair and
     * for a known entry without a size, such as (12, "varchar"), but only the unknown case prints
     * a message.
     */
    public static int getSize(int id, String name)
    {
        for (int i = 0; i < TYPE_MAP.length; i++) {
            if (TYPE_MAP[i].id == id && TYPE_MAP[i].name.equals(name)) {
                return TYPE_MAP[i].size;
            }
        }

        System.err.println("Unknown type#" + id);
        return Integer.MIN_VALUE;
    }

    /**
     * defVal is left out, which still matches equals because equal objects share every field.
     */
    public int hashCode()
    {
        return id + name.hashCode() + size;
    }

    /**
     * Walks TYPE_MAP in table order; the iterator's remove throws.
     */
    public static Iterator iterator()
    {
        return new TypeMapIterator(TYPE_MAP);
    }

    public boolean showDefault()
    {
        return showDefault(name, id);
    }

    public static boolean showDefault(TypeMap map)
    {
        return showDefault(map.name, map.id);
    }

    /**
     * Returns false for the three text codes, the three blob codes, and tinytext. Because tinytext
     * shares code 12 with VARCHAR, the name decides: ("varchar", 12) returns true and ("tinytext",
     * 12) returns false. type is only read when typeId is VARCHAR, and must then be non-null.
     */
    public static boolean showDefault(String type, int typeId)
    {
        boolean showDefault =
            typeId != MYSQL_LONGTEXT &&
            typeId != MYSQL_MEDIUMTEXT &&
            typeId != MYSQL_TEXT;
        if (showDefault) {
            showDefault = typeId != MYSQL_LONGBLOB &&
                typeId != MYSQL_MEDIUMBLOB &&
                typeId != java.sql.Types.BLOB;
            if (showDefault) {
                showDefault = typeId != java.sql.Types.VARCHAR ||
                    !type.equals("tinytext");
            }
        }

        return showDefault;
    }

    public boolean showDigits()
    {
        return showDigits(id);
    }

    public static boolean showDigits(TypeMap map)
    {
        return showDigits(map.id);
    }

    /**
     * True only for DECIMAL and DOUBLE.
     */
    public static boolean showDigits(int typeId)
    {
        return typeId == java.sql.Types.DECIMAL ||
            typeId == java.sql.Types.DOUBLE;
    }

    public boolean showSize(int size, int digits)
    {
        return showSize(name, id, size, digits);
    }

    public static boolean showSize(TypeMap map, int size, int digits)
    {
        return showSize(map.name, map.id, size, digits);
    }

    /**
     * Returns false for DATE, TIME, text, blob and tinytext. It also returns false for DOUBLE or
     * FLOAT at their default sizes with zero digits: DOUBLE with size 22 and digits 0 gives false,
     * while size 16 and digits 4 gives true. Code 93 is also used by timestamp, so only the name
     * "datetime" suppresses the size. type is read for codes 93 and 12 and must then be non-null.
     */
    public static boolean showSize(String type, int typeId, int size,
                                   int digits)
    {
        boolean showSize =
            typeId != java.sql.Types.DATE &&
            typeId != java.sql.Types.TIME;

        if (showSize) {
            showSize = typeId != java.sql.Types.DOUBLE ||
                size != SIZE_DOUBLE || digits != 0;
            if (showSize) {
                showSize = typeId != java.sql.Types.FLOAT ||
                    size != SIZE_FLOAT || digits != 0;
                if (showSize) {
                    showSize = typeId != MYSQL_DATETIME ||
                        !type.equals("datetime");
                    if (showSize) {
                        showSize = typeId != MYSQL_LONGTEXT &&
                            typeId != MYSQL_MEDIUMTEXT &&
                            typeId != MYSQL_TEXT;
                        if (showSize) {
                            showSize = typeId != MYSQL_LONGBLOB &&
                                typeId != MYSQL_MEDIUMBLOB &&
                                typeId != java.sql.Types.BLOB;
                            if (showSize) {
                                showSize = typeId != java.sql.Types.VARCHAR ||
                                    !type.equals("tinytext");
                            }
                        }
                    }
                }
            }
        }

        return showSize;
    }

    public String toString()
    {
        // For example "int#4=11"; an entry without a size prints -2147483648 after the '='.
        return name + "#" + id + "=" + size;
    }
}
