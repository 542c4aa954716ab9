package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * This class sorts DOMCal_ADC rows by DOMCalibration ID
 * then by channel, both in descending order.
 */
class DOMCal_ADCSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_ADCSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Nulls sort last, after objects that are not DOMCal_ADC; two such objects compare as equal.
     */
    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }

            return 1;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof DOMCal_ADC)) {
            if (o2 instanceof DOMCal_ADC) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof DOMCal_ADC)) {
            return -1;
        }

        DOMCal_ADC d1 = (DOMCal_ADC) o1;
        DOMCal_ADC d2 = (DOMCal_ADC) o2;

        // higher IDs sort first
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();

        // Example: IDs 7 and 5 give 5 - 7 = -2, so ID 7 sorts first. Equal IDs fall back to
        // channel, also in descending order.
        if (cmp == 0) {
            cmp = d2.getChannel() - d1.getChannel();
        }

        return cmp;
    }

    /**
     * Determine if this object equals another object.
     *
     * @param obj object to be tested
     *
     * @return <tt>true</tt> if the objects are equal
     */
    public boolean equals(Object obj)
    {
        // Only the same instance counts as equal.
        return obj == this;
    }
}
