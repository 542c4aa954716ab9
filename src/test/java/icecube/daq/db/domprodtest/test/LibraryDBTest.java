/*
 * Runs the domprodtest library on a database loaded from the schema: it lists laboratories, finds
 * the local laboratory through LabMachine, and creates a main board and a DOM. The DOM is then
 * found again by the board's hardware serial.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.Technician;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * The domprodtest library on a real database built from the schema file.
 */
public class LibraryDBTest
    extends TestCase
{
    public void testCreateDOM()
        throws Exception
    {
        Connection conn =
            LocalDB.create("domprodtest", new String[] { "domprodtest.sql" });
        Statement stmt = conn.createStatement();
        // offset and range are quoted with backticks so they are read as column names, not SQL
        // keywords.
        stmt.executeUpdate("insert into Laboratory(lab_id,name,abbreviation," +
                           "`offset`,`range`)values(4,'TestLab','T',400,100)");
        stmt.executeUpdate("insert into Technician(tech_id,name,lab_id)" +
                           "values(400,'tester',4)");

        Laboratory[] labs = Laboratory.list(stmt);
        assertEquals(1, labs.length);
        assertEquals("TestLab", labs[0].getName());
        // Offset 400 with range 100 gives a maximum ID of 499, one below offset plus range.
        assertEquals(499, labs[0].getMaximumId());

        // new Laboratory(stmt) looks for the local host, so it must fail until a LabMachine row
        // names this host.
        try {
            new Laboratory(stmt);
            fail("found a laboratory with no LabMachine row");
        } catch (DOMProdTestException dpte) {
            assertTrue(dpte.getMessage().startsWith("No laboratory for"));
        }
        // The host name from InetAddress.getLocalHost().getHostName() links lab 4 to this machine.
        stmt.executeUpdate("insert into LabMachine values(4,'" +
                           InetAddress.getLocalHost().getHostName() + "')");
        assertEquals("TestLab", new Laboratory(stmt).getName());

        Technician tech = Technician.list(stmt)[0];
        MainBoardProduct mb =
            MainBoardProduct.create(stmt, labs[0], "0123456789ab");
        DOMProduct dom = DOMProduct.create(stmt, labs[0], tech, mb.getId(),
                                           "XX401P0001");

        // The lookup uses the main board's hardware serial, and the found DOM must carry the same
        // ID and tag.
        DOMProduct found = new DOMProduct(stmt, "0123456789ab");
        assertEquals(dom.getId(), found.getId());
        assertEquals("XX401P0001", found.getTagSerial());

        stmt.close();
        conn.close();
    }
}
