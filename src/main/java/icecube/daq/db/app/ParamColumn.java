/*
 * Wraps one ColInfo as a leaf in a parameter tree, with no children of its own. It adds that
 * column to a caller's list and passes the column to SyncUtil.addCompareTokens for each comparison
 * kind. It matches a column only by identity.
 */
package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Leaf parameter holding a single column.
 */
class ParamColumn
    implements ParamEntry
{
    private static final String[] OLD_NEW = new String[] { "old", "new" };

    private ColInfo col;

    ParamColumn(ColInfo col)
    {
        this.col = col;
    }

    /**
     * Appends without checking for duplicates, so the same column can appear twice in colList.
     */
    public void addColInfo(ArrayList colList)
    {
        colList.add(col);
    }

    /**
     * The three compare methods differ only in the SyncUtil mode constant they pass.
     */
    public void addComparatorCompare(TblInfo tblInfo, Collection list)
    {
        SyncUtil.addCompareTokens(tblInfo, col, list,
                                  SyncUtil.COMPARE_COMPARATOR);
    }

    public void addOverlapCompare(TblInfo tblInfo, Collection list)
    {
        SyncUtil.addCompareTokens(tblInfo, col, list,
                                  SyncUtil.COMPARE_OVERLAP);
    }

    public void addUpdateCompare(TblInfo tblInfo, Collection list)
    {
        SyncUtil.addCompareTokens(tblInfo, col, list,
                                  SyncUtil.COMPARE_UPDATE);
    }

    public Iterator columns()
    {
        return new ParamIterator(this);
    }

    ColInfo getColumn()
    {
        return col;
    }

    public boolean isContainer()
    {
        return false;
    }

    public boolean isColInfo(ColInfo col)
    {
        // This compares by identity, so only this exact ColInfo object matches.
        return col == this.col;
    }

    public String toString()
    {
        return col.getAttributeName();
    }
}
