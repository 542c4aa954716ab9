/*
 * Leaf parameter that only carries a name: it adds no columns, matches no column and reports
 * itself as a non-container. Each of the three comparator builders throws an Error, so any
 * comparator build that reaches a name node fails.
 */
package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ParamName
    implements ParamEntry
{
    private String name;

    ParamName(String name)
    {
        this.name = name;
    }

    public void addColInfo(ArrayList list)
    {
        // do nothing
    }

    public void addComparatorCompare(TblInfo tblInfo, Collection list)
    {
        throw new Error("Unimplemented");
    }

    public void addOverlapCompare(TblInfo tblInfo, Collection list)
    {
        throw new Error("Unimplemented");
    }

    public void addUpdateCompare(TblInfo tblInfo, Collection list)
    {
        throw new Error("Unimplemented");
    }

    public Iterator columns()
    {
        return new ParamIterator(this);
    }

    String getName()
    {
        return name;
    }

    public boolean isColInfo(ColInfo col)
    {
        return false;
    }

    public boolean isContainer()
    {
        return false;
    }

    /**
     * Prints the bare name, which is null if the node was built with null.
     */
    public String toString()
    {
        return name;
    }
}
