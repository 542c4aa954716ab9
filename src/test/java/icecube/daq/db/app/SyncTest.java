/*
 * Checks Sync between "master" and "domprodtest" databases loaded from the same schema with
 * conflicting rows, reading both back after a run with -t, one with no option and one with -v. The
 * -t run must print SQL without changing the local rows, the plain run must merge rows both ways,
 * and the -v run must find nothing to add or update. Both share lab and product-type rows but
 * disagree on product 1001 and InfoType 1, and the local copy lacks DOMCal_PulserParam.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Statement;

import junit.framework.TestCase;

/**
 * Sync on master and domprodtest databases built from the schema file.
 */
public class SyncTest
    extends TestCase
{
    public void testSync()
        throws Throwable
    {
        final String lab = "insert into Laboratory values" +
            "(1,'Lab','P',1000,1000),(2,'Far','F',2000,1000)";
        // a type using both serials, whose product has no tag
        final String pmt = "insert into ProductType values(3,'PMT','Pmt')";
        Statement mStmt = TestRows.load("master", "domprodtest.sql",
                                        new String[] {
                lab, pmt,
                "insert into Technician values(1001,'Alice',1)",
                "insert into Product values(1001,1,1,'abc123','UP5P0001')," +
                "(1002,2,1,'0123456789ab',null),(2001,1,2,'far001',null)," +
                "(2002,3,2,'pmt001',null)",
                "insert into Assembly values(1001,1001,1001," +
                "'2020-01-01 10:00:00','built')",
                "insert into AssemblyProduct values(1001,1002)",
                "insert into DOMCal_Model values(1,'linear')",
                "insert into InfoType values(1,'temp','Temperature','f',1)",
                "insert into Info values(1001,1001,1)",
            });
        // Local product 1001 has another hardware serial than master's 1001, and local InfoType 1
        // is 'volt' while master's 'temp' is ID 3 here with a different name and ordinal.
        Statement lStmt = TestRows.load("domprodtest", "domprodtest.sql",
                                        new String[] {
                lab, pmt,
                "insert into Technician values(1001,'Alice',1)",
                "insert into Product values(1001,1,1,'zzz999','UP5P0099')," +
                "(2002,3,2,'pmt001',null)",
                // local-only rows which point at local product 1001,
                // whose ID master gives to another product
                "insert into Assembly values(1001,1001,1001," +
                "'2021-01-01 10:00:00','local')",
                "insert into Info values(1001,1001,1)",
                "insert into InfoType values(1,'volt','Voltage','f',2)," +
                "(3,'temp','Temp','f',5)",
                "drop table DOMCal_PulserParam",
            });

        final String infoSQL = "select p.prod_id,t.infotype_id" +
            " from Info i,Product p,InfoType t where i.prod_id=p.prod_id" +
            " and p.hardware_serial='abc123' and i.infotype_id=t.infotype_id" +
            " and t.keyname='temp'";

        // The -t run prints the Info insert, but the local database still has no temp info for
        // abc123.
        String out = LocalDB.run(Sync.class, new String[] { "-t" });
        assertTrue(out, out.indexOf("SQL: insert into Info(") >= 0);
        assertEquals("", TestRows.get(lStmt, infoSQL));

        LocalDB.run(Sync.class, new String[0]);
        // Locally, abc123 now shows as product 1003 with the local 'temp' type 3, and the assembly
        // built on 1003 holds main board 1002.
        assertEquals("1003,3", TestRows.get(lStmt, infoSQL));
        assertEquals("1003,1002",
                     TestRows.get(lStmt, "select a.prod_id,ap.prod_id" +
                                  " from Assembly a,AssemblyProduct ap" +
                                  " where a.assem_id=ap.assem_id"));
        // The local 'temp' row now has master's name and ordinal number.
        assertEquals("Temperature,1",
                     TestRows.get(lStmt, "select name,ordinal_number" +
                                  " from InfoType where keyname='temp'"));
        // The DOMCal_Model row is copied, and DOMCal_PulserParam, dropped locally, can be queried
        // again and is empty.
        assertEquals("1,linear",
                     TestRows.get(lStmt, "select * from DOMCal_Model"));
        assertEquals("",
                     TestRows.get(lStmt, "select * from DOMCal_PulserParam"));
        // On master, zzz999 shows as 1003 with its tag, and 'volt' arrives as ID 2 because master
        // already uses 1.
        assertEquals("1003,UP5P0099;2,volt",
                     TestRows.get(mStmt, "select prod_id,tag_serial" +
                                  " from Product where" +
                                  " hardware_serial='zzz999' union" +
                                  " select infotype_id,keyname from InfoType" +
                                  " where name='Voltage'"));
        // The local-only assembly and info rows reach master under product 1003.
        assertEquals("1003,volt",
                     TestRows.get(mStmt, "select a.prod_id,t.keyname" +
                                  " from Assembly a,Info i,InfoType t," +
                                  "Product p where a.prod_id=p.prod_id" +
                                  " and i.prod_id=p.prod_id" +
                                  " and i.infotype_id=t.infotype_id" +
                                  " and p.hardware_serial='zzz999'"));

        // A third run with -v syncs the rows again and copies nothing new.
        out = LocalDB.run(Sync.class, new String[] { "-v" });
        assertTrue(out, out.indexOf("-- Info: Synced 2 rows, copied 0") >= 0);
        assertTrue(out, out.indexOf("-- Product: Synced 5 rows") >= 0);
        assertTrue(out, out.indexOf("Added") < 0 && out.indexOf("Updated") < 0 &&
                   out.indexOf("Couldn't find") < 0);

        mStmt.getConnection().close();
        lStmt.getConnection().close();
    }
}
