/*
 * Checks FindDupProds on DOM products 2 and 3, which share one tag serial, plus a ProductName row
 * for product 99, which does not exist. Without -d it must report the bad reference and the switch
 * away from DOM 3 while changing nothing.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Statement;

import junit.framework.TestCase;

public class FindDupProdsTest
    extends TestCase
{
    public void testClean()
        throws Throwable
    {
        // DOMs 2 and 3 share a tag serial; 2 has more references, 99 is no product
        Statement stmt = TestRows.load("domprodtest", "domprodtest.sql",
                                       new String[] {
            "insert into Product values(1,2,1,'0123456789ab',null)," +
            "(2,1,1,null,'TP5P0001'),(3,1,1,null,'TP5P0001')",
            "insert into Assembly values(10,2,1,now(),null)," +
            "(11,3,1,now(),null)",
            "insert into AssemblyProduct values(10,1)",
            "insert into ProductName values(2,'Alpha',null,null)," +
            "(3,'Beta',null,null),(99,'Ghost',null,null)",
            "insert into FAT_DOM_Configuration" +
            " values(1,2,1,'no_neighbor',1400,now())",
        });
        // Product IDs from three tables in one sorted list; a ProductName row shows as its name
        // followed by its product ID.
        final String rows = "select 'P',prod_id from Product" +
            " union all select 'A',prod_id from Assembly" +
            " union all select name,prod_id from ProductName order by 1,2";
        final String before = TestRows.get(stmt, rows);

        String out = LocalDB.run(FindDupProds.class, new String[0]);
        assertTrue(out, out.indexOf("reference to invalid prod_id#99" +
                                    " in ProductName") >= 0);
        assertTrue(out, out.indexOf("Switching references from DOM#3") >= 0);
        assertEquals(before, TestRows.get(stmt, rows));

        // With -d, product 3 is gone, its assembly and name row now point at product 2, and the
        // Ghost row is deleted.
        LocalDB.run(FindDupProds.class, new String[] { "-d" });
        assertEquals("A,2;Alpha,2;Beta,2;P,1;P,2", TestRows.get(stmt, rows));
    }
}
