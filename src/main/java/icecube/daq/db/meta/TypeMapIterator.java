/*
 * Iterator over a given array in index order, used by TypeMap.iterator; it keeps a reference to
 * the array rather than a copy.
 */
package icecube.daq.db.meta;

import java.util.Iterator;

class TypeMapIterator
    implements Iterator
{
    private Object[] list;
    private int idx;

    TypeMapIterator(Object[] list)
    {
        this.list = list;
        idx = 0;
    }

    public boolean hasNext()
    {
        return idx < list.length;
    }

    public Object next()
    {
        // Past the end this returns null rather than throwing NoSuchElementException.
        if (idx >= list.length) return null;

        return list[idx++];
    }

    public void remove()
    {
        throw new Error("Unimplemented");
    }
}
