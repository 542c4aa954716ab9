package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare two DOMCal_ChargeMain objects.
 */
class DOMCal_ChargeMainSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_ChargeMainSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return 0 if the objects are equal,
     *         a negative number if o1 &gt; o2,
     *         a positive number if o1 &lt; o2
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after every object, and non-DOMCal_ChargeMain objects sort after every row.
        // Two of either kind compare equal.
        if (o1 == null) {
            if (o2 == null) return 0;
            return 1;
        } else if (o2 == null) {
            return -1;
        }

        if ((o1 instanceof DOMCal_ChargeMain) == false) {
            if (o2 instanceof DOMCal_ChargeMain) return 1;
            return 0;
        } else if ((o2 instanceof DOMCal_ChargeMain) == false) {
            return -1;
        }

        DOMCal_ChargeMain d1 = (DOMCal_ChargeMain) o1;
        DOMCal_ChargeMain d2 = (DOMCal_ChargeMain) o2;

        // Sorts descending by DOMCalibration ID, then by histogram number. The subtraction orders
        // correctly only while the two values differ by less than 2^31.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getDcHistoNum() - d1.getDcHistoNum();
        }

        return cmp;
    }

    /**
     * Are these objects equal?
     *
     * @param obj other object
     *
     * @return <tt>true</tt> if the objects are equal
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
