package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A DOM, identified by its tag serial number, assembled with a main board.
 */
public final class DOMProduct
    extends Product
{
    /** columns read for a DOM. */
    private static final String COLUMNS =
        "select p.prod_id,p.lab_id,p.tag_serial,n.name";
    /** DOM names, joined so that DOMs without a name are found too. */
    private static final String NAME_JOIN =
        "Product p left join ProductName n on p.prod_id=n.prod_id";
    /** newest assembly first. */
    private static final String NEWEST = " order by a.datetime desc limit 1";

    /** DOM name. */
    private String name;

    /**
     * Create a DOM.
     *
     * @param id product ID
     * @param typeId DOM type ID
     * @param labId laboratory ID
     * @param tagSerial tag serial number
     */
    private DOMProduct(int id, int typeId, int labId, String tagSerial)
    {
        super(id, typeId, labId, null, tagSerial);
    }

    /**
     * Find the DOM most recently assembled with the given main board.
     *
     * @param stmt JDBC statement
     * @param mbHardSerial main board hardware serial number
     *
     * @throws DOMProdTestException if there is no such DOM
     * @throws SQLException if there is a problem
     */
    public DOMProduct(Statement stmt, String mbHardSerial)
        throws DOMProdTestException, SQLException
    {
        int mbId = new MainBoardProduct(stmt, mbHardSerial).getId();
        typeId = ProductType.getDOMType(stmt);

        load(stmt, COLUMNS + " from Assembly a,AssemblyProduct ap," +
             NAME_JOIN + " where ap.prod_id=? and ap.assem_id=a.assem_id" +
             " and p.prod_id=a.prod_id and p.prodtype_id=?" + NEWEST,
             new Object[] { new Integer(mbId), new Integer(typeId) },
             "No DOM for main board " + mbHardSerial);
    }

    /**
     * Find the DOM with the given tag serial number assembled with
     * the given main board.
     *
     * @param stmt JDBC statement
     * @param mbHardSerial main board hardware serial number
     * @param domTag DOM tag serial number
     *
     * @throws DOMProdTestException if there is no such DOM
     * @throws SQLException if there is a problem
     */
    public DOMProduct(Statement stmt, String mbHardSerial, String domTag)
        throws DOMProdTestException, SQLException
    {
        int mbId = new MainBoardProduct(stmt, mbHardSerial).getId();
        typeId = ProductType.getDOMType(stmt);

        load(stmt, COLUMNS + " from Assembly a,AssemblyProduct ap," +
             NAME_JOIN + " where p.prodtype_id=? and ap.prod_id=?" +
             " and ap.assem_id=a.assem_id and p.prod_id=a.prod_id" +
             " and p.tag_serial=?" + NEWEST,
             new Object[] { new Integer(typeId), new Integer(mbId), domTag },
             "No DOM " + domTag + " for main board " + mbHardSerial);
    }

    /**
     * Find an assembled DOM by its tag serial number or by its name.
     *
     * @param stmt JDBC statement
     * @param str DOM tag serial number or name
     * @param isName if <tt>true</tt>, <tt>str</tt> is a DOM name
     *
     * @throws DOMProdTestException if there is no such DOM
     * @throws SQLException if there is a problem
     */
    public DOMProduct(Statement stmt, String str, boolean isName)
        throws DOMProdTestException, SQLException
    {
        typeId = ProductType.getDOMType(stmt);

        String sql;
        if (isName) {
            sql = COLUMNS + " from Assembly a,Product p,ProductName n" +
                " where p.prodtype_id=? and p.prod_id=a.prod_id" +
                " and p.prod_id=n.prod_id and n.name=?";
        } else {
            sql = COLUMNS + " from Assembly a," + NAME_JOIN +
                " where p.prodtype_id=? and p.prod_id=a.prod_id" +
                " and p.tag_serial=?";
        }

        load(stmt, sql + NEWEST, new Object[] { new Integer(typeId), str },
             "Unknown DOM " + str);
    }

    /**
     * Find the newest assembly of a product.
     *
     * @param stmt JDBC statement
     * @param prodId product ID
     *
     * @return assembly ID, or <tt>DOMProdTestUtil.ILLEGAL_ID</tt>
     *
     * @throws SQLException if there is a problem
     */
    private static int getAssemblyId(Statement stmt, int prodId)
        throws SQLException
    {
        return DOMProdTestUtil.getIdInternal(stmt, "Assembly", "assem_id",
                                             new String[] {
                                                 "prod_id", "datetime",
                                             },
                                             new Object[] {
                                                 new Integer(prodId),
                                                 new NowFunction(),
                                             });
    }

    /**
     * Find or add a DOM assembled with the given main board.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the DOM
     * @param tech technician assembling the DOM
     * @param mbId main board product ID
     * @param tagSerial DOM tag serial number
     *
     * @return DOM
     *
     * @throws DOMProdTestException if an argument is bad or the DOM
     *                              is assembled with another main board
     * @throws SQLException if there is a problem
     */
    public static DOMProduct create(Statement stmt, Laboratory lab,
                                    Technician tech, int mbId,
                                    String tagSerial)
        throws DOMProdTestException, SQLException
    {
        return create(stmt, lab, tech, mbId, tagSerial, false);
    }

    /**
     * Find or add a DOM, its assembly and the assembly's link to
     * the main board.
     *
     * @param stmt JDBC statement
     * @param lab laboratory adding the DOM
     * @param tech technician assembling the DOM
     * @param mbId main board product ID
     * @param tagSerial DOM tag serial number
     * @param testOnly if <tt>true</tt>, print the insert statements
     *                 instead of executing them
     *
     * @return DOM
     *
     * @throws DOMProdTestException if an argument is bad or the DOM
     *                              is assembled with another main board
     * @throws SQLException if there is a problem
     */
    public static DOMProduct create(Statement stmt, Laboratory lab,
                                    Technician tech, int mbId,
                                    String tagSerial, boolean testOnly)
        throws DOMProdTestException, SQLException
    {
        if (lab == null) {
            throw new DOMProdTestException("Null laboratory");
        } else if (tech == null) {
            throw new DOMProdTestException("Null technician");
        } else if (mbId < 0) {
            throw new DOMProdTestException("Bad main board ID " + mbId);
        } else if (tagSerial == null) {
            throw new DOMProdTestException("Null DOM serial number");
        }

        int domType = ProductType.getDOMType(stmt);
        int mbType = ProductType.getMainBoardType(stmt);

        Integer labId = new Integer(lab.getId());
        int domId =
            DOMProdTestUtil.getIdInternal(stmt, "Product", "prod_id",
                                          new String[] {
                                              "tag_serial", "prodtype_id",
                                          },
                                          new Object[] {
                                              tagSerial, new Integer(domType),
                                          });
        if (domId == DOMProdTestUtil.ILLEGAL_ID) {
            domId = DOMProdTestUtil.addId(stmt, "Product", "prod_id",
                                          new String[] {
                                              "prodtype_id", "lab_id",
                                              "tag_serial",
                                          },
                                          new Object[] {
                                              new Integer(domType), labId,
                                              tagSerial,
                                          },
                                          lab.getMinimumId(),
                                          lab.getMaximumId(), false,
                                          testOnly);
        }

        DOMProduct dom = new DOMProduct(domId, domType, lab.getId(),
                                        tagSerial);

        ResultSet rs = DOMProdTestUtil.query(stmt, "select mb.prod_id," +
                                             "mb.tag_serial," +
                                             "mb.hardware_serial" +
                                             " from Product mb," +
                                             "AssemblyProduct ap,Assembly a" +
                                             " where a.prod_id=?" +
                                             " and a.assem_id=ap.assem_id" +
                                             " and ap.prod_id=mb.prod_id" +
                                             " and mb.prodtype_id=?" +
                                             NEWEST,
                                             new Object[] {
                                                 new Integer(domId),
                                                 new Integer(mbType),
                                             });
        try {
            if (rs.next()) {
                int oldMbId = rs.getInt(1);
                if (rs.next()) {
                    throw new DOMProdTestException("DOM " + tagSerial +
                                                   " has several main boards");
                } else if (oldMbId != mbId) {
                    throw new DOMProdTestException("DOM " + tagSerial +
                                                   " has main board #" +
                                                   oldMbId + ", not #" + mbId);
                }
                return dom;
            }
        } finally {
            rs.close();
        }

        int assemId = getAssemblyId(stmt, domId);
        if (assemId == DOMProdTestUtil.ILLEGAL_ID) {
            assemId = DOMProdTestUtil.addId(stmt, "Assembly", "assem_id",
                                            new String[] {
                                                "prod_id", "tech_id",
                                                "datetime",
                                            },
                                            new Object[] {
                                                new Integer(domId),
                                                new Integer(tech.getId()),
                                                new NowFunction(),
                                            },
                                            lab.getMinimumId(),
                                            lab.getMaximumId(), false,
                                            testOnly);
        }

        int linkId =
            DOMProdTestUtil.getIdInternal(stmt, "AssemblyProduct", "assem_id",
                                          new String[] {
                                              "assem_id", "prod_id",
                                          },
                                          new Object[] {
                                              new Integer(assemId),
                                              new Integer(mbId),
                                          });
        if (linkId == DOMProdTestUtil.ILLEGAL_ID) {
            AssemblyProduct.CREATOR.copy(stmt, assemId, mbId, testOnly);
        }

        return dom;
    }

    /**
     * Get the newest assembly of this DOM.
     *
     * @param stmt JDBC statement
     *
     * @return assembly ID, or <tt>DOMProdTestUtil.ILLEGAL_ID</tt>
     *
     * @throws SQLException if there is a problem
     */
    public int getAssemblyId(Statement stmt)
        throws SQLException
    {
        return getAssemblyId(stmt, id);
    }

    /**
     * Get the DOM name.
     *
     * @return name (may be <tt>null</tt>)
     */
    public String getName()
    {
        return name;
    }

    /**
     * Fill this DOM from the first row of a query.
     *
     * @param stmt JDBC statement
     * @param sql query for {@link #COLUMNS}
     * @param values query values
     * @param errMsg message used if the query finds no row
     *
     * @throws DOMProdTestException if the query finds no row
     * @throws SQLException if there is a problem
     */
    private void load(Statement stmt, String sql, Object[] values,
                      String errMsg)
        throws DOMProdTestException, SQLException
    {
        ResultSet rs = DOMProdTestUtil.query(stmt, sql, values);
        try {
            if (!rs.next()) {
                throw new DOMProdTestException(errMsg);
            }
            id = rs.getInt(1);
            labId = rs.getInt(2);
            tagSerial = rs.getString(3);
            name = rs.getString(4);
        } finally {
            rs.close();
        }
    }
}
