/*
 * JUnit 3 tests for ProductType that drive it entirely through a MockStatement scripted with
 * MockSQLUtil helpers. Each test scripts the statement and calls one of ProductType's lookup,
 * list, copy or update methods. It then checks the returned values and finally closes and verifies
 * the statement, so an unused scripted answer or an unexpected query fails the test. ProductType
 * keeps static state, which tearDown clears so that each test starts uninitialized.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ProductTypeTest
    extends TestCase
{
    public ProductTypeTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(ProductTypeTest.class);
    }

    /**
     * Clearing ProductType's static state here lets testBasic assert that it starts uninitialized,
     * whatever test ran before it.
     */
    protected void tearDown()
    {
        ProductType.clearStatic();
    }

    public void testBasic()
        throws DOMProdTestException, SQLException
    {
        final int domTypeId = 1;
        final int mainBdTypeId = 2;

        assertFalse("ProductType shouldn't be initialized",
                    ProductType.isInitialized());

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, domTypeId, mainBdTypeId);

        // Both lookups read from the same scripted statement; afterwards ProductType must report
        // itself initialized.
        assertEquals("Bad DOM type",
                     domTypeId, ProductType.getDOMType(stmt));
        assertEquals("Bad MainBoard type",
                     mainBdTypeId, ProductType.getMainBoardType(stmt));

        assertTrue("ProductType should be initialized",
                   ProductType.isInitialized());

        // close has to come before verify, because verify rejects a statement that is still open.
        stmt.close();
        stmt.verify();
    }

    public void testListEmpty()
        throws DOMProdTestException, SQLException
    {
        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeList(stmt, "Empty", 0, null, null);

        ProductType[] array = ProductType.list(stmt);

        // only dump the first entries if there are any
        if (array.length >= 2) {
            System.err.println("Array[" + array[0] + ", " + array[1] + "]");
        }

        assertEquals("Expected empty list", 0, array.length);

        stmt.close();
        stmt.verify();
    }

    public void testListFull()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String[] nameList = new String[] { "aaa", "bbb", "ccc" };
        final String[] keyNameList = new String[] { "a", "b", "c" };

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeList(stmt, "Full", baseId, nameList,
                                       keyNameList);

        ProductType[] array = ProductType.list(stmt);

        assertNotNull("Returned array is null", array);
        assertEquals("Unexpected number of list rows",
                     nameList.length, array.length);

        for (int i = 0; i < nameList.length; i++) {
            ProductType type = array[i];

            int thisId = baseId + i;
            String thisName = nameList[i];
            String thisKey = keyNameList[i];

            // Entry i must have id baseId + i, e.g. id 556 with name bbb and key b when i = 1.
            assertEquals("Bad type#" + i + " id", baseId + i, type.getId());
            assertEquals("Bad type#" + i + " name",
                         nameList[i], type.getName());
            assertEquals("Bad type#" + i + " key",
                         keyNameList[i], type.getKeyName());
        }

        stmt.close();
        stmt.verify();
    }

    public void testSerial()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeQueries(stmt, baseId);

        ProductType[] array = ProductType.list(stmt);

        assertNotNull("Returned array is null", array);

        for (int i = 0; i < array.length; i++) {
            ProductType type = array[i];

            int thisId = baseId + i;

            assertEquals("Bad type#" + i + " id", baseId + i, type.getId());

            // Only entries keyed Dom or Main get a serial check; any other type is checked on its
            // id alone.
            if (type.isKeyName("Dom")) {
                assertTrue("Expected DOM to be 'tag serial only'",
                           type.isTagSerialOnly());
            } else if (type.isKeyName("Main")) {
                assertTrue("Expected DOM to be 'hardware serial only'",
                           type.isHardwareSerialOnly());
            }
        }

        stmt.close();
        stmt.verify();
    }

    public void testCopy()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String name = "foo";
        final String keyName = "bar";

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeList(stmt, "Copy", baseId,
                                       new String[] { name },
                                       new String[] { keyName });

        ProductType[] array = ProductType.list(stmt);

        assertEquals("Bad list length", 1, array.length);

        // The copy is scripted after listing, from the listed entry's own values, so copy must
        // reproduce the same id, name and key.
        MockSQLUtil.addProductTypeCopy(stmt, array[0].getId(),
                                       array[0].getName(), array[0].getKeyName());

        ProductType type = array[0].copy(stmt);
        assertEquals("Bad type id", baseId, type.getId());
        assertEquals("Bad type name", name, type.getName());
        assertEquals("Bad type key", keyName, type.getKeyName());

        stmt.close();
        stmt.verify();
    }

    public void testUpdate()
        throws DOMProdTestException, SQLException
    {
        final int baseId = 555;
        final String name = "foo";
        final String keyName = "bar";

        MockStatement stmt = new MockStatement();

        MockSQLUtil.addProductTypeList(stmt, "Update", baseId,
                                       new String[] { name },
                                       new String[] { keyName });

        ProductType[] array = ProductType.list(stmt);

        assertEquals("Bad list length", 1, array.length);

        final String newName = "NewName";

        // The update is scripted for the listed id; afterwards the object must carry the new name
        // while its id and key stay the same.
        MockSQLUtil.addProductTypeUpdate(stmt, array[0].getId(), newName);

        array[0].update(stmt, newName);
        assertEquals("Bad type id", baseId, array[0].getId());
        assertEquals("Bad type name", newName, array[0].getName());
        assertEquals("Bad type key", keyName, array[0].getKeyName());

        stmt.close();
        stmt.verify();
    }

    /**
     * Runs the suite with the text runner when the class is launched directly.
     */
    public static final void main(String[] args)
    {
        TestRunner.run(suite());
    }
}
