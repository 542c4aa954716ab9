package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Comparator
 */
class DOMCal_ATWDFreqParamSyncCmp
    implements Comparator
{
    /** <tt>true</tt> if the first object is a master object */
    private boolean isMaster;

    /**
     * Create a comparator.
     *
     * @param isMaster - <tt>true</tt> if the first object is a master object
     */
    DOMCal_ATWDFreqParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Comparison method.
     *
     * @param o1 - first object
     * @param o2 - second object
     *
     * @return postive number if <tt>o1 > o2</tt>, 0 if <tt>o1 == o2</tt>,
     * and negative number if <tt>o1 < o2</tt>.
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after all other objects, and two nulls compare equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        } else if (o2 == null) {
            return -1;
        }

        // Objects of other types sort after DOMCal_ATWDFreqParam objects and compare equal to each
        // other.
        if (!(o1 instanceof DOMCal_ATWDFreqParam)) {
            if (o2 instanceof DOMCal_ATWDFreqParam) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof DOMCal_ATWDFreqParam)) {
            return -1;
        }

        DOMCal_ATWDFreqParam d1 = (DOMCal_ATWDFreqParam )o1;
        DOMCal_ATWDFreqParam d2 = (DOMCal_ATWDFreqParam )o2;

        // The order is descending by DOMCalibration ID, then chip, then DOMCal_Param ID, and value
        // is ignored. For example, IDs 5 and 7 give 7 - 5 = 2, which places 5 after 7.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getChip() - d1.getChip();
            if (cmp == 0) {
                cmp = d2.getDOMCal_ParamId() - d1.getDOMCal_ParamId();
            }
        }

        return cmp;
    }

    /**
     * Are these comparators equivalent?
     *
     * @param obj - other Comparator
     *
     * @return <tt>true</tt> if the other Comparator is the same object as this one
     */
    public boolean equals(Object obj)
    {
        // Only the same comparator instance is equal to this one.
        return obj == this;
    }
}
