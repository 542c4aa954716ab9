/*
 * Exercises Assembly's list, copy and update methods against a MockStatement instead of a live
 * database. Each test first primes the statement through MockSQLUtil with the SQL the method
 * should issue and the rows to hand back. It then calls the method and compares the returned
 * Assembly fields with the primed values. Copy and update tests get their Assembly through list,
 * so the list responses must be queued before the copy or update responses. Every test ends by
 * closing and verifying the statement.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.Assembly;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.Laboratory;

import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase for Assembly class.
 *
 */
public class AssemblyTest extends TestCase
{
    /**
     * Construct a Assembly test instance.
     *
     * @param name name of this test
     */
    public AssemblyTest(String name)
    {
        super(name);
    }

    /**
     * Get the Test object containing all Assembly tests.
     *
     * @return test object
     */
    public static Test suite()
    {
        // The TestSuite collects this class's test methods; the Class object is looked up by name
        // once and cached in assemblyTestClass for later calls.
        return new TestSuite(assemblyTestClass != null ? assemblyTestClass :
                             (assemblyTestClass =
                              classForName("icecube.daq.db.domprodtest.test.AssemblyTest")));
    }

    /** Test the Assembly.list(Statement) method when no rows are found. */
    public void testListEmpty() throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        // A base id of 0 and null arrays prime a list response with no rows, so list must return
        // an empty array rather than null.
        MockSQLUtil.addAssemblyList(stmt, "Empty", 0, null, null, null, null);

        Assembly[] array = Assembly.list(stmt);
        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows", 0, array.length);

        stmt.close();
	stmt.verify();
    }

    /** Test the Assembly.list(Statement) method. */
    public void testListFull()
	throws DOMProdTestException, SQLException
    {
	// list is expected to number rows from this base, so the ids checked below are 555, 556 and
	// 557.
	final int baseId = 555;

	final int[] prodIdList = new int[] { 333, 334, 335 };
	final int[] techIdList = new int[] { 666, 667, 668 };
	// Timestamps exactly one day (86,400,000 ms) apart, so a date/time swapped between rows is
	// caught.
	final Timestamp[] dateTimeList = new Timestamp[] {
	    new Timestamp(0L),
	    new Timestamp(86400000L),
	    new Timestamp(172800000L),
	};
        final String[] commentsList = new String[] { "aaa", "bbb", "ccc" };

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addAssemblyList(stmt, "Full", baseId, prodIdList,
				    techIdList, dateTimeList, commentsList);

	Assembly[] array = Assembly.list(stmt);
	assertNotNull("Returned array is null", array);
	assertEquals("Unexpected number of list rows", prodIdList.length,
		     array.length);

	for (int i = 0; i < prodIdList.length; i++) {
	    final Assembly assem = array[i];

	    // Row i must carry id baseId + i and the i-th entry of each primed array, which also
	    // checks that list keeps row order.
	    assertEquals("Bad assem#" + i + " id", baseId + i, assem.getId());
	    assertEquals("Bad assem#" + i + " product ID", prodIdList[i],
			 assem.getProductId());
	    assertEquals("Bad assem#" + i + " tech ID", techIdList[i],
			 assem.getTechnicianId());
	    assertEquals("Bad assem#" + i + " date/time", dateTimeList[i],
			 assem.getDateTime());
	    assertEquals("Bad assem#" + i + " comment", commentsList[i],
			 assem.getComments());
	}

	stmt.close();
	stmt.verify();
    }

    /**
     * Test the Assembly.copy() method,
     * creating a Assembly with a specific ID.
     */
    public void testCopyExactId()
	throws DOMProdTestException, SQLException
    {
	MockStatement stmt = new MockStatement();

	final int baseId = 555;
	final int prodId = 666;
	final int techId = 777;
	final Timestamp dateTime =
	    new Timestamp(86400000L);
	final String comments = "test comment";
	final Laboratory lab = FakeUtil.fakeLab(stmt);

	// A single row is listed first so there is a real Assembly to call copy on.
	MockSQLUtil.addAssemblyList(stmt, "Copy", baseId,
				    new int[] { prodId },
				    new int[] { techId },
				    new Timestamp[] { dateTime },
				    new String[] { comments });

	Assembly[] array = Assembly.list(stmt);
	assertEquals("Bad list length", 1, array.length);

	// The copy response is primed with the source row's own id, and the copy below must come back
	// with that same id, 555.
	MockSQLUtil.addAssemblyCopy(stmt, array[0].getId(),
				    array[0].getProductId(),
				    array[0].getTechnicianId(),
				    array[0].getDateTime(),
				    array[0].getComments(), lab);

	final Assembly assem =
	    array[0].copy(stmt, prodId, techId, lab);

	assertEquals("Bad assem id", baseId, assem.getId());
	assertEquals("Bad assem prod ID", prodId, assem.getProductId());
	assertEquals("Bad assem tech ID", techId, assem.getTechnicianId());
	assertEquals("Bad assem date/time", dateTime, assem.getDateTime());
	assertEquals("Bad assem comments", comments, assem.getComments());

	stmt.close();
	stmt.verify();
    }

    /**
     * Test the Assembly.copy() method,
     * creating a Assembly with a new ID.
     */
    public void testCopyNewId()
	throws DOMProdTestException, SQLException
    {
	MockStatement stmt = new MockStatement();

	final int baseId = 555;
	final int prodId = 666;
	final int techId = 777;
	final Timestamp dateTime =
	    new Timestamp(86400000L);
	final String comments = "test comment";
	final Laboratory lab = FakeUtil.fakeLab(stmt);

	MockSQLUtil.addAssemblyList(stmt, "Copy", baseId,
				    new int[] { prodId },
				    new int[] { techId },
				    new Timestamp[] { dateTime },
				    new String[] { comments });

	Assembly[] array = Assembly.list(stmt);
	assertEquals("Bad list length", 1, array.length);

	// Unlike the exact-id case, the copy response is given an extra id, baseId + 1 = 556, and the
	// copy must come back with that new id while keeping the product, technician, date/time and
	// comments.
	MockSQLUtil.addAssemblyCopy(stmt, array[0].getId(), baseId + 1,
				    array[0].getProductId(),
				    array[0].getTechnicianId(),
				    array[0].getDateTime(),
				    array[0].getComments(), lab);

	final Assembly assem =
	    array[0].copy(stmt, prodId, techId, lab);

	assertEquals("Bad assem id", baseId + 1, assem.getId());
	assertEquals("Bad assem prod ID", prodId, assem.getProductId());
	assertEquals("Bad assem tech ID", techId, assem.getTechnicianId());
	assertEquals("Bad assem date/time", dateTime, assem.getDateTime());
	assertEquals("Bad assem comments", comments, assem.getComments());

	stmt.close();
	stmt.verify();
    }

    /** Test the Assembly.update() method. */
    public void testUpdate()
        throws SQLException
    {
        MockStatement stmt = new MockStatement();

	final int baseId = 555;
	final int prodId = 666;
	final int techId = 777;
	final Timestamp dateTime =
	    new Timestamp(86400000L);
	final String comments = "test comment";

	MockSQLUtil.addAssemblyList(stmt, "Update", baseId,
				    new int[] { prodId },
				    new int[] { techId },
				    new Timestamp[] { dateTime },
				    new String[] { comments });

	Assembly[] array = Assembly.list(stmt);
	assertEquals("Bad list length", 1, array.length);

	// 777 + 210 = 987, a technician id that differs from the listed one so the change is visible.
	final int newTechId = techId + 210;
	final String newComments = "newer comment";

	MockSQLUtil.addAssemblyUpdate(stmt, array[0].getId(),
				      newTechId, newComments);
	// update must change the technician id and comments on the object itself, while the id,
	// product id and date/time stay as listed.
	array[0].update(stmt, newTechId, newComments);

	assertEquals("Bad assem id", baseId, array[0].getId());
	assertEquals("Bad assem prod ID", prodId, array[0].getProductId());
	assertEquals("Bad assem tech ID", newTechId,
		     array[0].getTechnicianId());
	assertEquals("Bad assem date/time", dateTime,
		     array[0].getDateTime());
	assertEquals("Bad assem comments", newComments,
		     array[0].getComments());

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
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so suite() need not
     * declare ClassNotFoundException.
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
     * Cache for the Class object, filled the first time suite() runs.
     */
    static Class assemblyTestClass;
}
