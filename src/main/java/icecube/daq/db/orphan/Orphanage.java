/*
 * Finds which ids in a reference list are used by rows of every table in a Database that has a
 * given column. It counts rows per distinct column value with a GROUP BY query. Each value goes
 * either into a DBUsage for the matching DBObject or into an Orphan. Orphans accumulate across
 * findOrphans calls in this instance's list, and delete then issues one DELETE per orphan,
 * checking the affected row count.
 */
package icecube.daq.db.orphan;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.meta.Database;
import icecube.daq.db.meta.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Orphanage
{
    private ArrayList orphans;

    public Orphanage()
    {
        this.orphans = new ArrayList();
    }

    /**
     * The reference list is every value of tblName.colName, each wrapped in its own DBGeneric.
     */
    public HashMap findOrphans(Database db, Statement stmt, String tblName,
                               String colName)
        throws SQLException

    {
        return findOrphans(db, stmt, getList(stmt, tblName, colName), colName);
    }

    public HashMap findOrphans(Database db, Statement stmt, DBObject[] list,
                               String colName)
        throws SQLException
    {
        // Keyed by DBObject; objects that no scanned row refers to get no entry.
        HashMap usage = new HashMap();

        Iterator tIter = db.tables();
        while (tIter.hasNext()) {
            Table tbl = (Table )tIter.next();
            if (!tbl.containsColumn(colName)) continue;

            String qStr = "select " + colName + ",count(" + colName +
                ") from " + tbl.getName() + " group by " + colName;
            ResultSet rs = stmt.executeQuery(qStr);

            while (rs.next()) {
                int id = rs.getInt(1);
                // NULL values are skipped, so they count neither as usage nor as orphans.
                if (rs.wasNull()) {
                    continue;
                }

                int count = rs.getInt(2);

                boolean found = false;
                // Linear search in which the first entry with a matching id wins. Entries with
                // repeated ids after it are never used.
                for (int i = 0; i < list.length; i++) {
                    if (list[i].getId() != id) continue;

                    // get/create DBUsage for this field
                    DBUsage du;
                    if (usage.containsKey(list[i])) {
                        du = (DBUsage )usage.get(list[i]);
                    } else {
                        du = createDBUsage(list[i]);
                        usage.put(list[i], du);
                    }
                    du.add(tbl.getName(), count);
                    found = true;
                    break;
                }

                // A value that matches no id becomes an orphan. For example, 3 rows holding 7 with
                // no entry of id 7 give Orphan(table, column, 7, 3).
                if (!found) {
                    orphans.add(new Orphan(tbl.getName(), colName,
                                           id, count));
                }
            }

            try {
                rs.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

        return usage;
    }

    /**
     * Called once per DBObject, the first time one of its ids is matched.
     */
    public DBUsage createDBUsage(DBObject dbObj)
    {
        return new DBUsage(dbObj);
    }

    /**
     * Orphans are printed when verbose or testOnly is set. In test mode nothing is executed, and
     * the SQL is printed only if verbose is also set.
     */
    public void delete(Statement stmt, boolean verbose, boolean testOnly)
        throws SQLException
    {
        Iterator iter = orphans.iterator();
        while (iter.hasNext()) {
            Orphan orphan = (Orphan )iter.next();

            if (verbose || testOnly) {
                System.err.println("Found " + orphan.getCount() +
                                   " reference" +
                                   (orphan.getCount() == 1 ? "" : "s") +
                                   " to invalid " +
                                   orphan.getColumnName() + "#" +
                                   orphan.getId() + " in " +
                                   orphan.getTableName());
            }

            String sql = "delete from " + orphan.getTableName() +
                " where " + orphan.getColumnName() + "=" + orphan.getId();

            if (!testOnly) {
                int rows = stmt.executeUpdate(sql);
                // The DELETE matches every row holding that value, so the result equals the
                // grouped count unless the table changed in between. A mismatch throws and skips
                // the remaining orphans, but deletes already run are not undone here.
                if (rows != orphan.getCount()) {
                    String msg = "Expected to delete " + orphan.getCount() +
                        " row" + (orphan.getCount() == 1 ? "" : "s") +
                        " , not " + rows;
                    throw new SQLException(msg);
                }
            } else if (verbose) {
                System.err.println("SQL: " + sql);
            }
        }
    }

    /**
     * Per JDBC, getInt returns 0 for NULL, so a NULL value in this column becomes id 0.
     */
    private static DBObject[] getList(Statement stmt, String tblName,
                                      String colName)
        throws SQLException
    {
        String qStr = "select " + colName + " from " + tblName;
        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();
        while (rs.next()) {
            list.add(new DBGeneric(rs.getInt(1)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        DBObject[] array = new DBObject[list.size()];
        list.toArray(array);
        return array;
    }
}
