/*
 * UsageCount that also records the column and the value found there that matched no known DBObject
 * id.
 */
package icecube.daq.db.orphan;

public class Orphan
    extends UsageCount
{
    private final String colName;
    private final int id;

    public Orphan(String tblName, String colName, int id, int count)
    {
        super(tblName, count);

        this.colName = colName;
        this.id = id;
    }

    public String getColumnName()
    {
        return colName;
    }

    public int getId()
    {
        return id;
    }

    public String toString()
    {
        // For example "runs.domId@7#3": 3 rows of runs whose domId is 7.
        return getTableName() + "." + colName + "@" + id + "#" + getCount();
    }
}
