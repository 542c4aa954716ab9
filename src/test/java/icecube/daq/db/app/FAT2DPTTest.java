/*
 * Checks the FAT2DPT program, which fills domprodtest from a "fat" database, by loading both from
 * schema resources plus a few rows and reading the results back as "a,b;c,d" strings through
 * TestRows.get. testCopy runs the program four times against the same databases: with an unknown
 * lab, verbose without -d, with -d, and with -f and -d, each run seeing what earlier runs left.
 * testSuffixedBoard checks a main-board serial that carries a suffix in the fat data.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Statement;

import junit.framework.TestCase;

public class FAT2DPTTest
    extends TestCase
{
    /** Only TP5P0001 and its main board are known to domprodtest. */
    private static Statement loadDPT()
        throws Exception
    {
        // Product 1000 is a main board with hardware serial 0123456789ab and 1001 the DOM tagged
        // TP5P0001, joined through assembly 1000; the technician row takes its name from the
        // user.name property.
        return TestRows.load("domprodtest", "domprodtest.sql", new String[] {
            "insert into Laboratory values(1,'Lab','L',1000,1000)",
            "insert into Technician values(1000,'" +
            System.getProperty("user.name") + "',1)",
            "insert into Product values(1000,2,1,'0123456789ab',null)," +
            "(1001,1,1,null,'TP5P0001')",
            "insert into Assembly values(1000,1001,1000,now(),null)",
            "insert into AssemblyProduct values(1000,1000)",
        });
    }

    public void testCopy()
        throws Throwable
    {
        // Fat holds two DOMs, but only the first matches a domprodtest product, so TP5P0002 is the
        // one the program must report.
        TestRows.load("fat", "fat.sql", new String[] {
            "insert into doms values('0123456789ab','TP5P0001','Alpha')," +
            "('abcdef012345','TP5P0002','Beta')",
            "insert into domtune values('0123456789ab','TP5P0001','Alpha'," +
            "'first','Greek',1400.7,1,'hub1',2,3,'A'),('abcdef012345'," +
            "'TP5P0002','Beta','second','Greek',1350,0,'hub1',2,3,'B')",
        });
        Statement stmt = loadDPT();
        // Lists ProductName rows and FAT configuration rows in one ordered result, so one string
        // comparison covers both tables; the last column joins domhub, dor, wire and
        // wire_position, so 'hub1',2,3,'A' gives hub123A.
        final String rows = "select prod_id,name,explanation from ProductName" +
            " union all select c.prod_id,lc_mode,concat(domhub,dor,wire," +
            "wire_position) from FAT_DOM_Configuration c,FAT_Connection n" +
            " where c.fat_connection_id=n.fat_connection_id order by 1,2";
        // Pairs each DOM's tag serial with the hardware serial of the main board assembled into
        // it.
        final String mb = "select d.tag_serial,m.hardware_serial" +
            " from Product d,Assembly a,AssemblyProduct ap,Product m" +
            " where d.prod_id=a.prod_id and a.assem_id=ap.assem_id" +
            " and ap.prod_id=m.prod_id order by 1";

        // An unknown -l lab must make main throw DOMProdTestException, which LocalDB.run rethrows
        // as the invocation's cause.
        try {
            LocalDB.run(FAT2DPT.class, new String[] { "-l", "Nowhere" });
            fail("Unknown lab was accepted");
        } catch (DOMProdTestException dpte) {
            assertEquals("Unknown laboratory Nowhere", dpte.getMessage());
        }

        // This run has no -d: it reports the missing DOM and the inserts, yet the check below
        // shows both tables still empty.
        String out = LocalDB.run(FAT2DPT.class,
                                 new String[] { "-v", "-l", "Lab" });
        assertTrue(out, out.indexOf("does not contain DOM TP5P0002") >= 0);
        assertTrue(out, out.indexOf("SQL: insert into ProductName") >= 0);
        assertTrue(out, out.indexOf("SQL: insert into FAT_DOM_") >= 0);
        assertEquals("", TestRows.get(stmt, rows));

        LocalDB.run(FAT2DPT.class, new String[] { "-d", "-l", "Lab" });
        assertEquals("1001,Alpha,first;1001,both_neighbors,hub123A",
                     TestRows.get(stmt, rows));

        // With -f, TP5P0002 also gets a DOM product, 1003, linked to a board with its hardware
        // serial, while the rows for 1001 stay as they were.
        LocalDB.run(FAT2DPT.class, new String[] { "-f", "-d", "-l", "Lab" });
        assertEquals("TP5P0001,0123456789ab;TP5P0002,abcdef012345",
                     TestRows.get(stmt, mb));
        assertEquals("1001,Alpha,first;1001,both_neighbors,hub123A;" +
                     "1003,Beta,second;1003,no_neighbor,hub123B",
                     TestRows.get(stmt, rows));
    }

    public void testSuffixedBoard()
        throws Throwable
    {
        // The board serial here ends in "-x", yet the result must still link it to product 1001,
        // whose board serial has no suffix.
        TestRows.load("fat", "fat.sql", new String[] {
            "insert into doms values('0123456789ab-x','TP5P0001','Alpha')",
            "insert into domtune values('0123456789ab-x','TP5P0001'," +
            "'Alpha','first','Greek',1400.7,1,'hub1',2,3,'A')",
        });
        Statement stmt = loadDPT();

        LocalDB.run(FAT2DPT.class, new String[] { "-d", "-l", "Lab" });
        assertEquals("1001,Alpha", TestRows.get(stmt,
                     "select prod_id,name from ProductName"));
    }
}
