package icecube.daq.db.sync;

import java.util.Arrays;
import java.util.Comparator;

/**
 * This class is used to compare LookupSync objects using to the numeric IDs
 * instead of the formatted string values.
 */
public class SyncComparator
    implements Comparator
{
    private boolean isMaster;

    /** Dummy object used when searching for a database ID. */
    private SyncDummy dummy;

    /**
     * Base object.
     *
     * @param isMaster <tt>true</tt> if this object should reflect the master
     *                 table's data
     */
    SyncComparator(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two LookupSync objects.
     *
     * @param o1 first object to compare
     * @param o2 second object to compare
     *
     * @return value less than, equal to or greater than zero if the
     *         first object is less than, equal to or greater than the
     *         second object
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls and non-GenericSync objects sort last, as in STFTestSyncCmp.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }

            return 1;
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof GenericSync)) {
            if (o2 instanceof GenericSync) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof GenericSync)) {
            return -1;
        }

        GenericSync g1 = (GenericSync) o1;
        GenericSync g2 = (GenericSync) o2;

        // IDs sort in descending order by master or local ID according to the current mode. sort()
        // and findIndex() must run in the same mode, since the binary search relies on that order.
        if (isMaster) {
            return g2.getMasterId() - g1.getMasterId();
        }

        return g2.getLocalId() - g1.getLocalId();
    }

    /**
     * Note that <b>only identical objects are equal.</b><br><br>
     * <i><b>IMPORTANT:</b> unused objects do not appear in synchronization
     * lists so two LookupSyncs will never have identical numeric IDs in
     * the same list.</i>
     *
     * @param obj object to compare with this object
     *
     * @return <tt>true</tt> if the object is identical to this object
     */
    public boolean equals(Object obj)
    {
        return (obj == this);
    }

    /**
     * Find the element in <tt>array</tt> which contains <tt>id</tt>.
     *
     * @param array array to search
     * @param id database ID to find
     */
    public GenericSync find(GenericSync[] array, int id)
    {
        int idx = findIndex(array, id);
        if (idx < 0) {
            return null;
        }

        return array[idx];
    }

    /**
     * Find the index of the element in <tt>array</tt> which contains
     * <tt>id</tt>.
     *
     * @param array array to search
     * @param id database ID to find
     */
    public int findIndex(GenericSync[] array, int id)
    {
        // One dummy is reused, and set() runs on every search, so a mode changed by setMaster()
        // takes effect on the next lookup.
        if (dummy == null) {
            dummy = new SyncDummy();
        }
        dummy.set(id, isMaster);

        // The binary search can stop on any of several equal entries, so the loop walks back to
        // the first one. For IDs 9, 7, 7, 3 and a search for 7 landing on index 2, the result is
        // 1. A negative result means the ID is absent.
        int idx = Arrays.binarySearch(array, dummy, this);
        while (idx > 0 && compare(array[idx - 1], dummy) == 0) {
            idx--;
        }

        return idx;
    }

    /**
     * Set master status.
     *
     * @param isMaster <tt>true</tt> if this object should reflect the master
     *                 table's data
     */
    public void setMaster(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Sort the specified array of synchronization objects.
     *
     * @param array sync object to sort
     */
    public void sort(GenericSync[] array)
    {
        Arrays.sort(array, this);
    }
}
