package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A technician working at a laboratory.
 */
public final class Technician
    implements DBObject
{
    /** technician ID. */
    private int id;
    /** technician name. */
    private String name;
    /** laboratory ID. */
    private int labId;

    /**
     * Create a technician.
     *
     * @param id technician ID
     * @param name technician name
     * @param labId laboratory ID
     */
    private Technician(int id, String name, int labId)
    {
        this.id = id;
        this.name = name;
        this.labId = labId;
    }

    /**
     * Find the technician of the laboratory whose name is the login
     * name of the user running this program.
     *
     * @param stmt JDBC statement
     * @param lab laboratory
     *
     * @throws DOMProdTestException if there is no such technician
     * @throws SQLException if there is a problem
     */
    public Technician(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        String user = System.getProperty("user.name");

        ResultSet rs = DOMProdTestUtil.query(stmt, "select tech_id from" +
                                             " Technician where lab_id=?" +
                                             " and name=?",
                                             new Object[] {
                                                 new Integer(lab.getId()),
                                                 user,
                                             });
        try {
            if (!rs.next()) {
                throw new DOMProdTestException("No technician " + user +
                                               " at " + lab.getName());
            }
            id = rs.getInt(1);
        } finally {
            rs.close();
        }

        name = user;
        labId = lab.getId();
    }

    /**
     * Copy this technician into another database, keeping its ID
     * if it is free there.
     *
     * @param stmt JDBC statement for the other database
     * @param lab laboratory of the technician in the other database
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public Technician copy(Statement stmt, Laboratory lab, boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "Technician", "tech_id",
                                          new String[] { "name", "lab_id" },
                                          new Object[] {
                                              name, new Integer(lab.getId()),
                                          },
                                          id, lab.getMaximumId(), true,
                                          testOnly);
        return new Technician(newId, name, lab.getId());
    }

    /**
     * Get the technician ID.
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
     * Get the technician name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * List all technicians, ordered by laboratory and name.
     *
     * @param stmt JDBC statement
     *
     * @return array of technicians
     *
     * @throws SQLException if there is a problem
     */
    public static Technician[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select tech_id,name,lab_id from" +
                                         " Technician order by lab_id,name");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new Technician(rs.getInt(1), rs.getString(2),
                                        rs.getInt(3)));
            }
        } finally {
            rs.close();
        }

        return (Technician[]) list.toArray(new Technician[list.size()]);
    }
}
