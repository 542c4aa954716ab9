package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Lab machine information.
 */
public final class LabMachine
    implements DBObject
{
    /** laboratory ID. */
    private int labId;
    /** machine or domain name. */
    private String machine;

    /**
     * Create a new lab machine.
     *
     * @param labId laboratory ID
     * @param machine machine (or domain name) for laboratory
     */
    private LabMachine(int labId, String machine)
    {
        // Private constructor: instances come only from add() and list().
        this.labId = labId;
        this.machine = machine;
    }

    /**
     * Add a lab machine to the table.
     *
     * @param stmt JDBC statement
     * @param labId laboratory ID
     * @param machine machine (or domain name) for laboratory
     * @param testOnly if <tt>true</tt>, print the SQL query,
     *                 but do not perform any updates
     *
     * @return new lab machine
     */
    private static LabMachine add(Statement stmt, int labId, String machine,
                                  boolean testOnly)
        throws SQLException
    {
        // The lab ID is an int. The machine name goes through quoteString before being joined into
        // the SQL.
        String insertStr = "insert into LabMachine(lab_id,machine)values(" +
            labId + "," + DOMProdTestUtil.quoteString(machine) + ")";
        // In test mode the statement is only printed, yet a new object is still returned, so
        // callers treat the copy as made.
        if (testOnly) {
            System.err.println("SQL: " + insertStr);
        } else {
            int rows = stmt.executeUpdate(insertStr);
            // Exactly one inserted row is required. Any other count throws.
            if (rows != 1) {
                throw new SQLException("Couldn't insert lab#" + labId +
                                       ", machine '" + machine + "'");
            }
        }

        // The returned object is built from the arguments, not read back from the table.
        return new LabMachine(labId, machine);
    }

    /**
     * Copy this lab machine into another table.
     *
     * @param stmt JDBC statement for other table.
     * @param localLabId local laboratory ID
     *
     * @return copy
     */
    public LabMachine copy(Statement stmt, int localLabId)
        throws SQLException
    {
        return copy(stmt, localLabId, false);
    }

    /**
     * Copy this lab machine into another table.
     *
     * @param stmt JDBC statement for other table.
     * @param localLabId local laboratory ID
     * @param testOnly if <tt>true</tt>, print the SQL query,
     *                 but do not perform any inserts
     *
     * @return copy
     */
    public LabMachine copy(Statement stmt, int localLabId, boolean testOnly)
        throws SQLException
    {
        return add(stmt, localLabId, machine, testOnly);
    }

    /**
     * Get the laboratory ID.
     *
     * @return lab ID
     */
    public int getId()
    {
        // A lab machine has no id of its own, so the lab ID serves as its id.
        return labId;
    }

    /**
     * Get the machine (or domain name) associated with this laboratory.
     *
     * @return machine name
     */
    public String getMachine()
    {
        return machine;
    }

    /**
     * Get list of lab machines.
     *
     * @param stmt JDBC statement
     *
     * @return array of lab machines
     */
    public static LabMachine[] list(Statement stmt)
        throws SQLException
    {
        // Ordered by machine name. Sync callers re-sort the result in place anyway.
        final String queryStr =
            "select lab_id,machine from LabMachine order by machine";
        ResultSet rs = stmt.executeQuery(queryStr);

        ArrayList list = new ArrayList();

        try {
            while (rs.next()) {
                int labId = rs.getInt(1);
                String machine = rs.getString(2);

                list.add(new LabMachine(labId, machine));
            }
        } finally {
            // A failure while closing the result set is ignored, so the rows already read are
            // still returned.
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore close failures
            }
        }

        LabMachine[] array = new LabMachine[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Update the machine in this table.
     *
     * @param stmt JDBC database connection
     * @param newMachine new machine name
     */
    public void update(Statement stmt, String newMachine)
        throws DOMProdTestException, SQLException
    {
        update(stmt, newMachine, false);
    }

    /**
     * Update the machine in this table.
     *
     * @param stmt JDBC database connection
     * @param newMachine new machine name
     * @param testOnly if <tt>true</tt>, print the SQL query,
     *                 but do not perform any updates
     */
    public void update(Statement stmt, String newMachine, boolean testOnly)
        throws SQLException
    {
        // The row is selected by lab ID and current machine name. Any row count other than one
        // throws SQLException.
        String updateStr = "update LabMachine set machine=" +
            DOMProdTestUtil.quoteString(newMachine) + " where lab_id=" + labId +
            " and machine=" + DOMProdTestUtil.quoteString(machine);
        if (testOnly) {
            System.err.println("SQL: " + updateStr);
        } else {
            int rows = stmt.executeUpdate(updateStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }

        // The field changes after a successful update and also in test mode, when nothing was
        // written.
        machine = newMachine;
    }

    /**
     * Convert this lab machine to a string representation.
     */
    public String toString()
    {
        return "LabMachine[lab#" + labId + ",machine=" + machine + "]";
    }
}
