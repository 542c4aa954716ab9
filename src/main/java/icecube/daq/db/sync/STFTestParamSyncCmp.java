package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Comparator which is used to manage Stf Test/Stf Parameter synchronization
 * objects.
 */
class STFTestParamSyncCmp
    implements Comparator

{
    private boolean isMaster;

    /**
     * Create comparator for Stf Test/Stf Parameter synchronization objects.
     */
    STFTestParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two Stf Test/Stf Parameter synchronization objects.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @result negative if first object should precede second object, positive
     *         if first object should follow second, and 0 if order does not
     *         matter
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after every object, and two nulls compare equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        // Objects of other types sort after STFTestParameter entries and compare equal to each
        // other.
        if (!(o1 instanceof STFTestParameter)) {
            if (!(o2 instanceof STFTestParameter)) {
                return 0;
            }
            return 1;
        } else if (!(o2 instanceof STFTestParameter)) {
            return -1;
        }

        STFTestParameter d1 = (STFTestParameter) o1;
        STFTestParameter d2 = (STFTestParameter) o2;

        // sort in descending order
        int cmp = d2.getTestId() - d1.getTestId();
        // Ties on test ID are broken by parameter ID, also in descending order. The result is 0
        // only when both IDs match, which checkList treats as a duplicate. For example, test 7
        // against test 4 gives 4 - 7 = -3, so test 7 comes first.
        if (cmp == 0) {
            cmp = d2.getParameterId() - d1.getParameterId();
        }

        return cmp;
    }

    /**
     * Does <tt>obj</tt> reference this object?
     *
     * @param obj object to check
     *
     * @result <tt>true</tt> if <tt>obj</tt> references this object
     */
    public boolean equals(Object obj)
    {
        // A comparator is equal only to itself, so two comparators built for different sides are
        // never equal.
        return obj == this;
    }
}
