/*
 * Holds one row of the InfoComment table, which attaches comment text to an Info ID. list reads
 * all rows sorted by comment text, and copy inserts this comment under another Info's ID through
 * add. Add prints the SQL instead of running it when testOnly is set; otherwise it requires
 * exactly one inserted row. Update always throws, so existing comment rows are never modified.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public final class InfoComment
    implements DBObject
{
    /**
     * The constructor always overwrites this default, so every built object carries the ID it was
     * given.
     */
    private int infoId = -1;
    private String comment;

    private InfoComment(int infoId, String comment)
    {
        this.infoId = infoId;
        this.comment = comment;
    }

    private static InfoComment add(Statement stmt, int infoId, String comment,
                                   boolean testOnly)
        throws SQLException
    {
        // The info ID is an int and goes in unquoted; the comment text is passed through
        // DOMProdTestUtil.quoteString before it is added to the statement.
        String iStr = "insert into InfoComment(info_id,comment)values(" +
            infoId + "," + DOMProdTestUtil.quoteString(comment) + ")";

        if (testOnly) {
            System.err.println("SQL: " + iStr);
        } else {
            final int rows = stmt.executeUpdate(iStr);
            if (rows != 1) {
                // The exception message shows the info ID and the comment that failed to insert.
                throw new SQLException(toString(infoId, comment));
            }
        }

        // This is returned in test mode too, so callers get an object for a row that may not
        // exist.
        return new InfoComment(infoId, comment);
    }

    public InfoComment copy(Statement stmt, Info local)
        throws SQLException
    {
        return copy(stmt, local, false);
    }

    public InfoComment copy(Statement stmt, Info local, boolean testOnly)
        throws SQLException
    {
        // The comment text comes from this object, and the info ID comes from the passed Info,
        // which belongs to the target database.
        return add(stmt, local.getId(), comment, testOnly);
    }

    public String getComment()
    {
        return comment;
    }

    public int getId()
    {
        // The info ID serves as this object's ID because the row has no separate key field here.
        return infoId;
    }

    public static InfoComment[] list(Statement stmt)
        throws SQLException
    {
        final String qStr = "select info_id,comment from InfoComment"+
            " order by comment";

        final ResultSet rs = stmt.executeQuery(qStr);

        final ArrayList list = new ArrayList();
        while (rs.next()) {
            int infoId = rs.getInt(1);

            final String comment = rs.getString(2);

            list.add(new InfoComment(infoId, comment));
        }

        // All rows have been copied into the list before close, so a close failure is ignored.
        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        final InfoComment[] array = new InfoComment[list.size()];
        list.toArray(array);
        return array;
    }

    public void update(Statement stmt)
        throws SQLException
    {
        update(stmt, false);
    }

    public void update(Statement stmt, boolean testOnly)
        throws SQLException
    {
        // Every call fails whatever testOnly is, so a comment can only be inserted, never changed.
        throw new SQLException("Cannot update InfoComment rows");
    }

    public String toString()
    {
        return toString(infoId, comment);
    }

    private static String toString(int infoId, String comment)
    {
        return ("InfoComment[info#" + infoId +
                ",comment=" + comment + "]");
    }
}
