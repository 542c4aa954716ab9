package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * This class sorts DOMCal_HvGainObjects based on database ID.
 *
 */
class DOMCal_HvGainSyncCmp
    implements Comparator
{
    /** true if these are master rows */
    private boolean isMaster;

    /**
     * Create a comparator for master or local database rows.
     *
     * @param isMaster <tt>true</tt> if these rows are from the master database
     */
    DOMCal_HvGainSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Return value indicating the relative order of two objects.
     *
     * @param o1 first DOMCal_HvGain object
     * @param o2 second DOMCal_HvGain object.
     * @return value of <tt>o2.getId() - o1.getId()</tt> if <tt>o1</tt> and
     *         <tt>o2</tt> are both DOMCal_HvGain objects,
     *         0 if they are both null,
     *         &gt;0 if only <tt>o2</tt> is a DOMCal_HvGain object,
     *         or &lt;0 if only <tt>o1</tt> is a DOMCal_HvGain object
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and objects that are not DOMCal_HvGain sort after
        // DOMCal_HvGain ones.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        }

        if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof DOMCal_HvGain)) {
            if (o2 instanceof DOMCal_HvGain) {
                return 1;
            }

            return 0;
        }

        if (!(o2 instanceof DOMCal_HvGain)) {
            return -1;
        }

        DOMCal_HvGain d1 = (DOMCal_HvGain) o1;
        DOMCal_HvGain d2 = (DOMCal_HvGain) o2;

        // The reversed subtraction gives descending ID order. For example, IDs 5 and 9 yield 9 - 5
        // = 4, which places 9 first.
        return d2.getId() - d1.getId();
    }

    /**
     * Standard equals method.
     *
     * @param obj the reference object with which to compare.
     *
     * @return <code>true</code> if this object is the same as the obj
     *         argument; <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        // Identity equality: two comparators are equal only when they are the same instance.
        return obj == this;
    }
}
