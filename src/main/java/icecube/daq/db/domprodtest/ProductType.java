package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A type of product, such as a DOM or a main board.
 */
public final class ProductType
    implements DBObject
{
    /** key name of the DOM type. */
    private static final String DOM_KEY = "Dom";
    /** key name of the main board type. */
    private static final String MAINBOARD_KEY = "Main";

    /** all product types, read once for the type lookups. */
    private static ProductType[] cache;

    /** product type ID. */
    private int id;
    /** type name. */
    private String name;
    /** key name. */
    private String keyName;

    /**
     * Create a product type.
     *
     * @param id product type ID
     * @param name type name
     * @param keyName key name
     */
    private ProductType(int id, String name, String keyName)
    {
        this.id = id;
        this.name = name;
        this.keyName = keyName;
    }

    /**
     * Forget the product types read by the type lookups.
     */
    public static void clearStatic()
    {
        cache = null;
    }

    /**
     * Copy this product type into another database.
     *
     * @param stmt JDBC statement for the other database
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public ProductType copy(Statement stmt)
        throws SQLException
    {
        return copy(stmt, false);
    }

    /**
     * Copy this product type into another database, keeping its ID
     * if it is free there.
     *
     * @param stmt JDBC statement for the other database
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public ProductType copy(Statement stmt, boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "ProductType", "prodtype_id",
                                          new String[] { "name", "keyname" },
                                          new Object[] { name, keyName },
                                          id, Integer.MAX_VALUE, true,
                                          testOnly);
        return new ProductType(newId, name, keyName);
    }

    /**
     * Get the ID of the DOM product type.
     *
     * @param stmt JDBC statement
     *
     * @return DOM type ID
     *
     * @throws DOMProdTestException if there is no DOM type
     * @throws SQLException if there is a problem
     */
    public static int getDOMType(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        return getTypeId(stmt, DOM_KEY);
    }

    /**
     * Get the product type ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the key name.
     *
     * @return key name
     */
    public String getKeyName()
    {
        return keyName;
    }

    /**
     * Get the ID of the main board product type.
     *
     * @param stmt JDBC statement
     *
     * @return main board type ID
     *
     * @throws DOMProdTestException if there is no main board type
     * @throws SQLException if there is a problem
     */
    public static int getMainBoardType(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        return getTypeId(stmt, MAINBOARD_KEY);
    }

    /**
     * Get the type name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the ID of the type with the given key, reading all types
     * the first time.
     *
     * @param stmt JDBC statement
     * @param key key name
     *
     * @return type ID
     *
     * @throws DOMProdTestException if there is no such type
     * @throws SQLException if there is a problem
     */
    private static int getTypeId(Statement stmt, String key)
        throws DOMProdTestException, SQLException
    {
        if (cache == null) {
            cache = list(stmt);
        }

        for (int i = 0; i < cache.length; i++) {
            if (cache[i].isKeyName(key)) {
                return cache[i].id;
            }
        }

        throw new DOMProdTestException("No product type '" + key + "'");
    }

    /**
     * Is this the DOM type?
     *
     * @return <tt>true</tt> for the DOM type
     */
    public boolean isDOM()
    {
        return isKeyName(DOM_KEY);
    }

    /**
     * Is this product identified only by its hardware serial number?
     *
     * @return <tt>true</tt> for the main board type
     */
    public boolean isHardwareSerialOnly()
    {
        return isKeyName(MAINBOARD_KEY);
    }

    /**
     * Have the type lookups read the product types?
     *
     * @return <tt>true</tt> if the types have been read
     */
    public static boolean isInitialized()
    {
        return cache != null;
    }

    /**
     * Does this type have the given key name (ignoring case)?
     *
     * @param key key name
     *
     * @return <tt>true</tt> if the key names match
     */
    public boolean isKeyName(String key)
    {
        return keyName != null && keyName.equalsIgnoreCase(key);
    }

    /**
     * Is this product identified only by its tag serial number?
     *
     * @return <tt>true</tt> for the DOM type
     */
    public boolean isTagSerialOnly()
    {
        return isDOM();
    }

    /**
     * List all product types, ordered by name.
     *
     * @param stmt JDBC statement
     *
     * @return array of product types
     *
     * @throws SQLException if there is a problem
     */
    public static ProductType[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select prodtype_id,name,keyname" +
                                         " from ProductType order by name");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new ProductType(rs.getInt(1), rs.getString(2),
                                         rs.getString(3)));
            }
        } finally {
            rs.close();
        }

        return (ProductType[]) list.toArray(new ProductType[list.size()]);
    }

    /**
     * Change the type name.
     *
     * @param stmt JDBC statement
     * @param newName new name
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, String newName)
        throws SQLException
    {
        update(stmt, newName, false);
    }

    /**
     * Change the type name.
     *
     * @param stmt JDBC statement
     * @param newName new name
     * @param testOnly if <tt>true</tt>, print the update statement
     *                 instead of executing it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, String newName, boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update ProductType set name=?" +
                                  " where prodtype_id=?",
                                  new Object[] { newName, new Integer(id) },
                                  testOnly);
        name = newName;
    }
}
