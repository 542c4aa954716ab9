/*
 * Checks FindBrokenAssem on one valid assembly and three dangling links: assembly 11 for missing
 * product 99, the link from assembly 10 to missing product 98, and a link from missing assembly
 * 12. A run without -d must print the delete statements and leave every row; a run with -d must
 * leave only assembly 10 and its link to product 1.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Statement;

import junit.framework.TestCase;

public class FindBrokenAssemTest
    extends TestCase
{
    public void testClean()
        throws Throwable
    {
        Statement stmt = TestRows.load("domprodtest", "domprodtest.sql",
                                       new String[] {
            "insert into Product values(1,2,1,'0123456789ab',null)," +
            "(2,1,1,null,'TP5P0001')",
            "insert into Assembly values(10,2,1,now(),null)," +
            "(11,99,1,now(),null)",
            "insert into AssemblyProduct values(10,1),(10,98),(12,1)",
        });
        final String rows = "select 'A',assem_id,prod_id from Assembly" +
            " union all select 'P',assem_id,prod_id from AssemblyProduct" +
            " order by 1,2,3";
        final String before = TestRows.get(stmt, rows);

        String out = LocalDB.run(FindBrokenAssem.class, new String[0]);
        assertTrue(out, out.indexOf("SQL: delete from Assembly where" +
                                    " assem_id=11 and prod_id=99") >= 0);
        assertTrue(out, out.indexOf("SQL: delete from AssemblyProduct" +
                                    " where assem_id=10 and prod_id=98") >= 0);
        // The newline right after assem_id=12 shows that this delete has no prod_id condition.
        assertTrue(out, out.indexOf("SQL: delete from AssemblyProduct" +
                                    " where assem_id=12\n") >= 0);
        assertEquals(before, TestRows.get(stmt, rows));

        LocalDB.run(FindBrokenAssem.class, new String[] { "-d" });
        assertEquals("A,10,2;P,10,1", TestRows.get(stmt, rows));
    }
}
