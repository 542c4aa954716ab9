/*
 * Checks the Compare program by building two local databases, for the "domprodtest" and "master"
 * groups, from small hand-written schemas. It then runs Compare with no arguments and searches its
 * stderr for the expected report phrases. Each test rebuilds both databases through
 * LocalDB.create, so no test depends on tables left by another. The last test reads a schema dump
 * file straight into a Database object.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;
import icecube.daq.db.meta.Database;
import icecube.daq.db.meta.Table;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

public class CompareTest
    extends TestCase
{
    /**
     * Drops and recreates the group's database with no schema resource, then runs each DDL
     * statement in order; the statement and connection are closed before the program under test
     * runs.
     */
    private static void build(String group, String[] sql)
        throws Exception
    {
        Connection conn = LocalDB.create(group, null);
        Statement stmt = conn.createStatement();
        for (int i = 0; i < sql.length; i++) {
            stmt.executeUpdate(sql[i]);
        }
        stmt.close();
        conn.close();
    }

    public void testDifferences()
        throws Throwable
    {
        // The two schemas differ in four ways: the width of A's name column, B's by_x index being
        // plain here but unique on master, table C existing only on master, and index by_d
        // existing only here.
        build("domprodtest", new String[] {
                "create table A(a_id int not null primary key," +
                " name varchar(32))",
                "create table B(b_id int not null primary key, x int," +
                " key by_x(x))",
                "create table D(d int, key by_d(d))",
            });
        build("master", new String[] {
                "create table A(a_id int not null primary key," +
                " name varchar(64))",
                "create table B(b_id int not null primary key, x int," +
                " unique key by_x(x))",
                "create table C(c int)",
                "create table D(d int)",
            });

        // LocalDB.run captures Compare's stderr report and returns it; each assertion passes the
        // whole report as its message, so a failure shows it.
        String out = LocalDB.run(Compare.class, new String[0]);
        assertTrue(out, out.indexOf(".A does not match ") >= 0);
        assertTrue(out, out.indexOf(".B index \"create index by_x") >= 0);
        assertTrue(out, out.indexOf(": Extra table \"C\"") >= 0);
        assertTrue(out, out.indexOf(": Extra index \"create index by_d") >= 0);
    }

    public void testEqual()
        throws Throwable
    {
        String[] sql = new String[] {
            "create table A(a_id int not null primary key, name varchar(32)," +
            " key by_name(name))",
        };
        // Both groups get the same statements, so the report should count one table and contain
        // neither "Extra" nor "match".
        build("domprodtest", sql);
        build("master", sql);

        String out = LocalDB.run(Compare.class, new String[0]);
        assertTrue(out, out.indexOf(": 1 tables") >= 0);
        assertTrue(out, out.indexOf("Extra") < 0 && out.indexOf("match") < 0);
    }

    public void testDumpFile()
        throws Throwable
    {
        File dump = File.createTempFile("dump", ".sql");
        dump.deleteOnExit();
        FileWriter out = new FileWriter(dump);
        out.write("CREATE TABLE E (\n  e enum('a','bbb','cc') NOT NULL,\n" +
                  "  s set('bbb','a') default NULL\n);\n");
        out.close();

        // The Database is built from the dump file, not from a connection; the expected 3 for both
        // columns matches the length of the longest member, 'bbb', since the set has only two
        // members.
        Database db = new Database(dump);
        Table tbl = db.getTable("E");
        assertEquals(3, tbl.getColumn(1).getSize());
        assertEquals(3, tbl.getColumn(2).getSize());
        assertTrue(db.toVerboseString(), db.toVerboseString().endsWith(": 1 tables"));
    }
}
