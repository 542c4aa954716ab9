/*
 * Minimal DBLinkObject subclass for tests that links ids held in columns abc and def of a TestLink
 * table. The static creator instance, built with ids 0 and 0, is passed to listGeneric as the
 * factory, and createArray and createObject let that shared code build TestLink arrays and
 * instances. list and copy cast the generic results back to TestLink.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DBLinkObject;

import java.sql.SQLException;
import java.sql.Statement;

class TestLink
    extends DBLinkObject
{
    private static final String tblName = "TestLink";
    private static final String fromColName = "abc";
    private static final String toColName = "def";

    private static final TestLink creator = new TestLink(0, 0);

    private TestLink(int fromId, int toId)
    {
        super(tblName, fromColName, fromId, toColName, toId);
    }

    public TestLink copy(Statement stmt, int localFromId, int localToId,
                         boolean testOnly)
        throws SQLException
    {
        return (TestLink) copyGeneric(stmt, localFromId, localToId, testOnly);
    }

    public DBLinkObject[] createArray(int len)
    {
        return new TestLink[len];
    }

    public DBLinkObject createObject(int fromId, int toId)
    {
        return new TestLink(fromId, toId);
    }

    public static final TestLink[] list(Statement stmt)
        throws SQLException
    {
        return (TestLink[]) listGeneric(stmt, creator);
    }
}
