package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * An assembly of a product (such as a DOM) by a technician.
 */
public final class Assembly
    implements DBObject
{
    /** assembly ID. */
    private int id;
    /** ID of the assembled product. */
    private int prodId;
    /** technician ID. */
    private int techId;
    /** time of assembly. */
    private Timestamp dateTime;
    /** comments. */
    private String comments;

    /**
     * Create an assembly.
     *
     * @param id assembly ID
     * @param prodId ID of the assembled product
     * @param techId technician ID
     * @param dateTime time of assembly
     * @param comments comments
     */
    private Assembly(int id, int prodId, int techId, Timestamp dateTime,
                     String comments)
    {
        this.id = id;
        this.prodId = prodId;
        this.techId = techId;
        this.dateTime = dateTime;
        this.comments = comments;
    }

    /**
     * Copy this assembly into another database.
     *
     * @param stmt JDBC statement for the other database
     * @param localProdId product ID in the other database
     * @param localTechId technician ID in the other database
     * @param localLab laboratory in the other database
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public Assembly copy(Statement stmt, int localProdId, int localTechId,
                         Laboratory localLab)
        throws SQLException
    {
        return copy(stmt, localProdId, localTechId, localLab, false);
    }

    /**
     * Copy this assembly into another database, keeping its ID
     * if it is free there.
     *
     * @param stmt JDBC statement for the other database
     * @param localProdId product ID in the other database
     * @param localTechId technician ID in the other database
     * @param localLab laboratory in the other database
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return copy
     *
     * @throws SQLException if there is a problem
     */
    public Assembly copy(Statement stmt, int localProdId, int localTechId,
                         Laboratory localLab, boolean testOnly)
        throws SQLException
    {
        int newId = DOMProdTestUtil.addId(stmt, "Assembly", "assem_id",
                                          new String[] {
                                              "prod_id", "tech_id",
                                              "datetime", "comments",
                                          },
                                          new Object[] {
                                              new Integer(localProdId),
                                              new Integer(localTechId),
                                              dateTime, comments,
                                          },
                                          id, localLab.getMaximumId(), true,
                                          testOnly);
        return new Assembly(newId, localProdId, localTechId, dateTime,
                            comments);
    }

    /**
     * Get the comments.
     *
     * @return comments (may be <tt>null</tt>)
     */
    public String getComments()
    {
        return comments;
    }

    /**
     * Get the time of assembly.
     *
     * @return date and time
     */
    public Timestamp getDateTime()
    {
        return dateTime;
    }

    /**
     * Get the assembly ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the ID of the assembled product.
     *
     * @return product ID
     */
    public int getProductId()
    {
        return prodId;
    }

    /**
     * Get the technician ID.
     *
     * @return technician ID
     */
    public int getTechnicianId()
    {
        return techId;
    }

    /**
     * List all assemblies, oldest first.
     *
     * @param stmt JDBC statement
     *
     * @return array of assemblies
     *
     * @throws SQLException if there is a problem
     */
    public static Assembly[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select assem_id,prod_id,tech_id," +
                                         "datetime,comments from Assembly" +
                                         " order by datetime,comments");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new Assembly(rs.getInt(1), rs.getInt(2), rs.getInt(3),
                                      rs.getTimestamp(4), rs.getString(5)));
            }
        } finally {
            rs.close();
        }

        return (Assembly[]) list.toArray(new Assembly[list.size()]);
    }

    /**
     * Change the technician and comments.
     *
     * @param stmt JDBC statement
     * @param newTechId new technician ID
     * @param newComments new comments
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newTechId, String newComments)
        throws SQLException
    {
        update(stmt, newTechId, newComments, false);
    }

    /**
     * Change the technician and comments.
     *
     * @param stmt JDBC statement
     * @param newTechId new technician ID
     * @param newComments new comments
     * @param testOnly if <tt>true</tt>, print the update statement
     *                 instead of executing it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, int newTechId, String newComments,
                       boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update Assembly set tech_id=?," +
                                  "comments=? where assem_id=?",
                                  new Object[] {
                                      new Integer(newTechId), newComments,
                                      new Integer(id),
                                  }, testOnly);
        techId = newTechId;
        comments = newComments;
    }
}
