/*
 * Connects to two database groups, builds structural metadata for each, and prints their
 * differences to standard error. compareTables walks both table lists together by name, reporting
 * tables found on only one side. Same-named tables that differ have both descriptions printed, and
 * same-named tables that agree are passed to compareIndexes, which does the same walk over their
 * indexes. Both walks assume each iterator yields items in ascending name order; otherwise
 * matching items would be reported as extras.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.meta.Database;
import icecube.daq.db.meta.Index;
import icecube.daq.db.meta.Table;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class compares the structure of two databases.
 */
public final class Compare
{
    /**
     * Compare the structure of two databases.
     */
    private Compare(String[] args)
        throws IOException, SQLException
    {
        // The first group becomes db0 and the second db1 in every message; only these first two
        // entries are compared.
        String[] groupName = new String[] {
            "domprodtest",
            "master",
        };

        BasicDB[] server = new BasicDB[groupName.length];
        Database[] dbs = new Database[groupName.length];

        Properties props = BasicDB.getStandardProperties();
        for (int i = 0; i < groupName.length; i++) {
            server[i] = new BasicDB(null, props, groupName[i]);
            dbs[i] = new Database(server[i].getConnection());

            System.err.println(groupName[i] + " => " + dbs[i]);
        }

        compareTables(dbs[0], dbs[1]);
    }

    /**
     * Compare two sets of indexes.
     */
    private static void compareIndexes(Database db0, Table t0,
                                       Database db1, Table t1)
    {
        Iterator iIter0 = t0.indexes();
        Iterator iIter1 = t1.indexes();

        Index i0 = null, i1 = null;
        // A null slot means that side's current item has been used up and the next one must be
        // read. The loop runs while both sides still have a pending or unread item.
        while ((i0 != null || iIter0.hasNext()) &&
               (i1 != null || iIter1.hasNext()))
        {
            if (i0 == null) {
                i0 = (Index) iIter0.next();
            }
            if (i1 == null) {
                i1 = (Index) iIter1.next();
            }

            // Example: names "a" against "b" give cmp < 0, so "a" exists only in db0. It is
            // reported and cleared, while "b" is kept to be matched on the next pass.
            int cmp = i0.getName().compareTo(i1.getName());
            if (cmp < 0) {
                System.err.println(db0.getName() + ": Extra index \"" +
                                   i0 + "\"");
                i0 = null;
                continue;
            }
            if (cmp > 0) {
                System.err.println(db1.getName() + ": Extra index \"" +
                                   i1 + "\"");
                i1 = null;
                continue;
            }
            // When the names are equal, the full index definitions are compared, and both items
            // are then used up whether they matched or not.
            if (i0.compareTo(i1) != 0) {
                System.err.println(db0.getName() + "." + t0.getName() +
                                   " index \"" + i0 + "\" does not match " +
                                   db1.getName() + "." + t1.getName() +
                                   " index \"" + i1 + "\"");
            }

            i0 = null;
            i1 = null;
        }

        // At loop exit at most one side can still hold a pending item, because the loop stops only
        // once a side is both empty and exhausted. That leftover item has no partner.
        if (i0 != null) {
            System.err.println(db0.getName() + ": Extra index \"" +
                               i0 + "\"");
        }
        if (i1 != null) {
            System.err.println(db1.getName() + ": Extra index \"" +
                               i1 + "\"");
        }

        // Any remaining items on the longer side have no counterpart and are all extras.
        while (iIter0.hasNext()) {
            i0 = (Index) iIter0.next();
            System.err.println(db0.getName() + ": Extra index \"" +
                               i0 + "\"");
        }

        while (iIter1.hasNext()) {
            i1 = (Index) iIter1.next();
            System.err.println(db1.getName() + ": Extra index \"" +
                               i1 + "\"");
        }
    }

    /**
     * Compare the tables in two databases.
     */
    private static void compareTables(Database db0, Database db1)
    {
        Iterator tIter0 = db0.tables();
        Iterator tIter1 = db1.tables();

        Table t0 = null, t1 = null;
        while ((t0 != null || tIter0.hasNext()) &&
               (t1 != null || tIter1.hasNext()))
        {
            if (t0 == null) {
                t0 = (Table) tIter0.next();
            }
            if (t1 == null) {
                t1 = (Table) tIter1.next();
            }

            // Tables are paired by name exactly as indexes are above, using a string comparison
            // that is case-sensitive.
            int cmp = t0.getName().compareTo(t1.getName());
            if (cmp < 0) {
                System.err.println(db0.getName() + ": Extra table \"" +
                                   t0.getName()+ "\"");
                t0 = null;
                continue;
            }
            if (cmp > 0) {
                System.err.println(db1.getName() + ": Extra table \"" +
                                   t1.getName()+ "\"");
                t1 = null;
                continue;
            }
            // Indexes are checked only when the table structures agree. A mismatched table prints
            // both descriptions instead, so its index differences are not reported.
            if (t0.compareTo(t1, false) != 0) {
                System.err.println(db0.getName() + "." + t0.getName() +
                                   " does not match " + db1.getName() + "." +
                                   t1.getName());
                System.err.println("  " + t0);
                System.err.println("  " + t1);
            } else {
                compareIndexes(db0, t0, db1, t1);
            }

            t0 = null;
            t1 = null;
        }

        if (t0 != null) {
            System.err.println(db0.getName() + ": Extra table \"" +
                               t0.getName() + "\"");
        }
        if (t1 != null) {
            System.err.println(db1.getName() + ": Extra table \"" +
                               t1.getName() + "\"");
        }

        while (tIter0.hasNext()) {
            t0 = (Table) tIter0.next();
            System.err.println(db0.getName() + ": Extra table \"" +
                               t0.getName() + "\"");
        }

        while (tIter1.hasNext()) {
            t1 = (Table) tIter1.next();
            System.err.println(db1.getName() + ": Extra table \"" +
                               t1.getName() + "\"");
        }
    }

    /**
     * Compare two databases.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args)
        throws IOException, SQLException
    {
        new Compare(args);
    }
}
