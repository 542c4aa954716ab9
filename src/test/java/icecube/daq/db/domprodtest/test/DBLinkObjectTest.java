/*
 * Exercises DBLinkObject behaviour through the TestLink class against a MockStatement. Each test
 * primes the statement via MockSQLUtil with the table name, the link-from and link-to names and
 * the id pairs, calls TestLink, then checks the ids it gets back. The same three names go to every
 * MockSQLUtil call, so the primed SQL and what TestLink builds must agree on them. Copy and update
 * first obtain a link through list, and every test ends by closing and verifying the statement.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Testcase for <tt>DBLinkObject</tt> class. */
public class DBLinkObjectTest
    extends TestCase
{
    /** Name of test database table. */
    private static final String tblName = "TestLink";
    /** Name of linkFrom table. */
    private static final String linkFromName = "abc";
    /** Name of linkTo table. */
    private static final String linkToName = "def";

    /**
     * Construct a DBLinkObject test instance.
     *
     * @param name name of this test
     */
    public DBLinkObjectTest(String name)
    {
        super(name);
    }

    /**
     * Get the Test object containing all DBLinkObject tests.
     *
     * @return test object
     */
    public static Test suite()
    {
        // The Class object is looked up by name on the first call and cached in
        // dbLinkObjectTestClass.
        return new TestSuite(dbLinkObjectTestClass != null ? dbLinkObjectTestClass :
                             (dbLinkObjectTestClass =
                              classForName("icecube.daq.db.domprodtest.test.DBLinkObjectTest")));
    }

    /** Test the TestLink.list(Statement) method when no rows are found. */
    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        // Null id arrays prime an empty result, so list must return a zero-length array, not null.
        MockSQLUtil.addDBLinkObjectList(stmt, "Empty", tblName,
                                        linkFromName, null,
                                        linkToName, null);

        TestLink[] array = TestLink.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
	stmt.verify();
    }

    /** Test the DBLinkObject.list(Statement) method. */
    public void testListFull()
	throws DOMProdTestException, SQLException
    {
	final int[] linkFromIdList = new int[] { 333, 334, 335 };
	final int[] linkToIdList = new int[] { 666, 667, 668 };

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addDBLinkObjectList(stmt, "Full", tblName,
                                        linkFromName, linkFromIdList,
                                        linkToName, linkToIdList);

	TestLink[] array = TestLink.list(stmt);
	assertNotNull("Returned array is null", array);
	assertEquals("Unexpected number of list rows", linkFromIdList.length,
		     array.length);

	// Pair i must hold the i-th primed link-from and link-to ids, for example 333 with 666, so
	// both row order and column pairing are checked.
	for (int i = 0; i < linkFromIdList.length; i++) {
	    final TestLink ap = array[i];

	    assertEquals("Bad link#" + i + " link-from ID", linkFromIdList[i],
			 ap.getLinkFromId());
	    assertEquals("Bad link#" + i + " link-to ID", linkToIdList[i],
			 ap.getLinkToId());
	}

	stmt.close();
	stmt.verify();
    }

    /** Test the DBLinkObject.copy() method. */
    public void testCopy()
	throws DOMProdTestException, SQLException
    {
	MockStatement stmt = new MockStatement();

        final int linkFromId = 555;
        final int linkToId = 666;

	MockSQLUtil.addDBLinkObjectList(stmt, "Copy", tblName,
                                        linkFromName, new int[] { 555, },
                                        linkToName, new int[] { 666, });

	TestLink[] array = TestLink.list(stmt);
	assertEquals("Bad list length", 1, array.length);

	// The copy response is primed with the listed pair 555/666, and copy is asked for the same
	// pair, so both ids must come back unchanged.
	MockSQLUtil.addDBLinkObjectCopy(stmt, tblName,
                                        linkFromName, array[0].getLinkFromId(),
                                        linkToName, array[0].getLinkToId());

	final TestLink ap = array[0].copy(stmt, linkFromId, linkToId, false);

	assertEquals("Bad linkFrom_id", linkFromId, ap.getLinkFromId());
	assertEquals("Bad linkTo ID", linkToId, ap.getLinkToId());

	stmt.close();
	stmt.verify();
    }

    /** Test the TestLink.update() method. */
    public void testUpdate()
        throws SQLException
    {
        MockStatement stmt = new MockStatement();

        final int linkFromId = 555;
        final int linkToId = 666;

	MockSQLUtil.addDBLinkObjectList(stmt, "Update", tblName,
                                        linkFromName, new int[] { 555, },
                                        linkToName, new int[] { 666, });

	TestLink[] array = TestLink.list(stmt);
	assertEquals("Bad list length", 1, array.length);

	// No update response is primed for a link row, and update must raise SQLException; if it
	// returns normally, the fail call ends the test.
	try {
	    array[0].update(stmt, false);
	    fail("Shouldn't be able to update " + tblName + " row");
	} catch (SQLException se) {
            // expect an error here
	}

	stmt.close();
	stmt.verify();
    }

    /**
     * Runs this class's suite with the JUnit text runner.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so suite() declares no
     * checked exception.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled by the first suite() call.
     */
    static Class dbLinkObjectTestClass;
}
