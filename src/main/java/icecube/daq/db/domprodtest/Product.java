package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A product, identified by its hardware and/or tag serial number.
 */
public class Product
    implements DBObject
{
    /** product ID. */
    protected int id;
    /** product type ID. */
    protected int typeId;
    /** laboratory ID. */
    protected int labId;
    /** hardware serial number. */
    protected String hardwareSerial;
    /** tag serial number. */
    protected String tagSerial;

    /**
     * Create a product whose fields are filled in by a subclass.
     */
    protected Product()
    {
    }

    /**
     * Create a product.
     *
     * @param id product ID
     * @param typeId product type ID
     * @param labId laboratory ID
     * @param hardwareSerial hardware serial number
     * @param tagSerial tag serial number
     */
    protected Product(int id, int typeId, int labId, String hardwareSerial,
                      String tagSerial)
    {
        this.id = id;
        this.typeId = typeId;
        this.labId = labId;
        this.hardwareSerial = hardwareSerial;
        this.tagSerial = tagSerial;
    }

    /**
     * Copy this product into another database, keeping its ID
     * if it is free there, else taking one in the laboratory's range.
     *
     * @param stmt JDBC statement for the other database
     * @param localTypeId product type ID in the other database
     * @param localLab laboratory in the other database
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public Product copy(Statement stmt, int localTypeId, Laboratory localLab,
                        boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "Product", "prod_id",
                                          new String[] {
                                              "prodtype_id", "lab_id",
                                              "hardware_serial", "tag_serial",
                                          },
                                          new Object[] {
                                              new Integer(localTypeId),
                                              new Integer(localLab.getId()),
                                              hardwareSerial, tagSerial,
                                          },
                                          id, localLab.getMaximumId(), true,
                                          testOnly);
        return new Product(newId, localTypeId, localLab.getId(),
                           hardwareSerial, tagSerial);
    }

    /**
     * Get the hardware serial number.
     *
     * @return hardware serial (may be <tt>null</tt>)
     */
    public String getHardwareSerial()
    {
        return hardwareSerial;
    }

    /**
     * Get the product ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the laboratory ID.
     *
     * @return lab ID
     */
    public int getLabId()
    {
        return labId;
    }

    /**
     * Get the tag serial number.
     *
     * @return tag serial (may be <tt>null</tt>)
     */
    public String getTagSerial()
    {
        return tagSerial;
    }

    /**
     * Get the product type ID.
     *
     * @return type ID
     */
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * List all products, ordered by serial numbers.
     *
     * @param stmt JDBC statement
     *
     * @return array of products
     *
     * @throws SQLException if there is a problem
     */
    public static Product[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select prod_id,prodtype_id,lab_id," +
                                         "hardware_serial,tag_serial" +
                                         " from Product order by" +
                                         " hardware_serial,tag_serial");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new Product(rs.getInt(1), rs.getInt(2), rs.getInt(3),
                                     rs.getString(4), rs.getString(5)));
            }
        } finally {
            rs.close();
        }

        return (Product[]) list.toArray(new Product[list.size()]);
    }

    /**
     * Describe this product.
     *
     * @return product type, ID and serial numbers
     */
    public String toString()
    {
        return "Product[#" + id + ",prodtype#" + typeId + ",hardwareSerial=" +
            hardwareSerial + ",tagSerial=" + tagSerial + "]";
    }

    /**
     * Move this product to another laboratory.
     *
     * @param stmt JDBC statement
     * @param newLabId new laboratory ID
     * @param testOnly if <tt>true</tt>, print the update statement
     *                 instead of executing it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newLabId, boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update Product set lab_id=?" +
                                  " where prod_id=?",
                                  new Object[] {
                                      new Integer(newLabId), new Integer(id),
                                  }, testOnly);
        labId = newLabId;
    }
}
