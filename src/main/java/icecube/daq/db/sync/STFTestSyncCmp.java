package icecube.daq.db.sync;

import icecube.daq.db.stftest.STFTest;

import java.util.Comparator;

/**
 * This class is used to compare STFTest objects by type ID and version.
 */
class STFTestSyncCmp
    implements Comparator
{
    private boolean isMaster;

    /**
     * Base object.
     *
     * @param isMaster <tt>true</tt> if this object should reflect the master
     *                 table's data
     */
    STFTestSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two STFTest objects.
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
        // Nulls sort after everything and objects that are not STFTest sort after STFTests, so a
        // mixed array still sorts.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }

            return 1;
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof STFTest)) {
            if (o2 instanceof STFTest) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof STFTest)) {
            return -1;
        }

        STFTest d1 = (STFTest) o1;
        STFTest d2 = (STFTest) o2;

        // Type IDs sort in descending order; ties are broken by version ignoring case, so "V1" and
        // "v1" of the same type compare equal.
        int cmp = d2.getTypeId() - d1.getTypeId();
        if (cmp == 0) {
            cmp = CompareUtil.compareStringsCaseless(d1.getVersion(),
                                                     d2.getVersion());
        }

        return cmp;
    }

    /**
     * Note that <b>only identical objects are equal.</b>
     *
     * @param obj object to compare with this object
     *
     * @return <tt>true</tt> if the object is identical to this object
     */
    public boolean equals(Object obj)
    {
        // Only identity counts, so two comparators with the same flag are not equal.
        return (obj == this);
    }
}
