/*
 * Negation node wrapping a single parameter: each comparator builder emits a "!" token followed by
 * the wrapped entry's tokens. The add, get, size and isFull methods treat that one slot as the
 * full capacity, and "!" is the only operator it matches.
 */
package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class ParamNot
    implements ParamContainer
{
    private ParamEntry entry;

    /**
     * A second add throws an Error whether or not the new entry is null; adding null to an empty
     * node leaves it empty.
     */
    public void add(ParamEntry newEntry)
    {
        if (entry != null) {
            throw new Error("Adding too many entries to NOT");
        }
        entry = newEntry;
    }

    public void addColInfo(ArrayList colList)
    {
        if (entry != null) {
            entry.addColInfo(colList);
        }
    }

    /**
     * Needs an entry: with none, the delegate call throws a NullPointerException after "!" is
     * already in the list.
     */
    public void addComparatorCompare(TblInfo tblInfo, Collection list)
    {
        list.add("!");
        entry.addComparatorCompare(tblInfo, list);
    }

    public void addOverlapCompare(TblInfo tblInfo, Collection list)
    {
        list.add("!");
        entry.addOverlapCompare(tblInfo, list);
    }

    public void addUpdateCompare(TblInfo tblInfo, Collection list)
    {
        list.add("!");
        entry.addUpdateCompare(tblInfo, list);
    }

    public Iterator columns()
    {
        return new ParamIterator(this);
    }

    /**
     * Only index 0 is accepted, and it returns null while the slot is empty.
     */
    public ParamEntry get(int index)
    {
        if (index != 0) {
            throw new Error("Bad ParamNot index " + index);
        }
        return entry;
    }

    public boolean isColInfo(ColInfo col)
    {
        return entry != null && entry.isColInfo(col);
    }

    public boolean isContainer()
    {
        return true;
    }

    public boolean isFull()
    {
        return entry != null;
    }

    public boolean matches(String opStr)
    {
        return opStr.equals("!");
    }

    public int size()
    {
        return (entry == null ? 0 : 1);
    }

    public String toString()
    {
        return "!" + entry;
    }
}
