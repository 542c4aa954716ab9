package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A DOM main board, identified by its hardware serial number.
 */
public final class MainBoardProduct
    extends Product
{
    /**
     * Create a main board.
     *
     * @param id product ID
     * @param typeId main board type ID
     * @param labId laboratory ID
     * @param hardwareSerial hardware serial number
     * @param tagSerial tag serial number
     */
    private MainBoardProduct(int id, int typeId, int labId,
                             String hardwareSerial, String tagSerial)
    {
        super(id, typeId, labId, hardwareSerial, tagSerial);
    }

    /**
     * Find the main board with the given hardware serial number.
     *
     * @param stmt JDBC statement
     * @param hardSerial hardware serial number
     *
     * @throws DOMProdTestException if there is no such main board
     * @throws SQLException if there is a problem
     */
    public MainBoardProduct(Statement stmt, String hardSerial)
        throws DOMProdTestException, SQLException
    {
        if (hardSerial == null) {
            throw new DOMProdTestException("Null main board serial number");
        }

        typeId = ProductType.getMainBoardType(stmt);

        ResultSet rs = DOMProdTestUtil.query(stmt, "select prod_id,lab_id," +
                                             "tag_serial from Product" +
                                             " where prodtype_id=?" +
                                             " and hardware_serial=?",
                                             new Object[] {
                                                 new Integer(typeId),
                                                 hardSerial,
                                             });
        try {
            if (!rs.next()) {
                throw new DOMProdTestException("Unknown main board " +
                                               hardSerial);
            }
            id = rs.getInt(1);
            labId = rs.getInt(2);
            tagSerial = rs.getString(3);
        } finally {
            rs.close();
        }

        hardwareSerial = hardSerial;
    }

    /**
     * Find or add the main board with the given hardware serial number.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the main board
     * @param hardSerial hardware serial number
     *
     * @return main board
     *
     * @throws DOMProdTestException if an argument is bad
     * @throws SQLException if there is a problem
     */
    public static MainBoardProduct create(Statement stmt, Laboratory lab,
                                          String hardSerial)
        throws DOMProdTestException, SQLException
    {
        return create(stmt, lab, hardSerial, null, false);
    }

    /**
     * Find or add the main board with the given serial numbers.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the main board
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number (may be <tt>null</tt>)
     *
     * @return main board
     *
     * @throws DOMProdTestException if an argument is bad or the main
     *                              board exists with another tag
     * @throws SQLException if there is a problem
     */
    public static MainBoardProduct create(Statement stmt, Laboratory lab,
                                          String hardSerial, String tagSerial)
        throws DOMProdTestException, SQLException
    {
        return create(stmt, lab, hardSerial, tagSerial, false);
    }

    /**
     * Find or add the main board with the given hardware serial number.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the main board
     * @param hardSerial hardware serial number
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return main board
     *
     * @throws DOMProdTestException if an argument is bad
     * @throws SQLException if there is a problem
     */
    public static MainBoardProduct create(Statement stmt, Laboratory lab,
                                          String hardSerial, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        return create(stmt, lab, hardSerial, null, testOnly);
    }

    /**
     * Find or add a main board.  A main board which exists with another
     * tag serial number is an error, unless no tag is requested.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the main board
     * @param hardSerial hardware serial number
     * @param tagSerial tag serial number (may be <tt>null</tt>)
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return main board (a new one belongs to <tt>lab</tt>)
     *
     * @throws DOMProdTestException if an argument is bad or the main
     *                              board exists with another tag
     * @throws SQLException if there is a problem
     */
    private static MainBoardProduct create(Statement stmt, Laboratory lab,
                                           String hardSerial,
                                           String tagSerial, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        if (lab == null) {
            throw new DOMProdTestException("Null laboratory");
        } else if (!DOMProdTestUtil.isMainBoardSerial(hardSerial)) {
            throw new DOMProdTestException("Bad main board serial number " +
                                           hardSerial);
        }

        int mbType = ProductType.getMainBoardType(stmt);

        ResultSet rs = DOMProdTestUtil.query(stmt, "select prod_id," +
                                             "tag_serial from Product" +
                                             " where hardware_serial=?" +
                                             " and prodtype_id=?",
                                             new Object[] {
                                                 hardSerial,
                                                 new Integer(mbType),
                                             });
        try {
            if (rs.next()) {
                String oldTag = rs.getString(2);
                if (tagSerial != null && !tagSerial.equals(oldTag)) {
                    throw new DOMProdTestException("Main board " + hardSerial +
                                                   " has tag " + oldTag +
                                                   ", not " + tagSerial);
                }

                return new MainBoardProduct(rs.getInt(1), mbType, lab.getId(),
                                            hardSerial, oldTag);
            }
        } finally {
            rs.close();
        }

        String[] cols;
        Object[] vals;
        if (tagSerial == null) {
            cols = new String[] { "prodtype_id", "lab_id", "hardware_serial" };
            vals = new Object[] {
                new Integer(mbType), new Integer(lab.getId()), hardSerial,
            };
        } else {
            cols = new String[] {
                "prodtype_id", "lab_id", "hardware_serial", "tag_serial",
            };
            vals = new Object[] {
                new Integer(mbType), new Integer(lab.getId()), hardSerial,
                tagSerial,
            };
        }

        int id = DOMProdTestUtil.addId(stmt, "Product", "prod_id", cols, vals,
                                       lab.getMinimumId(), lab.getMaximumId(),
                                       false, testOnly);
        return new MainBoardProduct(id, mbType, lab.getId(), hardSerial,
                                    tagSerial);
    }
}
