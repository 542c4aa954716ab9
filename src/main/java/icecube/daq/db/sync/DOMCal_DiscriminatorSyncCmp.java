package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Defines method used to compare DOMCal_Discriminator objects for synchronization.
 */
class DOMCal_DiscriminatorSyncCmp
    implements Comparator
{
    private boolean isMaster;

    /**
     * Create DOMCal_DiscriminatorSyncCmp.
     *
     * @param isMaster <tt>true</tt> if this compares master data objects
     */
    DOMCal_DiscriminatorSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return negative if (o1 &lt; o2), positive if (o1 &gt; o2), or 0 if equal
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and other types sort after discriminators. Two
        // non-discriminators compare equal.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof DOMCal_Discriminator)) {
            if (o2 instanceof DOMCal_Discriminator) {
                return 1;
            } else {
                return 0;
            }
        } else if (!(o2 instanceof DOMCal_Discriminator)) {
            return -1;
        }

        DOMCal_Discriminator d1 = (DOMCal_Discriminator) o1;
        DOMCal_Discriminator d2 = (DOMCal_Discriminator) o2;

        // Higher IDs sort first, compared by calibration, then discriminator type, then model. For
        // example, calibration 5 against 3 gives 3 - 5 = -2, so the row with 5 comes first.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getDOMCal_DiscrimTypeId() - d1.getDOMCal_DiscrimTypeId();
            if (cmp == 0) {
                cmp = d2.getDOMCal_ModelId() - d1.getDOMCal_ModelId();
            }
        }

        return cmp;
    }

    /**
     * Does this object equal the other object?
     *
     * @param obj object being compared
     *
     * @return <tt>true</tt> if the objects are the same
     */
    public boolean equals(Object obj)
    {
        // Only the same instance counts as equal.
        return obj == this;
    }
}
