package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * DOMCal_ATWDFreq comparator.
 */
class DOMCal_ATWDFreqSyncCmp
    implements Comparator
{
    /** use master ID numbers? */
    private boolean isMaster;
    /** construct comparator for lists of DOMCal_ATWDFreq objects */ 
    DOMCal_ATWDFreqSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare DOMCal_ATWDFreq objects.
     *
     * Sort order is:
     * <ol>
     * <li> DOMCal ID </li>
     * <li> ATWD chip </li>
     * <li> DOMCal_Model ID </li>
     * </ol>
     *
     * @param o1 object 1
     * @param o2 object 2
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort last, objects of other types before them (equal to each other), and real rows
        // first.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }
            return 1;
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof DOMCal_ATWDFreq)) {
            if (o2 instanceof DOMCal_ATWDFreq) {
                return 1;
            }
            return 0;
        }

        if (!(o2 instanceof DOMCal_ATWDFreq)) {
            return -1;
        }

        DOMCal_ATWDFreq d1 = (DOMCal_ATWDFreq) o1;
        DOMCal_ATWDFreq d2 = (DOMCal_ATWDFreq) o2;

        // The operands are reversed, so the order is descending: IDs 7 and 3 give 3 - 7 = -4, so 7
        // sorts first. The difference must fit in an int for the sign to hold.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getChip() - d1.getChip();
            if (cmp == 0) {
                cmp = d2.getDOMCal_ModelId() - d1.getDOMCal_ModelId();
            }
        }

        return cmp;
    }

    /**
     * Is this comparator the same as another comparator?
     *
     * @param obj other object
     *
     * @return <tt>true</tt> if both objects are identical
     */
    public boolean equals(Object obj)
    {
        // Identity only; two comparators built with the same flag are not equal.
        return obj == this;
    }
}
