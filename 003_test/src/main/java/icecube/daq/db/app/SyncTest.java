package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * Sync on master and domprodtest databases built from the schema file.
 */
public class SyncTest
    extends TestCase
{
    private static Statement build(String group, String[] sql)
        throws Exception
    {
        Connection conn =
            LocalDB.create(group, new String[] { "domprodtest.sql" });
        Statement stmt = conn.createStatement();
        for (int i = 0; i < sql.length; i++) {
            stmt.executeUpdate(sql[i]);
        }
        return stmt;
    }

    private static String query(Statement stmt, String sql)
        throws Exception
    {
        StringBuffer buf = new StringBuffer();
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                buf.append(i == 1 ? "" : ",").append(rs.getString(i));
            }
            buf.append(';');
        }
        rs.close();
        return buf.toString();
    }

    public void testSync()
        throws Throwable
    {
        final String lab = "insert into Laboratory values(1,'Lab','P',1000,1000)";
        Statement mStmt = build("master", new String[] {
                lab,
                "insert into Technician values(1001,'Alice',1)",
                "insert into Product values(1001,1,1,'abc123','UP5P0001')," +
                "(1002,2,1,'0123456789ab',null)",
                "insert into Assembly values(1001,1001,1001," +
                "'2020-01-01 10:00:00','built')",
                "insert into AssemblyProduct values(1001,1002)",
                "insert into DOMCal_Model values(1,'linear')",
                "insert into InfoType values(1,'temp','Temperature','f',1)",
                "insert into Info values(1001,1001,1)",
            });
        Statement lStmt = build("domprodtest", new String[] {
                lab,
                "insert into Product values(1001,1,1,'zzz999','UP5P0099')",
                "insert into InfoType values(1,'volt','Voltage','f',2)," +
                "(3,'temp','Temp','f',5)",
                "drop table DOMCal_PulserParam",
            });

        final String infoSQL = "select p.prod_id,t.infotype_id" +
            " from Info i,Product p,InfoType t where i.prod_id=p.prod_id" +
            " and p.hardware_serial='abc123' and i.infotype_id=t.infotype_id" +
            " and t.keyname='temp'";

        String out = LocalDB.run(Sync.class, new String[] { "-t" });
        assertTrue(out, out.indexOf("SQL: insert into Info(") >= 0);
        assertEquals("", query(lStmt, infoSQL));

        LocalDB.run(Sync.class, new String[0]);
        assertEquals("1003,3;", query(lStmt, infoSQL));
        assertEquals("1003,1002;",
                     query(lStmt, "select a.prod_id,ap.prod_id from Assembly a" +
                           ",AssemblyProduct ap where a.assem_id=ap.assem_id"));
        assertEquals("Temperature,1;", query(lStmt, "select name," +
                                             "ordinal_number from InfoType" +
                                             " where keyname='temp'"));
        assertEquals("1,linear;", query(lStmt, "select * from DOMCal_Model"));
        assertEquals("", query(lStmt, "select * from DOMCal_PulserParam"));
        assertEquals("1003,UP5P0099;2,volt;",
                     query(mStmt, "select prod_id,tag_serial from Product" +
                           " where hardware_serial='zzz999' union" +
                           " select infotype_id,keyname from InfoType" +
                           " where name='Voltage'"));

        out = LocalDB.run(Sync.class, new String[] { "-v" });
        assertTrue(out, out.indexOf("-- Info: Synced 1 rows, copied 0") >= 0);
        assertTrue(out, out.indexOf("Added") < 0 && out.indexOf("Updated") < 0);

        mStmt.getConnection().close();
        lStmt.getConnection().close();
    }
}
