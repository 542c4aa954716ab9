package icecube.daq.db.app;

import java.util.Iterator;

/**
 * Iterate over a single motherboard info object
 * ({@link java.util.Iterator}).
 */
class MBIterator
    implements Iterator
{
    /** motherboard info */
    private MBInfo info;

    /**
     * Create an iterator for a single motherboard info object.
     *
     * @param info motherboard info
     */
    MBIterator(MBInfo info)
    {
        // A null info gives an iterator that is empty from the start.
        this.info = info;
    }

    /**
     * Are there any motherboard info objects left?
     *
     * @return <tt>true</tt> if the motherboard info has not been returned yet
     */
    public boolean hasNext()
    {
        return info != null;
    }

    /**
     * Get the next value.
     */
    public Object next()
    {
        MBInfo tmp = info;
        // Clearing the field means the object is returned at most once.
        info = null;
        return tmp;
    }

    /**
     * Remove an item?
     */
    public void remove()
    {
        throw new Error("Unimplemented");
    }
}
