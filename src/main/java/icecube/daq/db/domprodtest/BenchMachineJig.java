package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A bench, machine or jig used to test one type of product at a laboratory.
 */
public final class BenchMachineJig
    implements DBObject
{
    /** bench/machine/jig ID. */
    private int id;
    /** product type ID. */
    private int prodTypeId;
    /** laboratory ID. */
    private int labId;
    /** name. */
    private String name;

    /**
     * Create a bench/machine/jig.
     *
     * @param id bench/machine/jig ID
     * @param prodTypeId product type ID
     * @param labId laboratory ID
     * @param name name
     */
    private BenchMachineJig(int id, int prodTypeId, int labId, String name)
    {
        this.id = id;
        this.prodTypeId = prodTypeId;
        this.labId = labId;
        this.name = name;
    }

    /**
     * Copy this bench/machine/jig into another database, keeping its ID
     * if it is free there.
     *
     * @param stmt JDBC statement for the other database
     * @param localType product type in the other database
     * @param localLab laboratory in the other database
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public BenchMachineJig copy(Statement stmt, ProductType localType,
                                Laboratory localLab, boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "BenchMachineJig", "bmj_id",
                                          new String[] {
                                              "prodtype_id", "lab_id", "name",
                                          },
                                          new Object[] {
                                              new Integer(localType.getId()),
                                              new Integer(localLab.getId()),
                                              name,
                                          },
                                          id, localLab.getMaximumId(), true,
                                          testOnly);
        return new BenchMachineJig(newId, localType.getId(),
                                   localLab.getId(), name);
    }

    /**
     * Get the bench/machine/jig ID.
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
     * Get the name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the product type ID.
     *
     * @return product type ID
     */
    public int getProductTypeId()
    {
        return prodTypeId;
    }

    /**
     * List all benches, machines and jigs.
     *
     * @param stmt JDBC statement
     *
     * @return array of benches, machines and jigs
     *
     * @throws SQLException if there is a problem
     */
    public static BenchMachineJig[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select bmj_id,prodtype_id,lab_id," +
                                         "name from BenchMachineJig order by" +
                                         " prodtype_id,lab_id,name");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new BenchMachineJig(rs.getInt(1), rs.getInt(2),
                                             rs.getInt(3), rs.getString(4)));
            }
        } finally {
            rs.close();
        }

        return (BenchMachineJig[]) list.toArray(new BenchMachineJig[list.size()]);
    }
}
