package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * DOMCal_ATWD comparison class.
 */
class DOMCal_ATWDSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_ATWDSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two DOMCal_ATWD objects.
     *
     * @param o1 object one
     * @param o2 object two
     *
     * @return 0 if the objects are identical,
     *         a negative value if <tt>o1</tt> comes first,
     *         and a positive value if <tt>o2</tt> comes first
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, then objects that are not DOMCal_ATWD; two such
        // objects compare equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            } else {
                return 0;
            }
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof DOMCal_ATWD)) {
            if (o2 instanceof DOMCal_ATWD) {
                return 1;
            } else {
                return 0;
            }
        } else if (!(o2 instanceof DOMCal_ATWD)) {
            return -1;
        }

        DOMCal_ATWD d1 = (DOMCal_ATWD)o1;
        DOMCal_ATWD d2 = (DOMCal_ATWD)o2;

        // Keys are subtracted as d2 minus d1, so the order is descending by calibration ID, then
        // channel, bin and model ID. Zero means all four match, which checkList treats as a
        // duplicate.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getChannel() - d1.getChannel();
            if (cmp == 0) {
                cmp = d2.getBin() - d1.getBin();
                if (cmp == 0) {
                    cmp = d2.getDOMCal_ModelId() - d1.getDOMCal_ModelId();
                }
            }
        }

        return cmp;
    }

    /**
     * Are these two objects equal?
     *
     * @param obj object to be compared
     *
     * @return <tt>true</tt> if both represent the same object
     */
    public boolean equals(Object obj)
    {
        // Equal only to itself.
        return obj == this;
    }
}
