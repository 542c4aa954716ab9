/*
 * Builds, once at construction from one column's attribute data, a sync type name, a name and
 * description without their trailing ID suffix, the source table and a getter, then serves them
 * through plain accessors.
 */
package icecube.daq.db.app;

class SyncAttribute
{
    private ColInfo col;
    private String type;
    private String name;
    private String desc;
    private String table;
    private String getter;

    SyncAttribute(TblInfo tblInfo, ColInfo col)
    {
        this.col = col;

        type = SyncUtil.makeSyncName(col.getAttributeClass());
        name = col.getAttributeName();
        // Drops a trailing "Id", so "domId" becomes "dom"; a name that is just "Id" becomes empty.
        if (name.endsWith("Id")) {
            name = name.substring(0, name.length() - 2);
        }

        String attrDesc = col.getDescription();
        // Strips " ID" likewise: "Main board ID" yields "synchronized Main board data".
        if (attrDesc.endsWith(" ID")) {
            attrDesc = attrDesc.substring(0, attrDesc.length() - 3);
        }
        desc = "synchronized " + attrDesc + " data";

        table = col.getAttributeTable();

        getter = SyncUtil.getGetter(tblInfo, col);
    }

    String getDescription()
    {
        return desc;
    }

    String getGetter()
    {
        return getter;
    }

    String getName()
    {
        return name;
    }

    String getOriginalType()
    {
        return col.getAttributeClass();
    }

    String getTable()
    {
        return table;
    }

    String getType()
    {
        return type;
    }

    /**
     * Identity check, so only the exact ColInfo given to the constructor matches.
     */
    boolean isColInfo(ColInfo col)
    {
        return col == this.col;
    }

    public String toString()
    {
        return "SyncAttribute[col=" + col + ",type=" + type + ",name=" + name +
            ",desc=" + desc + ",table=" + table + ",getter=" + getter + "]";
    }
}
