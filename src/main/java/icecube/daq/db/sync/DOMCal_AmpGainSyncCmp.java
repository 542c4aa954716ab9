package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Used to verify that local and master DOMCal_AmpGain tables are consistent
 */
class DOMCal_AmpGainSyncCmp
    implements Comparator
{
    /** <tt>true</tt> if this is used only for master objects */
    private boolean isMaster;

    /**
     * Construct a comparator for DOMCal_AmpGain objects.
     *
     * @param isMaster <tt>true</tt> if this is used only for master objects.
     */
    DOMCal_AmpGainSyncCmp(boolean isMaster)
    {
        // The flag is stored but compare() does not read it, so master and local comparators order
        // rows the same way.
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return negative value if <tt>o1</tt> is "smaller" and
     *         positive value if <tt>o2</tt> is "smaller"
     */
    public int compare(Object o1, Object o2)
    {
        // handle null values
        //
        if (o1 == null) {
            // Nulls sort after every non-null object, and two nulls are equal.
            if (o2 != null) {
                return 1;
            }
            return 0;
        }
        if (o2 == null) {
            return -1;
        }

        // handle non-data objects
        //
        if (!(o1 instanceof DOMCal_AmpGain)) {
            // Objects of other types sort after data rows and count as equal to each other.
            if (o2 instanceof DOMCal_AmpGain) {
                return 1;
            }
            return 0;
        }
        if (!(o2 instanceof DOMCal_AmpGain)) {
            return -1;
        }

        DOMCal_AmpGain d1 = (DOMCal_AmpGain) o1;
        DOMCal_AmpGain d2 = (DOMCal_AmpGain) o2;

        int cmp;

        // compare DOMCalibration IDs first, then channels
        //
        cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp != 0) {
            return cmp;
        }
        // A result of 0 means same DOMCalibration ID and channel, which checkList treats as a
        // duplicate row.
        cmp = d2.getChannel() - d1.getChannel();

        return cmp;
    }

    /**
     * Is this object the same as another object?
     *
     * @return <tt>true</tt> if this is the same object
     */
    public boolean equals(Object obj)
    {
        // Comparators are equal only when they are the same instance.
        return obj == this;
    }
}
