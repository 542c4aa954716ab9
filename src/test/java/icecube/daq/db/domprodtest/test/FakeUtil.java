package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.Technician;

import java.sql.SQLException;

/**
 * Builds a laboratory and a technician for tests by listing them from a
 * MockStatement, which is left with nothing queued.
 */
public class FakeUtil
{
    /**
     * The fake lab owns IDs 1 to 1000.
     */
    public static Laboratory fakeLab(MockStatement stmt)
        throws SQLException
    {
        MockSQLUtil.addLaboratoryList(stmt, "Fake", 3,
                                      new String[] { "FakeLab" },
                                      new char[] { 'F' }, new int[] { 1 },
                                      new int[] { 1000 });
        return Laboratory.list(stmt)[0];
    }

    public static Technician fakeTech(MockStatement stmt, Laboratory lab)
        throws SQLException
    {
        MockSQLUtil.addTechnicianList(stmt, "Fake", 5,
                                      new String[] { "FakeTech" },
                                      new int[] { lab.getId() });
        return Technician.list(stmt)[0];
    }
}
