/*
 * Unit tests for DOMProduct that run its constructors, create and getAssemblyId against a
 * MockStatement. Each test first registers on the statement the SQL text it expects, along with
 * result rows or update counts. It then makes the call, closes the statement and verifies it. The
 * expected SQL strings are built by hand with StringBuffer, so any change to the SQL that
 * DOMProduct builds has to be mirrored here. Failures are provoked by scripting null rows or zero
 * update counts, and the tests check that DOMProdTestException or SQLException comes out.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each test method builds its own MockStatement. Apart from the cached suite class, the only state
 * carried between tests is ProductType's static data, which setUp clears.
 */
public class DOMProductTest extends TestCase {

    /**
     * Product type IDs passed to addProductTypeQueries and also written into the prodtype_id
     * clauses of the expected SQL, so changing one changes every hand-built query string.
     */
    private static final int    DOM_TYPE_ID  = 1;
    private static final int    MAINBD_TYPE_ID  = 2;

    /**
     * DOM_ID doubles as the ID create is expected to assign. The max prod_id query is scripted to
     * return DOM_ID - 1 (443), so the expected Product insert uses 444.
     */
    private static final int    MAINBD_ID = 432;
    private static final int    DOM_ID = 444;
    /**
     * Assembly ID that create is expected to assign. The max assem_id query returns ASSEM_ID - 1
     * (6), and the expected Assembly insert uses 7.
     */
    private static final int    ASSEM_ID = 7;

    /**
     * Tag serials placed in scripted result rows. DOM_TAG is also quoted into the expected WHERE
     * clauses and the Product insert.
     */
    private static final String MAINBD_TAG = "V01 23";
    private static final String DOM_TAG = "XX401P0001";

    public DOMProductTest(String s) {
        super(s);
    }

    /**
     * Resets ProductType's static state before every test so that no test depends on type data
     * looked up by an earlier one.
     */
    protected void setUp() {
        ProductType.clearStatic();
    }

    /**
     * Holds the test class after the first suite() call, so later calls reuse it instead of
     * loading it by name again.
     */
    static Class testClass;

    /**
     * Builds a JUnit suite from this class's test methods, loading the class through loadClass on
     * first use and caching it in testClass.
     */
    public static Test suite() {
        return new TestSuite(
            (testClass != null ? testClass
             : (testClass = loadClass("icecube.daq.db.domprodtest.test.DOMProductTest"))));
    }

    /**
     * A null statement together with a null serial must be rejected with DOMProdTestException.
     * With no statement at all, the rejection cannot depend on any query result.
     */
    public void testConstructorNull()
        throws DOMProdTestException, SQLException
    {
        try {
            // The cast to String chooses the two-argument constructor that takes a main-board
            // hardware serial, the same overload the later tests use.
            new DOMProduct(null, (String) null);
            fail("Shouldn't succeed with null serial number");
        } catch (DOMProdTestException dpte) {
            // expect an exception
        }
    }

    /**
     * The main-board lookup for hardware serial "12345" is scripted with a null last argument
     * where the good cases pass MAINBD_TAG. No DOM queries are scripted, so the constructor must
     * fail at the main-board step.
     */
    public void testMBConstructorBadMB()
        throws DOMProdTestException, SQLException
    {
        // A fresh MockStatement is passed wherever DOMProduct takes a statement; the queries it
        // should see are registered on it before the code runs.
        MockStatement stmt = new MockStatement();
        // Scripts the product type lookups that supply DOM_TYPE_ID (1) and MAINBD_TYPE_ID (2) to
        // the code under test.
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                      MAINBD_ID, 100, null);

        try {
            new DOMProduct(stmt, mbHardSerial);
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        // close comes before verify, so the mock can check the calls it received against what was
        // registered.
        stmt.close();
        stmt.verify();
    }

    /**
     * Here the main board resolves, but addDOMQueries is given DOM ID -1 and a null DOM tag. The
     * constructor must fail when it looks for the DOM assembled with that board.
     */
    public void testMBConstructorBadDOM()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addDOMQueries(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                  MAINBD_ID, 100, MAINBD_TAG, DOM_TYPE_ID,
                                  -1, null);

        try {
            new DOMProduct(stmt, mbHardSerial);
            fail("Expected unknown DOM to fail");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Same script with a real DOM ID and tag. Constructing from the hardware serial must resolve
     * main board 432 and then the DOM with ID 444.
     */
    public void testMBConstructorGood()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addDOMQueries(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                  MAINBD_ID, 100, MAINBD_TAG, DOM_TYPE_ID,
                                  DOM_ID, DOM_TAG);

        // Only the ID is checked here; the three-argument success test below also checks tag, name
        // and hardware serial.
        assertEquals("Bad DOM ID", DOM_ID,
                     new DOMProduct(stmt, mbHardSerial).getId());

        stmt.close();
        stmt.verify();
    }

    /**
     * The three-argument form (main-board hardware serial plus DOM tag) must fail in the same way
     * when the main-board lookup is scripted with a null tag, before any DOM query is needed.
     */
    public void testMBDomConstructorBadMB()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                      MAINBD_ID, 100, null);

        try {
            // The constructor is called with the board's hardware serial and the DOM tag; no DOM
            // query is registered, since failure is expected at the board.
            new DOMProduct(stmt, mbHardSerial, DOM_TAG);
            fail("Expected unknown serial number to fail");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * The main board resolves, but the DOM query restricted to DOM_TAG is scripted with a null
     * row, so the constructor must throw.
     */
    public void testMBDomConstructorBadDOM()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                      MAINBD_ID, 100, MAINBD_TAG);

        // Expected DOM query. It selects products of the DOM type whose assembly, reached through
        // AssemblyProduct, includes main board 432 and whose tag_serial equals the quoted DOM tag.
        // The newest assembly comes first, and the query is limited to one row.
        String dQry = (new StringBuffer()).
            append("select p.prod_id,p.lab_id,p.tag_serial,n.name").
            append(" from Assembly a,AssemblyProduct ap,Product p left join ProductName n on p.prod_id=n.prod_id where ").
            append("p.prodtype_id").append('=').append(DOM_TYPE_ID).append(" and ").
            append("ap.prod_id").append('=').append(MAINBD_ID).append(" and ").
            append("ap.assem_id").append('=').append("a.assem_id").append(" and ").
            append("p.prod_id").append('=').append("a.prod_id").append(" and ").
            append("p.tag_serial").append('=').append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" order by a.datetime desc limit 1").toString();

        // "DOM" labels the scripted result; the null row is what makes this DOM lookup find
        // nothing.
        stmt.addExpectedQuery(dQry, "DOM", null);

        try {
            new DOMProduct(stmt, mbHardSerial, DOM_TAG);
            fail("Expected unknown DOM to fail");
        } catch (DOMProdTestException dpte) {
            // exception is expected
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Success path for the main board plus tag constructor. The DOM row is returned, and each
     * field the product exposes is checked.
     */
    public void testMBDomConstructorGood()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String mbHardSerial = "12345";
        MockSQLUtil.addMainBoardQuery(stmt, MAINBD_TYPE_ID, mbHardSerial,
                                      MAINBD_ID, 100, MAINBD_TAG);

        String dQry = (new StringBuffer()).
            append("select p.prod_id,p.lab_id,p.tag_serial,n.name").
            append(" from Assembly a,AssemblyProduct ap,Product p left join ProductName n on p.prod_id=n.prod_id where ").
            append("p.prodtype_id").append('=').append(DOM_TYPE_ID).append(" and ").
            append("ap.prod_id").append('=').append(MAINBD_ID).append(" and ").
            append("ap.assem_id").append('=').append("a.assem_id").append(" and ").
            append("p.prod_id").append('=').append("a.prod_id").append(" and ").
            append("p.tag_serial").append('=').append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" order by a.datetime desc limit 1").toString();

        String domName = "SomeName";

        // The row follows the select list: prod_id 444, lab_id 100, tag_serial, then the name from
        // the left-joined ProductName table.
        stmt.addExpectedQuery(dQry, "DOM",
                              new Object[] { new Integer(DOM_ID),
                                             new Integer(100),
                                             DOM_TAG, domName });

        DOMProduct dom = new DOMProduct(stmt, mbHardSerial, DOM_TAG);

        assertEquals("Bad DOM ID", DOM_ID, dom.getId());
        // The DOM query selects no hardware_serial column, so the resulting product has none.
        assertNull("Bad DOM hardware serial", dom.getHardwareSerial());
        assertEquals("Bad DOM tag", DOM_TAG, dom.getTagSerial());
        assertEquals("Bad DOM name", domName, dom.getName());

        stmt.close();
        stmt.verify();
    }

    /**
     * Exercises the tag-only constructor, with false as the third argument, over four passes of i.
     * Even i uses a null tag and must fail. i = 1 uses DOM_TAG with a null name, and i = 3 uses
     * DOM_TAG with name "TestName".
     */
    public void testDomConstructor()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // Bit 0 of i decides whether the tag is set, and bit 1 whether a name is present. The name
        // is only set when the tag is, so i = 2 behaves like i = 0.
        for (int i = 0; i < 4; i++) {
            String domTagSerial;
            if ((i & 1) == 0) {
                domTagSerial = null;
            } else {
                domTagSerial = DOM_TAG;
            }

            String domName;
            if (domTagSerial == null || (i & 2) == 0) {
                domName = null;
            } else {
                domName = "TestName";
            }

            // Without a main board, the query drops AssemblyProduct and matches on tag only, still
            // taking the newest assembly. In the null-tag passes, quoteString is applied to null,
            // and a query for that text is registered with a null row.
            String dQry = (new StringBuffer()).
                append("select p.prod_id,p.lab_id,p.tag_serial,n.name").
                append(" from Assembly a,Product p left join ProductName n on p.prod_id=n.prod_id where ").
                append("p.prodtype_id").append('=').append(DOM_TYPE_ID).append(" and ").
                append("p.prod_id").append('=').append("a.prod_id").append(" and ").
                append("p.tag_serial").append('=').
                append(DOMProdTestUtil.quoteString(domTagSerial)).
                append(" order by a.datetime desc limit 1").toString();

            // The row is null for the null-tag passes. Otherwise it carries ID 444, lab 100, the
            // tag and that pass's name.
            stmt.addExpectedQuery(dQry, "DOM",
                                  domTagSerial == null ?  null :
                                  new Object[] { new Integer(DOM_ID),
                                                 new Integer(100),
                                                 domTagSerial, domName });

            DOMProduct dom;
            try {
                // false selects lookup by tag serial; testNameConstructor passes true, which
                // switches to lookup by ProductName.
                dom = new DOMProduct(stmt, domTagSerial, false);
                if (domTagSerial == null) {
                    fail("Expected unknown DOM to fail");
                }
            } catch (DOMProdTestException dpte) {
                // Rethrowing only when a tag was given means an exception is required in the
                // null-tag passes and is a test error in the others.
                if (domTagSerial != null) {
                    throw dpte;
                }
                // expect an exception if tag is null
                dom = null;
            }

            // dom is null only after an expected failure. The checks run on passes 1 and 3, where
            // the expected name is null and "TestName" respectively.
            if (dom != null) {
                assertEquals("Bad DOM ID", DOM_ID, dom.getId());
                assertNull("Bad DOM hardware serial",
                           dom.getHardwareSerial());
                assertEquals("Bad DOM tag", DOM_TAG, dom.getTagSerial());
                assertEquals("Bad DOM name", domName, dom.getName());
            }
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Mirror of testDomConstructor with true as the third argument, so the string is looked up as
     * a DOM name. Even i uses a null name and must fail. i = 1 has a name only (tag null), and i =
     * 3 has both the name and DOM_TAG.
     */
    public void testNameConstructor()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        for (int i = 0; i < 4; i++) {
            String domName;
            if ((i & 1) == 0) {
                domName = null;
            } else {
                domName = "TestName";
            }

            String domTagSerial;
            if (domName == null || (i & 2) == 0) {
                domTagSerial = null;
            } else {
                domTagSerial = DOM_TAG;
            }

            // Name lookup uses an inner join on ProductName, unlike the left join of the tag
            // query, and matches n.name against the quoted name.
            String dQry = (new StringBuffer()).
                append("select p.prod_id,p.lab_id,p.tag_serial,n.name from Assembly a,Product p,ProductName n where ").
                append("p.prodtype_id").append('=').append(DOM_TYPE_ID).append(" and ").
                append("p.prod_id").append('=').append("a.prod_id").append(" and ").
                append("p.prod_id").append('=').append("n.prod_id").append(" and ").
                append("n.name").append('=').
                append(DOMProdTestUtil.quoteString(domName)).
                append(" order by a.datetime desc limit 1").toString();

            // With a null name the DOM query is scripted to find nothing; otherwise the row echoes
            // this pass's tag, which may itself be null.
            stmt.addExpectedQuery(dQry, "DOM",
                                  domName == null ?  null :
                                  new Object[] { new Integer(DOM_ID),
                                                 new Integer(100),
                                                 domTagSerial, domName });

            DOMProduct dom;
            try {
                // The same two-argument string form as the tag test, but true routes it to the
                // name query built above.
                dom = new DOMProduct(stmt, domName, true);
                if (domName == null) {
                    fail("Expected unknown DOM to fail");
                }
            } catch (DOMProdTestException dpte) {
                if (domName != null) {
                    throw dpte;
                }
                // expect an exception if name is null
                dom = null;
            }

            if (dom != null) {
                assertEquals("Bad DOM ID", DOM_ID, dom.getId());
                assertNull("Bad DOM hardware serial", dom.getHardwareSerial());
                // Unlike the tag test, the expected tag varies here. It is null on pass 1 and
                // DOM_TAG on pass 3, taken straight from the returned row.
                assertEquals("Bad DOM tag", domTagSerial, dom.getTagSerial());
                assertEquals("Bad DOM name", domName, dom.getName());
            }
        }

        stmt.close();
        stmt.verify();
    }

    /**
     * Covers create's argument checks, then three failures at successive write steps: the Product
     * insert, the Assembly insert and the AssemblyProduct insert. One full successful run follows,
     * and the whole sequence is re-registered for each attempt.
     */
    public void testCreate() throws DOMProdTestException, SQLException {
        MockStatement stmt = new MockStatement();

        // make sure bad arguments are caught correctly
        try {
            // No product type queries are registered before these four calls, so these argument
            // checks are expected to fire before create does any type lookup.
            DOMProduct.create(stmt, null, null, 1, DOM_TAG);
            fail("Expected null lab to fail");
        } catch (DOMProdTestException dpte) {
        }

        // The fake lab and technician are created on the same statement. Their IDs and the lab's
        // ID range feed the expected SQL below.
        Laboratory lab = FakeUtil.fakeLab(stmt);

        try {
            DOMProduct.create(stmt, lab, null, 1, DOM_TAG);
            fail("Expected null tech to fail");
        } catch (DOMProdTestException dpte) {
        }

        Technician tech = FakeUtil.fakeTech(stmt, lab);

        try {
            // A negative main-board ID must be rejected as illegal.
            DOMProduct.create(stmt, lab, tech, -1, DOM_TAG);
            fail("Expected illegal main board ID to fail");
        } catch (DOMProdTestException dpte) {
        }
        try {
            DOMProduct.create(stmt, lab, tech, 1, null);
            fail("Expected null serial number to fail");
        } catch (DOMProdTestException dpte) {
        }

        // Type lookups are registered only now, since the argument checks above are expected not
        // to perform them.
        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // simulate a failed Product insert
        String initialStr = (new StringBuffer()).
            append("select prod_id from Product where tag_serial=").
            append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" and prodtype_id=").
            append(DOM_TYPE_ID).toString();
        stmt.addExpectedQuery(initialStr, "InitialId", null);

        // ID allocation runs under a Product write lock. The maximum prod_id within the lab's
        // range comes back as 443, so the new product gets 444.
        stmt.addExpectedUpdate("lock tables Product write", 1);
        String qStr1 = (new StringBuffer()).
                                            append("select max(prod_id) from Product where ").
                                            append("prod_id").append(">=").
                                            append(lab.getMinimumId()).append(" and ").
                                            append("prod_id").append("<=").
                                            append(lab.getMaximumId()).toString();
        // 443, the current maximum prod_id in the lab's range.
        Object[] qryObjs = new Object[] {new Integer(DOM_ID - 1)};
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        // The values follow the column order prod_id, prodtype_id, lab_id, tag_serial, with the
        // tag wrapped in single quotes.
        String prodIns =
            (new StringBuffer()).
            append("insert into Product(").
            append("prod_id").append(',').
            append("prodtype_id").append(',').
            append("lab_id").append(',').
            append("tag_serial").
            append(")values(").
            append(DOM_ID).append(',').
            append(DOM_TYPE_ID).append(',').
            append(lab.getId()).append(',').
            append('\'').append(DOM_TAG).append('\'').
            append(')').toString();
        // An update count of 0 for the insert is the scripted failure. The unlock is still
        // expected afterwards, so create must release the table lock even when the insert fails
        // with SQLException.
        stmt.addExpectedUpdate(prodIns, 0);
        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected bad Product update to fail");
        } catch (SQLException se) {
            // expect to catch the exception
        }

        // Once the product exists, create asks which main board the DOM is linked to through its
        // newest assembly. This string is reused by every later attempt.
        String existQry = (new StringBuffer()).
            append("select mb.prod_id,mb.tag_serial,mb.hardware_serial").
            append(" from Product mb,AssemblyProduct ap,Assembly a where ").
            append("a.prod_id").append('=').append(DOM_ID).
            append(" and ").append("a.assem_id").append('=').
                                                 append("ap.assem_id").append(" and ").
                                                 append("ap.prod_id").append('=').append("mb.prod_id").
                                                 append(" and ").append("mb.prodtype_id").append('=').
                                                 append(MAINBD_TYPE_ID).
            append(" order by a.datetime desc limit 1").toString();

        // Finds the DOM's newest assembly; when no row comes back, create allocates a new one.
        String asmQry = (new StringBuffer()).
            append("select assem_id from Assembly where ").
            append("prod_id").append('=').append(DOM_ID).
            append(" order by datetime desc limit 1").toString();

        // Assembly IDs are allocated like product IDs. The maximum assem_id in the lab's range is
        // 6, so the insert uses 7 (ASSEM_ID).
        String asmIdQry = (new StringBuffer()).
            append("select max(assem_id) from Assembly").append(" where ").
            append("assem_id").append(">=").append(lab.getMinimumId()).
                                append(" and ").
                                append("assem_id").append("<=").
                                                   append(lab.getMaximumId()).
            append(" order by datetime desc limit 1").toString();
        // 6, the current maximum assem_id in the lab's range.
        Object[] asmIdObjs = { new Integer(ASSEM_ID - 1) };

        String asmIns = (new StringBuffer()).
            append("insert into Assembly(").
            append("assem_id").append(',').
            append("prod_id").append(',').
            append("tech_id").append(',').
            append("datetime").
            append(")values(").
            append(ASSEM_ID).append(',').
            append(DOM_ID).append(',').
            append(tech.getId()).append(',').
            append("now()").
            append(')').toString();

        // The second attempt replays the Product step from the initial lookup, and this time the
        // insert succeeds. No link or assembly is found, and the Assembly insert returns 0, which
        // must surface as SQLException after the unlock.
        stmt.addExpectedQuery(initialStr, "InitialId", null);
        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(prodIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(existQry, "ExistingLink", null);
        stmt.addExpectedQuery(asmQry, "AsmQry", null);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
        stmt.addExpectedUpdate(asmIns, 0);
        stmt.addExpectedUpdate("unlock tables", 1);

        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected bad Assembly update to fail");
        } catch (SQLException se) {
            // expect to catch the exception
        }

        // Checks whether assembly 7 already lists main board 432; a null row leads to the
        // AssemblyProduct insert.
        String apQry = (new StringBuffer()).
            append("select assem_id from AssemblyProduct where ").
            append("assem_id").append('=').append(ASSEM_ID).
            append(" and ").append("prod_id").append('=').append(MAINBD_ID).
            toString();

        String apIns =
            (new StringBuffer()).
            append("insert into AssemblyProduct(").
            append("assem_id").append(',').append("prod_id").
            append(")values(").
            append(ASSEM_ID).append(',').append(MAINBD_ID).append(')').
            toString();

        // The third attempt gets through the Assembly insert and fails at the AssemblyProduct
        // insert. That insert runs without a table lock, so no unlock follows it.
        stmt.addExpectedQuery(initialStr, "InitialId", null);
        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(prodIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(existQry, "ExistingLink", null);
        stmt.addExpectedQuery(asmQry, "AsmQry", null);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
        stmt.addExpectedUpdate(asmIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(apQry, "AsmProdQry", null);
        stmt.addExpectedUpdate(apIns, 0);

        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected bad AssemblyProduct update to fail");
        } catch (SQLException se) {
            // expect to catch the exception
        }

        // Final attempt, with every write succeeding; create must complete without throwing.
        stmt.addExpectedQuery(initialStr, "InitialId", null);
        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(prodIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(existQry, "ExistingLink", null);
        stmt.addExpectedQuery(asmQry, "AsmQry", null);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
        stmt.addExpectedUpdate(asmIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(apQry, "AsmProdQry", null);
        stmt.addExpectedUpdate(apIns, 1);

        // No exception is expected; the returned product is not checked here.
        DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

        stmt.close();
        stmt.verify();
    }

    /**
     * create with a DOM tag that already exists as product 449 (MAINBD_ID + 17). A link to another
     * board must fail, and more than one link row must fail. A link to the expected board 432 must
     * succeed without any writes.
     */
    public void testCreateExistingBad() throws DOMProdTestException, SQLException {
        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);
        Technician tech = FakeUtil.fakeTech(stmt, lab);

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // product ID of the already existing DOM
        int existingId = MAINBD_ID + 17;

        String initialStr = (new StringBuffer()).
            append("select prod_id from Product where tag_serial=").
            append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" and prodtype_id=").
            append(DOM_TYPE_ID).toString();
        // Returning a row makes create treat the DOM as already present, so no Product lock or
        // insert is registered in this test.
        Object[] initObjs = new Object[] { new Integer(existingId) };

        final String mbHardSerial = "12345";
        String existQry = (new StringBuffer()).
            append("select mb.prod_id,mb.tag_serial,mb.hardware_serial").
            append(" from Product mb,AssemblyProduct ap,Assembly a where ").
            append("a.prod_id").append('=').append(existingId).
            append(" and ").append("a.assem_id").append('=').
                                                 append("ap.assem_id").append(" and ").
                                                 append("ap.prod_id").append('=').append("mb.prod_id").
                                                 append(" and ").append("mb.prodtype_id").append('=').
                                                 append(MAINBD_TYPE_ID).
            append(" order by a.datetime desc limit 1").toString();

        // existing DOM is linked to an unexpected main board
        Object[] existObjs = new Object[] { new Integer(MAINBD_ID + 5),
                                            MAINBD_TAG, mbHardSerial };

        // The link query reports main board 437 (MAINBD_ID + 5) instead of 432, which must raise
        // DOMProdTestException.
        stmt.addExpectedQuery(initialStr, "InitialId", initObjs);
        stmt.addExpectedQuery(existQry, "ExistingLink", existObjs);
        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected DOM with unexpected main board to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch the exception
        }

        // A result set with two rows, even though the first names board 432, must still fail,
        // since create rejects more than one main-board link.
        MockResultSet existRS = new MockResultSet("Existing");
        existRS.addActualRow(new Object[] { new Integer(MAINBD_ID), "A", "B" });
        existRS.addActualRow(existObjs);

        stmt.addExpectedQuery(initialStr, "InitialId", initObjs);
        stmt.addExpectedQuery(existQry, existRS);
        try {
            DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);
            fail("Expected DOM with multiple main boards to fail");
        } catch (DOMProdTestException dpte) {
            // expect to catch the exception
        }

        // Replacing the first element with 432 makes the link row name the expected board. create
        // then needs nothing past the link query.
        existObjs[0] = new Integer(MAINBD_ID);
        stmt.addExpectedQuery(initialStr, "InitialId", initObjs);
        stmt.addExpectedQuery(existQry, "ExistingLink", existObjs);
        // The link to board 432 is already recorded, so no assembly or AssemblyProduct work is
        // registered.
        DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

        stmt.close();
        stmt.verify();
    }

    /**
     * An existing DOM (product 449) with no main-board link and no assembly. create skips the
     * Product insert, allocates assembly 7 for product 449, and links board 432 to it.
     */
    public void testCreateExisting() throws DOMProdTestException, SQLException {
        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);
        Technician tech = FakeUtil.fakeTech(stmt, lab);

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        // product ID of the already existing DOM
        int existingId = MAINBD_ID + 17;

        String initialStr = (new StringBuffer()).
            append("select prod_id from Product where tag_serial=").
            append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" and prodtype_id=").
            append(DOM_TYPE_ID).toString();
        // The initial lookup finds product 449, so create goes straight to the link query.
        Object[] initObjs = new Object[] { new Integer(existingId) };

        String existQry = (new StringBuffer()).
            append("select mb.prod_id,mb.tag_serial,mb.hardware_serial").
            append(" from Product mb,AssemblyProduct ap,Assembly a where ").
            append("a.prod_id").append('=').append(existingId).
            append(" and ").append("a.assem_id").append('=').
                                                 append("ap.assem_id").append(" and ").
                                                 append("ap.prod_id").append('=').append("mb.prod_id").
                                                 append(" and ").append("mb.prodtype_id").append('=').
                                                 append(MAINBD_TYPE_ID).
            append(" order by a.datetime desc limit 1").toString();

        // asmQry and asmIns use existingId rather than DOM_ID, because the found product ID (449)
        // is the one create links.
        String asmQry = (new StringBuffer()).
            append("select assem_id from Assembly where ").
            append("prod_id").append('=').append(existingId).
            append(" order by datetime desc limit 1").toString();

        String asmIdQry = (new StringBuffer()).
            append("select max(assem_id) from Assembly").append(" where ").
            append("assem_id").append(">=").append(lab.getMinimumId()).
                                append(" and ").
                                append("assem_id").append("<=").
                                                   append(lab.getMaximumId()).
            append(" order by datetime desc limit 1").toString();
        Object[] asmIdObjs = { new Integer(ASSEM_ID - 1) };

        String asmIns = (new StringBuffer()).
            append("insert into Assembly(").
            append("assem_id").append(',').
            append("prod_id").append(',').
            append("tech_id").append(',').
            append("datetime").
            append(")values(").
            append(ASSEM_ID).append(',').
            append(existingId).append(',').
            append(tech.getId()).append(',').
            append("now()").
            append(')').toString();

        String apQry = (new StringBuffer()).
            append("select assem_id from AssemblyProduct where ").
            append("assem_id").append('=').append(ASSEM_ID).
            append(" and ").append("prod_id").append('=').append(MAINBD_ID).
            toString();

        String apIns =
            (new StringBuffer()).
            append("insert into AssemblyProduct(").
            append("assem_id").append(',').append("prod_id").
            append(")values(").
            append(ASSEM_ID).append(',').append(MAINBD_ID).append(')').
            toString();

        stmt.addExpectedQuery(initialStr, "InitialId", initObjs);
        stmt.addExpectedQuery(existQry, "ExistingLink", null);
        stmt.addExpectedQuery(asmQry, "AsmQry", null);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
        stmt.addExpectedUpdate(asmIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(apQry, "AsmProdQry", null);
        stmt.addExpectedUpdate(apIns, 1);

        DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

        stmt.close();
        stmt.verify();
    }

    /**
     * Runs create over all eight combinations of whether the DOM, its assembly and its
     * AssemblyProduct link already exist, registering a separate script for each combination.
     */
    public void testCreateVariants() throws DOMProdTestException, SQLException {
        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);
        Technician tech = FakeUtil.fakeTech(stmt, lab);

        String initialStr = (new StringBuffer()).
            append("select prod_id from Product where tag_serial=").
            append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" and prodtype_id=").
            append(DOM_TYPE_ID).toString();
        // An existing DOM is given ID 444, the same ID a fresh insert would get (443 + 1), so
        // every later string fits both cases.
        Object[] initObjs = new Object[] { new Integer(DOM_ID) };

        String prodQry = (new StringBuffer()).
            append("select max(prod_id) from Product where ").
            append("prod_id").append(">=").
            append(lab.getMinimumId()).append(" and ").
            append("prod_id").append("<=").
            append(lab.getMaximumId()).toString();
        Object[] prodObjs = new Object[] {new Integer(DOM_ID - 1)};

        String prodIns =
            (new StringBuffer()).
            append("insert into Product(").
            append("prod_id").append(',').
            append("prodtype_id").append(',').
            append("lab_id").append(',').
            append("tag_serial").
            append(")values(").
            append(DOM_ID).append(',').
            append(DOM_TYPE_ID).append(',').
            append(lab.getId()).append(',').
            append('\'').append(DOM_TAG).append('\'').
            append(')').toString();

        final String mbHardSerial = "12345";
        String existQry = (new StringBuffer()).
            append("select mb.prod_id,mb.tag_serial,mb.hardware_serial").
            append(" from Product mb,AssemblyProduct ap,Assembly a where ").
            append("a.prod_id").append('=').append(DOM_ID).
            append(" and ").append("a.assem_id").append('=').
                                                 append("ap.assem_id").append(" and ").
                                                 append("ap.prod_id").append('=').append("mb.prod_id").
                                                 append(" and ").append("mb.prodtype_id").append('=').
                                                 append(MAINBD_TYPE_ID).
            append(" order by a.datetime desc limit 1").toString();
        Object[] existObjs = new Object[] { new Integer(MAINBD_ID),
                                            MAINBD_TAG, mbHardSerial };

        String asmQry = (new StringBuffer()).
            append("select assem_id from Assembly where ").
            append("prod_id").append('=').append(DOM_ID).
            append(" order by datetime desc limit 1").toString();
        Object[] asmObjs = new Object[] { new Integer(ASSEM_ID) };

        String asmIdQry = (new StringBuffer()).
            append("select max(assem_id) from Assembly").append(" where ").
            append("assem_id").append(">=").append(lab.getMinimumId()).
                                append(" and ").
                                append("assem_id").append("<=").
                                                   append(lab.getMaximumId()).
            append(" order by datetime desc limit 1").toString();
        Object[] asmIdObjs = { new Integer(ASSEM_ID - 1) };

        String asmIns = (new StringBuffer()).
            append("insert into Assembly(").
            append("assem_id").append(',').
            append("prod_id").append(',').
            append("tech_id").append(',').
            append("datetime").
            append(")values(").
            append(ASSEM_ID).append(',').
            append(DOM_ID).append(',').
            append(tech.getId()).append(',').
            append("now()").
            append(')').toString();

        String apQry = (new StringBuffer()).
            append("select assem_id from AssemblyProduct where ").
            append("assem_id").append('=').append(ASSEM_ID).
            append(" and ").append("prod_id").append('=').append(MAINBD_ID).
            toString();
        Object[] apObjs = new Object[] { new Integer(ASSEM_ID) };

        String apIns =
            (new StringBuffer()).
            append("insert into AssemblyProduct(").
            append("assem_id").append(',').append("prod_id").
            append(")values(").
            append(ASSEM_ID).append(',').append(MAINBD_ID).append(')').
            toString();

        // asmIdx 1 means the assembly already exists, apIdx 1 that the AssemblyProduct row exists,
        // and domIdx 1 that the DOM product exists.
        for (int asmIdx = 0; asmIdx < 2; asmIdx++) {
            for (int apIdx = 0; apIdx < 2; apIdx++) {
                for (int domIdx = 0; domIdx < 2; domIdx++) {
                    // Each pass closes the statement at its end, so every pass after the first
                    // starts with a new MockStatement. Only the first pass registers the product
                    // type lookups, so later passes depend on ProductType keeping what it learned
                    // then. The lab and technician were also made on the first statement only.
                    if (stmt.isClosed()) {
                        stmt = new MockStatement();
                    } else {
                        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID,
                                                          MAINBD_TYPE_ID);
                    }

                    // domIdx 0 registers the full locked insert path for a new DOM. domIdx 1
                    // returns product 444 from the initial lookup, so no insert happens.
                    if (domIdx == 0) {
                        stmt.addExpectedQuery(initialStr, "InitialId", null);
                        stmt.addExpectedUpdate("lock tables Product write", 1);
                        stmt.addExpectedQuery(prodQry, "MaxId", prodObjs);
                        stmt.addExpectedUpdate(prodIns, 1);
                        stmt.addExpectedUpdate("unlock tables", 1);
                    } else {
                        stmt.addExpectedQuery(initialStr, "InitialId",
                                              initObjs);
                    }

                    // When both the assembly and the link exist, the link query returns board 432
                    // and create stops there. In the other three cases no link is found, so create
                    // checks or creates the assembly and then the AssemblyProduct row.
                    if (asmIdx <= 0 || apIdx <= 0) {
                        stmt.addExpectedQuery(existQry, "ExistingLink", null);
                        // An existing assembly returns ID 7 and skips the locked allocation.
                        // Otherwise 7 is allocated as the maximum 6 plus one.
                        if (asmIdx > 0) {
                            stmt.addExpectedQuery(asmQry, "AsmQry", asmObjs);
                        } else {
                            stmt.addExpectedQuery(asmQry, "AsmQry", null);
                            stmt.addExpectedUpdate("lock tables Assembly write", 1);
                            stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
                            stmt.addExpectedUpdate(asmIns, 1);
                            stmt.addExpectedUpdate("unlock tables", 1);
                        }
                        // An existing AssemblyProduct row for assembly 7 and board 432 means no
                        // insert is registered.
                        if (apIdx > 0) {
                            stmt.addExpectedQuery(apQry, "AsmProdQry", apObjs);
                        } else {
                            stmt.addExpectedQuery(apQry, "AsmProdQry", null);
                            stmt.addExpectedUpdate(apIns, 1);
                        }
                    } else {
                        stmt.addExpectedQuery(existQry, "ExistingLink",
                                              existObjs);
                    }

                    // The statement is closed and verified inside the loop, so a combination whose
                    // calls differ from its script is caught at that pass.
                    DOMProduct.create(stmt, lab, tech, MAINBD_ID, DOM_TAG);

                    stmt.close();
                    stmt.verify();
                }
            }
        }
    }

    /**
     * getAssemblyId must return the DOM's newest assembly. After a full create of DOM 444, the
     * lookup query returns 7.
     */
    public void testGetAssemblyId()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        Laboratory lab = FakeUtil.fakeLab(stmt);
        Technician tech = FakeUtil.fakeTech(stmt, lab);

        MockSQLUtil.addProductTypeQueries(stmt, DOM_TYPE_ID, MAINBD_TYPE_ID);

        String initialStr = (new StringBuffer()).
            append("select prod_id from Product where tag_serial=").
            append(DOMProdTestUtil.quoteString(DOM_TAG)).
            append(" and prodtype_id=").
            append(DOM_TYPE_ID).toString();
        // The initial tag lookup is registered first, ahead of the Product lock, keeping the same
        // call order the other create tests use.
        stmt.addExpectedQuery(initialStr, "InitialId", null);

        String qStr1 = (new StringBuffer()).
                                            append("select max(prod_id) from Product where ").
                                            append("prod_id").append(">=").
                                            append(lab.getMinimumId()).append(" and ").
                                            append("prod_id").append("<=").
                                            append(lab.getMaximumId()).toString();
        Object[] qryObjs = new Object[] {new Integer(DOM_ID - 1)};

        String prodIns =
            (new StringBuffer()).
            append("insert into Product(").
            append("prod_id").append(',').
            append("prodtype_id").append(',').
            append("lab_id").append(',').
            append("tag_serial").
            append(")values(").
            append(DOM_ID).append(',').
            append(DOM_TYPE_ID).append(',').
            append(lab.getId()).append(',').
            append('\'').append(DOM_TAG).append('\'').
            append(')').toString();

        String existQry = (new StringBuffer()).
            append("select mb.prod_id,mb.tag_serial,mb.hardware_serial").
            append(" from Product mb,AssemblyProduct ap,Assembly a where ").
            append("a.prod_id").append('=').append(DOM_ID).
            append(" and ").append("a.assem_id").append('=').
                                                 append("ap.assem_id").append(" and ").
                                                 append("ap.prod_id").append('=').append("mb.prod_id").
                                                 append(" and ").append("mb.prodtype_id").append('=').
                                                 append(MAINBD_TYPE_ID).
            append(" order by a.datetime desc limit 1").toString();

        String asmQry = (new StringBuffer()).
            append("select assem_id from Assembly where ").
            append("prod_id").append('=').append(DOM_ID).
            append(" order by datetime desc limit 1").toString();

        String asmIdQry = (new StringBuffer()).
            append("select max(assem_id) from Assembly").append(" where ").
            append("assem_id").append(">=").append(lab.getMinimumId()).
                                append(" and ").
                                append("assem_id").append("<=").
                                                   append(lab.getMaximumId()).
            append(" order by datetime desc limit 1").toString();
        Object[] asmIdObjs = { new Integer(ASSEM_ID - 1) };

        String asmIns = (new StringBuffer()).
            append("insert into Assembly(").
            append("assem_id").append(',').
            append("prod_id").append(',').
            append("tech_id").append(',').
            append("datetime").
            append(")values(").
            append(ASSEM_ID).append(',').
            append(DOM_ID).append(',').
            append(tech.getId()).append(',').
            append("now()").
            append(')').toString();

        String apQry = (new StringBuffer()).
            append("select assem_id from AssemblyProduct where ").
            append("assem_id").append('=').append(ASSEM_ID).
            append(" and ").append("prod_id").append('=').append(MAINBD_ID).
            toString();

        String apIns =
            (new StringBuffer()).
            append("insert into AssemblyProduct(").
            append("assem_id").append(',').append("prod_id").
            append(")values(").
            append(ASSEM_ID).append(',').append(MAINBD_ID).append(')').
            toString();

        stmt.addExpectedUpdate("lock tables Product write", 1);
        stmt.addExpectedQuery(qStr1, "MaxId", qryObjs);
        stmt.addExpectedUpdate(prodIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(existQry, "ExistingLink", null);
        stmt.addExpectedQuery(asmQry, "AsmQry", null);
        stmt.addExpectedUpdate("lock tables Assembly write", 1);
        stmt.addExpectedQuery(asmIdQry, "AsmId", asmIdObjs);
        stmt.addExpectedUpdate(asmIns, 1);
        stmt.addExpectedUpdate("unlock tables", 1);
        stmt.addExpectedQuery(apQry, "AsmProdQry", null);
        stmt.addExpectedUpdate(apIns, 1);

        // create returns the DOMProduct whose assembly lookup is tested below.
        DOMProduct dom = DOMProduct.create(stmt, lab, tech, MAINBD_ID,
                                           DOM_TAG);

        // The same text as asmQry: the newest Assembly row with this product's ID.
        String xStr = (new StringBuffer()).
            append("select assem_id from Assembly where prod_id=").
            append(DOM_ID).
            append(" order by datetime desc limit 1").toString();
        Object[] xObjs = new Object[] { new Integer(ASSEM_ID) };

        stmt.addExpectedQuery(xStr, "GetAssem", xObjs);

        // getAssemblyId is given the statement explicitly and runs the single query registered
        // above on it.
        int id = dom.getAssemblyId(stmt);
        assertEquals("Bad assembly ID", ASSEM_ID, id);

        stmt.close();
        stmt.verify();
    }

    /**
     * Run this test suite.
     *
     */
    public static final void main(String[] args) {
        TestRunner.run(suite());
    }

    /**
     * Load a class by name.
     *
     * @param className name of class to be loaded
     * @throws NoClassDefFoundError
     */
    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an Error lets suite() and the static testClass initialisation avoid
            // declaring a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
