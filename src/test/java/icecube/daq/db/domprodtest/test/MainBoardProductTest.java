/*
 * Exercises building a MainBoardProduct from a serial number, and create, which either returns a
 * main board already stored under a hardware serial or inserts a new one in the laboratory's id
 * range. Tests prime a MockStatement with the product-type queries, the fake laboratory and the
 * exact SQL text expected, in the order it will be issued, then check the result or the exception.
 * create first looks up the serial: on a hit the stored tag serial must match the requested one.
 * On a miss it locks Product, reads the highest id in the lab's range, inserts max + 1 and
 * unlocks.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Testcase for <tt>MainBoardProduct</tt> class.
 *
 */
public class MainBoardProductTest
    extends TestCase
{
    /**
     * Product type ids passed to addProductTypeQueries; MAINBD_TYPE_ID 2 is the prodtype_id that
     * appears in every main-board query below.
     */
    private static final int DOM_TYPE_ID = 1;
    private static final int MAINBD_TYPE_ID = 2;

    /**
     * MAINBD_ID 432 is the id a new insert must get; existing rows are primed with MAINBD_ID - 1 =
     * 431 so a returned existing row can be told apart from a fresh insert.
     */
    private static final int MAINBD_ID = 432;
    private static final int DOM_ID = 444;
    private static final int ASSEM_ID = 7;
    private static final String MAINBD_TAG = "V01 23";

    /**
     * Construct a MainBoardProduct test instance.
     *
     * @param name name of this test
     */
    public MainBoardProductTest(String name)
    {
        super(name);
    }


    /**
     * ProductType keeps static state; clearing it before each test keeps state from a previous
     * test out of the next one, since each test primes its own product-type queries.
     */
    protected void setUp()
    {
        // clear static ProductType state
	ProductType.clearStatic();
    }

    /**
     * Get the Test object containing all MainBoardProduct tests.
     *
     * @return test object
     */
    public static Test suite()
    {
        // The Class object is looked up by name once and cached in mainBoardProductTestClass.
        return new TestSuite(mainBoardProductTestClass != null ? mainBoardProductTestClass :
                             (mainBoardProductTestClass =
                              classForName("icecube.daq.db.domprodtest.test.MainBoardProductTest")));
    }

    /** Test MainBoardProduct constructor with null argument. */
    public void testConstructorNull()
        throws DOMProdTestException, SQLException
    {
        try {
            // A null statement and a null serial must be rejected with DOMProdTestException.
            new MainBoardProduct(null, null);
            fail("Shouldn't succeed with null serial number");
        } catch (DOMProdTestException dpte) {
            // expect an error here
        }
    }

    /** Test bad MainBoardProduct constructor. */
    public void testConstructorBad()
        throws DOMProdTestException, SQLException
    {
	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	final String serNum = "12345";

	// The main-board lookup is primed with a null final argument, and the constructor must throw
	// rather than build a product for serial 12345.
	MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, serNum, 432, 100,
				      null);

        try {
            new MainBoardProduct(stmt, serNum);
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // expect an error here
        }

	stmt.close();
	stmt.verify();
    }

    /** Test MainBoardProduct constructor. */
    public void testConstructorGood()
        throws DOMProdTestException, SQLException
    {
	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	final String serNum = "12345";

	// The query text must match what the constructor sends character for character; the primed row
	// gives prod_id 432, lab_id 100 and the tag, and only the id is checked.
	final String mbQry = "select prod_id,lab_id,tag_serial from Product" +
	    " where prodtype_id=" + MAINBD_TYPE_ID + " and hardware_serial='" +
		serNum + "'";
	stmt.addExpectedQuery(mbQry, "MainBd", new Object[] {
	    new Integer(MAINBD_ID), new Integer(100), MAINBD_TAG });

	assertEquals("Bad MainBoard ID", MAINBD_ID,
                     new MainBoardProduct(stmt, serNum).getId());

	stmt.close();
	stmt.verify();
    }

    /** Test MainBoardProduct.create() method with bad arguments. */
    public void testBadCreate()
	throws DOMProdTestException, SQLException
    {
	// Serials of 3, 8 and 13 characters, each of which create must reject; the accepted serial in
	// the later tests has 12.
	final String[] badSer = new String[] {
	    "123",
	    "abcdefgh",
	    "0123456789abc",
	};

	MockStatement stmt = new MockStatement();

        // The null lab is rejected before the fake lab is built, and the null serial is then tried
        // with a real lab, so each argument check is tested on its own.
        try {
            MainBoardProduct.create(stmt, null, null);
            fail("Expected null lab to fail");
        } catch (DOMProdTestException dpte) {
            // expect an error here
        }

	Laboratory lab = FakeUtil.fakeLab(stmt);

        try {
            MainBoardProduct.create(stmt, lab, null);
            fail("Expected null serial number to fail");
        } catch (DOMProdTestException dpte) {
            // expect an error here
        }

	for (int i = 0; i < badSer.length; i++) {
	    try {
		MainBoardProduct.create(stmt, lab, badSer[i]);
		fail("Expected bad serial number " + badSer[i] + " to fail");
	    } catch (DOMProdTestException dpte) {
		// expect an error here
	    }
	}

	stmt.close();
	stmt.verify();
    }

    /**
     * Test MainBoardProduct.create() method with previously created record.
     */
    public void testBadCreateExisting()
	throws DOMProdTestException, SQLException
    {
	final String serNum = "1234567890ab";

	final String tagNum = "V0.0 012345";

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	Laboratory lab = FakeUtil.fakeLab(stmt);

	String initialStr = "select prod_id,tag_serial from Product" +
	    " where hardware_serial=" +
	    DOMProdTestUtil.quoteString("1234567890ab") + " and prodtype_id=" +
	    MAINBD_TYPE_ID;

	// The stored row has id 431 and no tag serial, while the call asks for tag V0.0 012345, so
	// create must refuse it.
	Object[] initObjs =
	    new Object[] { new Integer(MAINBD_ID - 1), null };

	stmt.addExpectedQuery(initialStr, "InitialId", initObjs);

	try {
	    MainBoardProduct.create(stmt, lab, "1234567890ab", "V0.0 012345");
	    fail("Expected mismatched main board to fail");
	} catch (DOMProdTestException dpte) {
	    // expect an error here
	}

	// Second case: the stored tag is XXX, which also differs from the requested tag and must also
	// be refused.
	initObjs[1] = "XXX";
	stmt.addExpectedQuery(initialStr, "InitialId", initObjs);

	try {
	    MainBoardProduct.create(stmt, lab, "1234567890ab", "V0.0 012345");
	    fail("Expected mismatched main board to fail");
	} catch (DOMProdTestException dpte) {
	    // expect an error here
	}

	stmt.close();
	stmt.verify();
    }

    /** Test MainBoardProduct.create() method with previously created record. */
    public void testCreateExisting()
	throws DOMProdTestException, SQLException
    {
	final String serNum = "1234567890ab";

	final String tagNum = "V0.0 012345";

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	Laboratory lab = FakeUtil.fakeLab(stmt);

	String initialStr = "select prod_id,tag_serial from Product" +
	    " where hardware_serial=" +
	    DOMProdTestUtil.quoteString("1234567890ab") + " and prodtype_id=" +
	    MAINBD_TYPE_ID;

	// The stored tag equals the requested one, so create returns the existing row, id 431, and no
	// insert is primed.
	Object[] initObjs = new Object[] { new Integer(MAINBD_ID - 1),
					   "V0.0 012345" };

	stmt.addExpectedQuery(initialStr, "InitialId", initObjs);

	MainBoardProduct mbProd =
	    MainBoardProduct.create(stmt, lab, "1234567890ab", "V0.0 012345");

	assertEquals("Bad MainBoard ID", MAINBD_ID - 1, mbProd.getId());
	assertEquals("Bad MainBoard hardware serial", serNum,
		     mbProd.getHardwareSerial());
	assertEquals("Bad MainBoard tag serial", tagNum, mbProd.getTagSerial());

	stmt.close();
	stmt.verify();
    }

    /** Test MainBoardProduct.create() method, creating new record. */
    public void testCreate()
	throws DOMProdTestException, SQLException
    {
	final String serNum = "1234567890ab";

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	Laboratory lab = FakeUtil.fakeLab(stmt);

	String initialStr = "select prod_id,tag_serial from Product" +
	    " where hardware_serial=" +
	    DOMProdTestUtil.quoteString("1234567890ab") + " and prodtype_id=" +
	    MAINBD_TYPE_ID;

	// A null row set stands for no existing product, which sends create down the insert path.
	stmt.addExpectedQuery(initialStr, "InitialId", null);

	final String lockStr = "lock tables Product write";
	stmt.addExpectedUpdate(lockStr, 1);

	// The highest prod_id between the lab's minimum and maximum id is primed as 431, so the new id
	// must be 431 + 1 = 432.
	final String qStr1 = "select max(prod_id)" + " from Product" +
	    " where prod_id>=" + lab.getMinimumId() + " and prod_id<=" +
	    lab.getMaximumId();

	Object[] qryObjs = new Object[] { new Integer(MAINBD_ID - 1) };
	stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);

	final String uStr = "insert into Product" +
	    "(prod_id,prodtype_id,lab_id,hardware_serial)" + "values(" +
	    MAINBD_ID + "," + MAINBD_TYPE_ID + "," + lab.getId() + ",'" +
	    serNum + "')";

	// An update count of 0 for the insert makes create throw SQLException; the unlock stays in the
	// primed sequence after it.
	stmt.addExpectedUpdate(uStr, 0);

	final String unlockStr = "unlock tables";
	stmt.addExpectedUpdate(unlockStr, 1);

	try {
	    MainBoardProduct.create(stmt, lab, "1234567890ab");
	    fail("Expected bad update to fail");
	} catch (SQLException se) {
	    // expect an error here
	}

	// The same sequence is primed again with an insert count of 1, so this create succeeds and
	// returns id 432 with no tag serial.
	stmt.addExpectedQuery(initialStr, "InitialId", null);
	stmt.addExpectedUpdate(lockStr, 1);
	stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
	stmt.addExpectedUpdate(uStr, 1);
	stmt.addExpectedUpdate(unlockStr, 1);

	MainBoardProduct mbProd =
	    MainBoardProduct.create(stmt, lab, "1234567890ab");

	assertEquals("Bad MainBoard ID", MAINBD_ID, mbProd.getId());
	assertEquals("Bad MainBoard hardware serial", serNum,
		     mbProd.getHardwareSerial());
	assertEquals("Bad MainBoard tag serial", null, mbProd.getTagSerial());

	stmt.close();
	stmt.verify();
    }

    /** Test MainBoardProduct.create() method with explicit `null'. */
    public void testNullCreate()
	throws DOMProdTestException, SQLException
    {
	final String serNum = "1234567890ab";

	final String tagNum = null;

	MockStatement stmt = new MockStatement();

	MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

	Laboratory lab = FakeUtil.fakeLab(stmt);

	String initialStr = "select prod_id,tag_serial from Product" +
	    " where hardware_serial=" +
	    DOMProdTestUtil.quoteString("1234567890ab") + " and prodtype_id=" +
	    MAINBD_TYPE_ID;

	// Both the stored and the requested tag serial are null, which counts as a match, so the
	// existing id 431 comes back.
	Object[] initObjs = new Object[] { new Integer(MAINBD_ID - 1), null };

	stmt.addExpectedQuery(initialStr, "InitialId", initObjs);

	MainBoardProduct mbProd =
	    MainBoardProduct.create(stmt, lab, "1234567890ab", tagNum);

	assertEquals("Bad MainBoard ID", MAINBD_ID - 1, mbProd.getId());
	assertEquals("Bad MainBoard hardware serial", serNum,
		     mbProd.getHardwareSerial());
	assertEquals("Bad MainBoard tag serial", tagNum, mbProd.getTagSerial());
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

    static Class mainBoardProductTestClass;
}
