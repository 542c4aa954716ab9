/*
 * Collects, for one DBObject, the number of referencing rows in each table, as UsageCount entries
 * appended by Orphanage.findOrphans. The total across tables comes from getTableRowCount.
 */
package icecube.daq.db.orphan;

import icecube.daq.db.domprodtest.DBObject;

import java.util.ArrayList;
import java.util.Iterator;

public class DBUsage
{
    private DBObject dbObj;
    private final ArrayList tableList;

    public DBUsage(DBObject dbObj)
    {
        this.dbObj = dbObj;
        this.tableList = new ArrayList();
    }

    /**
     * A null table name is dropped. Repeated names are kept as separate entries rather than
     * merged.
     */
    public void add(String tblName, int count)
    {
        if (tblName != null) {
            tableList.add(new UsageCount(tblName, count));
        }
    }

    public DBObject getDBObject()
    {
        return dbObj;
    }

    public int getId()
    {
        return dbObj.getId();
    }

    /**
     * Sums the counts of every entry, so entries a#3 and b#2 give 5; an empty list gives 0.
     */
    public int getTableRowCount()
    {
        int numRows = 0;
        Iterator iter = tableList.iterator();
        while (iter.hasNext()) {
            UsageCount uc = (UsageCount )iter.next();
            numRows += uc.getCount();
        }

        return numRows;
    }

    public Iterator listTables()
    {
        return tableList.iterator();
    }

    public String toTableString()
    {
        return tableList.toString();
    }

    public String toString()
    {
        return dbObj.toString() + "=" + toTableString();
    }
}
