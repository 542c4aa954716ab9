/*
 * Runs a save, load, dump and delete cycle for STFTest against a connection from LocalDB set up
 * with the domprodtest.sql script. It saves two versions of one test, deletes one, and reloads the
 * other to check its fields, parameter order and XML dump. It then deletes that one too and checks
 * that five STF tables are empty and that loading it again throws SQLException.
 */
package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.test.LocalDB;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * The STF test library on a real database built from the schema file.
 */
public class STFLibraryTest
    extends TestCase
{
    public void testSaveLoadDelete()
        throws Exception
    {
        Connection conn =
            LocalDB.create("domprodtest", new String[] { "domprodtest.sql" });
        Statement stmt = conn.createStatement();
        // Seeds rows the saves below depend on: a Laboratory row whose name, Lab, is passed to new
        // Laboratory(stmt, "Lab"), and a parameter type row that exists before any parameter is
        // saved.
        stmt.executeUpdate("insert into Laboratory values(1,'Lab','P',100,100)");
        stmt.executeUpdate("insert into STFParameterType values(1,'int')");

        STFTest test = new STFTest();
        test.setName("pedestal");
        test.setVersion("1.2");
        test.setDescription("pedestal test");
        test.add(new STFParameter(-1, "loops", "loop count", 1, false, "10",
                                  "1", "100"));
        test.add(new STFParameter(-1, "mean", "mean pedestal", 1, true, null,
                                  null, null));
        test.add("fpga");
        test.save(stmt, new Laboratory(stmt, "Lab"));
        // A second version with the same name is saved, then deleted through a freshly loaded
        // copy. The later checks therefore show that deleting version 1.0 leaves 1.2 in place.
        STFTest older = new STFTest();
        older.setName("pedestal");
        older.setVersion("1.0");
        older.add("fpga");
        older.save(stmt, new Laboratory(stmt, "Lab"));
        new STFTest(stmt, "pedestal", "1.0").delete(stmt);

        STFTest loaded = new STFTest(stmt, "pedestal", "1.2");
        assertEquals(test.getId(), loaded.getId());
        assertEquals("pedestal test", loaded.getDescription());
        // The test expects parameters back in the order they were added: loops first, then mean.
        Iterator iter = loaded.listParameters();
        STFParameter loops = (STFParameter) iter.next();
        STFParameter mean = (STFParameter) iter.next();
        assertFalse(iter.hasNext());
        assertEquals("loops", loops.getName());
        assertEquals("100", loops.getMaxValue());
        assertTrue(mean.isOutput() && !loops.isOutput());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        loaded.dump(new PrintStream(out, true));
        String xml = out.toString();
        assertTrue(xml, xml.indexOf("<name>loops</name>") > 0);
        assertTrue(xml, xml.indexOf("<version major=\"1\" minor=\"2\"/>") > 0);
        assertTrue(xml, xml.indexOf(" xsi:schemaLocation=") > 0);
        // A version with no dot dumps with an empty minor attribute, as the next assertion checks.
        older.setVersion("2");
        out.reset();
        older.dump(new PrintStream(out, true));
        xml = out.toString();
        assertTrue(xml, xml.indexOf("<version major=\"2\" minor=\"\"/>") > 0);

        // With 1.0 already gone, deleting 1.2 must leave every listed table with zero rows.
        loaded.delete(stmt);
        String[] tables = { "STFTest", "STFTestType", "STFTestParameter",
                            "STFParameter", "STFTestDependency" };
        for (int i = 0; i < tables.length; i++) {
            ResultSet rs = stmt.executeQuery("select count(*) from " +
                                             tables[i]);
            rs.next();
            assertEquals(tables[i], 0, rs.getInt(1));
        }
        try {
            new STFTest(stmt, "pedestal", "1.2");
            fail("deleted test was loaded");
        } catch (SQLException se) {
            // indexOf > 0 requires "not found" to appear after the start of the message, not at
            // position 0.
            assertTrue(se.getMessage().indexOf("not found") > 0);
        }

        stmt.close();
        conn.close();
    }
}
