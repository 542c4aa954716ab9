/*
 * Checks RebuildDT twice on a domprodtest database created with no schema. On the empty database
 * the run must leave DT_Analysis and DT_Judgement present but empty. Then it recreates the
 * database with hand-made older DT tables and sample rows, runs again and compares each table's
 * contents through a statement opened before the run.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

public class RebuildDTTest
    extends TestCase
{
    public void testRebuild()
        throws Throwable
    {
        Connection conn = LocalDB.create("domprodtest", null);
        Statement stmt = conn.createStatement();
        LocalDB.run(RebuildDT.class, new String[0]);
        assertEquals("", TestRows.get(stmt, "select * from DT_Analysis"));
        assertEquals("", TestRows.get(stmt, "select * from DT_Judgement"));
        conn.close();

        conn = LocalDB.create("domprodtest", null);
        stmt = conn.createStatement();
        // Older layouts: DT_Decision and DT_Results carry a dt_input_id column, and DT_RunNumber
        // refers to analysis 20.
        String[] sql = new String[] {
            "create table DT_DecStatistics(dt_decstat_id int, name varchar(9)," +
            " value double, units varchar(9))",
            "insert into DT_DecStatistics values(1,'gain',2.5,'V')",
            "create table DT_Decision(dt_decision_id int, dt_input_id int," +
            " prod_id int, decision varchar(9), error_message varchar(9))",
            "insert into DT_Decision values(10,100,7,'fail','hot')",
            "create table DT_Results(dt_results_id int, result_type char(1)," +
            " dt_input_id int, prod_id int, result text," +
            " result_name varchar(9))",
            "insert into DT_Results values(20,'N',200,7,'1.5','g')," +
            "(21,'S',201,8,'x',null)",
            "create table DT_RunNumber(dt_analysis_id int, run int)",
            "insert into DT_RunNumber values(20,5),(20,6)",
        };
        for (int i = 0; i < sql.length; i++) {
            stmt.executeUpdate(sql[i]);
        }
        LocalDB.run(RebuildDT.class, new String[0]);

        // Expected results: DT_DecStatistics gains two columns set to 0 before units; decision
        // 10's input 100 becomes 10, with a DT_Judgement row 10 keeping 100; each DT_Results row
        // takes its own ID as input, with DT_Analysis rows 20 and 21 keeping inputs 200 and 201;
        // DT_RunNumber keeps both rows.
        assertEquals("1,gain,2.5,0,0,V",
                     TestRows.get(stmt, "select * from DT_DecStatistics"));
        assertEquals("10,10,7,fail,hot",
                     TestRows.get(stmt, "select * from DT_Decision"));
        assertEquals("10,100,null,null,null",
                     TestRows.get(stmt, "select * from DT_Judgement"));
        assertEquals("20,N,20,7,1.5,g;21,S,21,8,x,null",
                     TestRows.get(stmt, "select * from DT_Results" +
                                  " order by dt_results_id"));
        assertEquals("20,200;21,201",
                     TestRows.get(stmt, "select dt_analysis_id,dt_input_id" +
                                  " from DT_Analysis order by dt_analysis_id"));
        assertEquals("20,5;20,6",
                     TestRows.get(stmt,
                                  "select * from DT_RunNumber order by run"));
        conn.close();
    }
}
