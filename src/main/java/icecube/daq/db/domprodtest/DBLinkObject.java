package icecube.daq.db.domprodtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A row of a table which links one ID to another.
 */
public abstract class DBLinkObject
{
    /** link table name. */
    private String tableName;
    /** name of the 'from' column. */
    private String fromColName;
    /** 'from' ID. */
    private int fromId;
    /** name of the 'to' column. */
    private String toColName;
    /** 'to' ID. */
    private int toId;

    /**
     * Create a link.
     *
     * @param tableName link table name
     * @param fromColName name of the 'from' column
     * @param fromId 'from' ID
     * @param toColName name of the 'to' column
     * @param toId 'to' ID
     */
    protected DBLinkObject(String tableName, String fromColName, int fromId,
                           String toColName, int toId)
    {
        this.tableName = tableName;
        this.fromColName = fromColName;
        this.fromId = fromId;
        this.toColName = toColName;
        this.toId = toId;
    }

    /**
     * Insert a link between the two IDs into the table.
     *
     * @param stmt JDBC statement
     * @param localFromId 'from' ID
     * @param localToId 'to' ID
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return the inserted link
     *
     * @throws SQLException if the row cannot be inserted
     */
    protected DBLinkObject copyGeneric(Statement stmt, int localFromId,
                                       int localToId, boolean testOnly)
        throws SQLException
    {
        DOMProdTestUtil.updateOne(stmt, "insert into " + tableName + "(" +
                                  fromColName + "," + toColName +
                                  ")values(?,?)",
                                  new Object[] { new Integer(localFromId),
                                                 new Integer(localToId) },
                                  testOnly);
        return createObject(localFromId, localToId);
    }

    /**
     * Create an array for links of this type.
     *
     * @param len array length
     *
     * @return new array
     */
    public abstract DBLinkObject[] createArray(int len);

    /**
     * Create a link of this type.
     *
     * @param fromId 'from' ID
     * @param toId 'to' ID
     *
     * @return new link
     */
    public abstract DBLinkObject createObject(int fromId, int toId);

    /**
     * Get the 'from' ID.
     *
     * @return 'from' ID
     */
    public int getLinkFromId()
    {
        return fromId;
    }

    /**
     * Get the 'to' ID.
     *
     * @return 'to' ID
     */
    public int getLinkToId()
    {
        return toId;
    }

    /**
     * List all rows of the link table of <tt>creator</tt>.
     *
     * @param stmt JDBC statement
     * @param creator link which creates the list entries
     *
     * @return array made by <tt>creator.createArray()</tt>
     *
     * @throws SQLException if there is a problem
     */
    protected static DBLinkObject[] listGeneric(Statement stmt,
                                                DBLinkObject creator)
        throws SQLException
    {
        ResultSet rs = stmt.executeQuery("select " + creator.fromColName +
                                         "," + creator.toColName + " from " +
                                         creator.tableName + " order by " +
                                         creator.fromColName + "," +
                                         creator.toColName);

        ArrayList list = new ArrayList();
        try {
            while (rs.next()) {
                list.add(creator.createObject(rs.getInt(1), rs.getInt(2)));
            }
        } finally {
            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }

        return (DBLinkObject[]) list.toArray(creator.createArray(list.size()));
    }

    /**
     * Link rows have no columns besides the two IDs, so they cannot be
     * updated.
     *
     * @param stmt JDBC statement
     * @param testOnly unused
     *
     * @throws SQLException always
     */
    public void update(Statement stmt, boolean testOnly)
        throws SQLException
    {
        throw new SQLException("Cannot update " + tableName + " rows");
    }

    /**
     * Return a debugging string.
     *
     * @return table name and both IDs
     */
    public String toString()
    {
        return tableName + "[" + fromColName + "=" + fromId + "," +
            toColName + "=" + toId + "]";
    }
}
