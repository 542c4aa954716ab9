package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Row in the InfoType table (production information type).
 */
public final class InfoType
{
    private int id;
    private String keyName;
    private String name;
    private String type;
    private int ordinalNumber;

    private InfoType(int id, String keyName, String name, String type,
                     int ordinalNumber)
    {
        this.id = id;
        this.keyName = keyName;
        this.name = name;
        this.type = type;
        this.ordinalNumber = ordinalNumber;
    }

    /**
     * Copy this row to another database, keeping its ID if it is free.
     *
     * @param stmt statement for the destination database
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @return new row
     *
     * @throws SQLException if there is a problem
     */
    public InfoType copy(Statement stmt, boolean testOnly)
        throws SQLException
    {
        final String[] cols = new String[] {
            "keyname", "name", "type", "ordinal_number",
        };
        final Object[] vals = new Object[] {
            keyName, name, type, new Integer(ordinalNumber),
        };

        int newId = DOMProdTestUtil.addId(stmt, "InfoType", "infotype_id",
                                          cols, vals, id, Integer.MAX_VALUE,
                                          true, testOnly);

        return new InfoType(newId, keyName, name, type, ordinalNumber);
    }

    /**
     * Get the ID.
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
     * Get the name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the ordinal number.
     *
     * @return ordinal number
     */
    public int getOrdinalNumber()
    {
        return ordinalNumber;
    }

    /**
     * Get the type.
     *
     * @return type
     */
    public String getType()
    {
        return type;
    }

    /**
     * List all rows.
     *
     * @param stmt statement
     *
     * @return all rows
     *
     * @throws SQLException if there is a problem
     */
    public static InfoType[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs =
            stmt.executeQuery("select infotype_id,keyname,name,type," +
                              "ordinal_number from InfoType" +
                              " order by infotype_id");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new InfoType(rs.getInt(1), rs.getString(2),
                                      rs.getString(3), rs.getString(4),
                                      rs.getInt(5)));
            }
        } finally {
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

        InfoType[] array = new InfoType[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the name, type and ordinal number.
     *
     * @param stmt statement
     * @param newName new name
     * @param newType new type
     * @param newOrdinalNumber new ordinal number
     * @param testOnly if <tt>true</tt>, print the SQL instead of running it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, String newName, String newType,
                       int newOrdinalNumber, boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update InfoType set name=?,type=?," +
                                  "ordinal_number=? where infotype_id=?",
                                  new Object[] {
                                      newName, newType,
                                      new Integer(newOrdinalNumber),
                                      new Integer(id),
                                  }, testOnly);

        name = newName;
        type = newType;
        ordinalNumber = newOrdinalNumber;
    }

    /**
     * Return a debugging string.
     *
     * @return debugging string
     */
    public String toString()
    {
        return "InfoType[#" + id + ",keyname=" + keyName + ",name=" + name +
            ",type=" + type + ",ordinalNumber=" + ordinalNumber + "]";
    }
}
