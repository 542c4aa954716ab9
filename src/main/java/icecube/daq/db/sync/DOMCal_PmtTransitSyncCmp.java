package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare two DOMCal_PmtTransit objects.
 */
class DOMCal_PmtTransitSyncCmp
    implements Comparator
{
    /** true for master objects */
    private boolean isMaster;

    /**
     * Create a comparator for DOMCal_PmtTransit objects.
     *
     * @param isMaster true for master objects
     */
    DOMCal_PmtTransitSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare first object with second object.
     *
     * @param o1 first object to compare
     * @param o2 second object to compare
     *
     * @return negative if o1 sorts before o2, 0 if o1 equals o2, positive
     *         if o1 sorts after o2
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, then objects of other types, so rows with equal keys
        // stay adjacent.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof DOMCal_PmtTransit)) {
            if (o2 instanceof DOMCal_PmtTransit) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof DOMCal_PmtTransit)) {
            return -1;
        }

        DOMCal_PmtTransit d1 = (DOMCal_PmtTransit) o1;
        DOMCal_PmtTransit d2 = (DOMCal_PmtTransit) o2;

        // Descending by domcal ID, then by DOMCal_Model ID. Zero means the same key pair, which
        // checkList treats as a duplicate.
        int cmp = d2.getId() - d1.getId();
        if (cmp == 0) {
           cmp = d2.getDOMCal_ModelId() - d1.getDOMCal_ModelId();
        }

        return cmp;
    }

    /**
     * Compare this object with another object.
     *
     * @param obj object to compare
     *
     * @return <tt>true</tt> if this object equals <tt>obj</tt>
     */
    public boolean equals(Object obj)
    {
        // A comparator is equal only to itself.
        return obj == this;
    }
}
