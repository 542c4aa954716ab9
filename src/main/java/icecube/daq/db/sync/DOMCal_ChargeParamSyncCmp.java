package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare DOMCal_ChargeParam to one another.
 */
class DOMCal_ChargeParamSyncCmp
    implements Comparator
{
    private boolean isMaster;

    /**
     * Create a comparator which uses master/local values as appropriate.
     *
     * @param isMaster <tt>true</tt> if IDs should be for the master database
     */
    DOMCal_ChargeParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare the two objects for order.  Returns a negative integer,
     * zero, or a positive integer as the first object is less than, equal
     * to, or greater than the second object.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return a negative integer, zero, or a positive integer if
     *         <tt>o1</tt> is less, equal, or greater than <tt>o2</tt>
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after all objects, and two nulls compare as equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        } else if (o2 == null) {
            return -1;
        }

        // Objects of other types sort after DOMCal_ChargeParam and compare as equal to each other.
        if (!(o1 instanceof DOMCal_ChargeParam)) {
            if (o2 instanceof DOMCal_ChargeParam) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof DOMCal_ChargeParam)) {
            return -1;
        }

        DOMCal_ChargeParam d1 = (DOMCal_ChargeParam) o1;
        DOMCal_ChargeParam d2 = (DOMCal_ChargeParam) o2;

        // The order is descending: the second key minus the first, by calibration ID, then
        // histogram number, then parameter ID. A result of 0 is what checkList treats as a
        // duplicate.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getDcHistoNum() - d1.getDcHistoNum();
            if (cmp == 0) {
                cmp = d2.getDOMCal_ParamId() - d1.getDOMCal_ParamId();
            }
        }

        return cmp;
    }

    /**
     * Is <tt>obj</tt> equal to this object?
     *
     * @param obj object being compared
     *
     * @return <tt>true</tt> if the two are equal
     */
    public boolean equals(Object obj)
    {
        // Equality is by identity only, so two comparators with the same flag are not equal.
        return obj == this;
    }
}
