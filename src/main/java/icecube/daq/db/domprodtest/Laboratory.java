package icecube.daq.db.domprodtest;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A laboratory, which owns the range of IDs given to the rows it creates.
 */
public final class Laboratory
    implements DBObject
{
    /** columns read for a laboratory. */
    private static final String COLUMNS =
        "l.lab_id,l.name,l.abbreviation,l.`offset`,l.`range`";

    /** laboratory ID. */
    private int id;
    /** laboratory name. */
    private String name;
    /** one-letter abbreviation. */
    private char abbreviation;
    /** smallest ID in the lab's range. */
    private int offset;
    /** number of IDs in the lab's range. */
    private int range;

    /**
     * Create a laboratory from the current row of a result set.
     *
     * @param rs result set positioned on a row of {@link #COLUMNS}
     *
     * @throws SQLException if there is a problem
     */
    private Laboratory(ResultSet rs)
        throws SQLException
    {
        read(rs);
    }

    /**
     * Copy a laboratory.
     *
     * @param lab laboratory to copy
     */
    private Laboratory(Laboratory lab)
    {
        id = lab.id;
        name = lab.name;
        abbreviation = lab.abbreviation;
        offset = lab.offset;
        range = lab.range;
    }

    /**
     * Find the laboratory whose <tt>LabMachine</tt> row names this
     * machine (by its host name or canonical name) or its domain.
     *
     * @param stmt JDBC statement
     *
     * @throws DOMProdTestException if no laboratory matches
     * @throws SQLException if there is a problem
     */
    public Laboratory(Statement stmt)
        throws DOMProdTestException, SQLException
    {
        String host;
        String hostName;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            host = addr.getCanonicalHostName();
            hostName = addr.getHostName();
        } catch (IOException ioe) {
            throw new DOMProdTestException("Cannot get host name: " +
                                           ioe.getMessage());
        }

        String domain = host.substring(host.indexOf('.') + 1);

        load(stmt, "select " + COLUMNS + " from Laboratory l,LabMachine m" +
             " where l.lab_id=m.lab_id and m.machine in (?,?,?)" +
             " order by length(m.machine) desc",
             new Object[] { host, domain, hostName },
             "No laboratory for machine " + host);
    }

    /**
     * Find the laboratory with the given name.
     *
     * @param stmt JDBC statement
     * @param name laboratory name
     *
     * @throws DOMProdTestException if there is no such laboratory
     * @throws SQLException if there is a problem
     */
    public Laboratory(Statement stmt, String name)
        throws DOMProdTestException, SQLException
    {
        load(stmt, "select " + COLUMNS + " from Laboratory l where l.name=?",
             new Object[] { name }, "Unknown laboratory " + name);
    }

    /**
     * Copy this laboratory into another database, keeping its ID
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
    public Laboratory copy(Statement stmt, boolean testOnly)
        throws SQLException
    {
        Laboratory lab = new Laboratory(this);
        lab.id = DOMProdTestUtil.addId(stmt, "Laboratory", "lab_id",
                                       new String[] {
                                           "name", "abbreviation",
                                           "`offset`", "`range`",
                                       },
                                       new Object[] {
                                           name,
                                           String.valueOf(abbreviation),
                                           new Integer(offset),
                                           new Integer(range),
                                       },
                                       id, Integer.MAX_VALUE, true,
                                       testOnly);
        return lab;
    }

    /**
     * Get the one-letter abbreviation.
     *
     * @return abbreviation
     */
    public char getAbbreviation()
    {
        return abbreviation;
    }

    /**
     * Get the laboratory ID.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Get the largest ID in this lab's range.
     *
     * @return maximum ID
     */
    public int getMaximumId()
    {
        return offset + range - 1;
    }

    /**
     * Get the smallest ID in this lab's range.
     *
     * @return minimum ID
     */
    public int getMinimumId()
    {
        return offset;
    }

    /**
     * Get the laboratory name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * List all laboratories, ordered by name.
     *
     * @param stmt JDBC statement
     *
     * @return array of laboratories
     *
     * @throws SQLException if there is a problem
     */
    public static Laboratory[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select lab_id,name,abbreviation," +
                                         "`offset`,`range` from Laboratory" +
                                         " order by name");

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(new Laboratory(rs));
            }
        } finally {
            rs.close();
        }

        return (Laboratory[]) list.toArray(new Laboratory[list.size()]);
    }

    /**
     * Fill this laboratory from the first row of a query.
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
            read(rs);
        } finally {
            rs.close();
        }
    }

    /**
     * Fill this laboratory from the current row of a result set.
     *
     * @param rs result set
     *
     * @throws SQLException if there is a problem
     */
    private void read(ResultSet rs)
        throws SQLException
    {
        id = rs.getInt(1);
        name = rs.getString(2);
        abbreviation = rs.getString(3).charAt(0);
        offset = rs.getInt(4);
        range = rs.getInt(5);
    }

    /**
     * Change the abbreviation and ID range.
     *
     * @param stmt JDBC statement
     * @param abbreviation new abbreviation
     * @param minId new minimum ID
     * @param maxId new maximum ID
     * @param testOnly if <tt>true</tt>, print the update statement
     *                 instead of executing it
     *
     * @throws SQLException if there is a problem
     */
    public void update(Statement stmt, char abbreviation, int minId,
                       int maxId, boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "update Laboratory set abbreviation=?," +
                                  "`offset`=?,`range`=? where lab_id=?",
                                  new Object[] {
                                      String.valueOf(abbreviation),
                                      new Integer(minId),
                                      new Integer(maxId - minId + 1),
                                      new Integer(id),
                                  }, testOnly);
        this.abbreviation = abbreviation;
        offset = minId;
        range = maxId - minId + 1;
    }
}
