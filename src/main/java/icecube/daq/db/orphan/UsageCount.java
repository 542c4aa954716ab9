/*
 * Immutable pair of a table name and a row count. Its toString gives "table#count", and DBUsage's
 * table string is a list of these.
 */
package icecube.daq.db.orphan;

public class UsageCount
{
    private final String tableName;
    private final int count;

    public UsageCount(String tableName, int count)
    {
        this.tableName = tableName;
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String toString()
    {
        return tableName + "#" + count;
    }
}
