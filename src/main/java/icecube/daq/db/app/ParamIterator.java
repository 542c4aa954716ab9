/*
 * Gathers a parameter entry's columns into a list once, when the iterator is built, then hands
 * them out through a plain list iterator.
 */
package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterator over a parameter's ColInfo columns, from left to right.
 */
class ParamIterator
    implements Iterator
{
    private Iterator iter;

    ParamIterator(ParamEntry entry)
    {
        ArrayList list = new ArrayList();
        // The entry fills the list through addColInfo.
        entry.addColInfo(list);
        iter = list.iterator();
    }

    public boolean hasNext()
    {
        return iter.hasNext();
    }

    public Object next()
    {
        // Past the end, next() returns null instead of throwing.
        if (!iter.hasNext()) {
            return null;
        }

        return iter.next();
    }

    public void remove()
    {
        throw new Error("Unimplemented");
    }
}
