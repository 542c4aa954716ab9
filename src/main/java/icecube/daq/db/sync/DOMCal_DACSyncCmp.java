/*
 * Orders DOMCal_DAC rows by DOMCalibration ID, then by channel, both descending. The sync code
 * sorts its lists with this and treats a zero result as a duplicate row for the same calibration
 * and channel. Nulls and other types sort last.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

class DOMCal_DACSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_DACSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof DOMCal_DAC)) {
            if (o2 instanceof DOMCal_DAC) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof DOMCal_DAC)) {
            return -1;
        }

        final DOMCal_DAC d1 = (DOMCal_DAC) o1;
        final DOMCal_DAC d2 = (DOMCal_DAC) o2;

        // sort by DOMCalibration
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();

        // Example: with equal IDs, channels 2 and 3 give 3-2=1, so channel 3 comes first.
        if (cmp == 0) {
            // sort by channel
            cmp = d2.getChannel() - d1.getChannel();
        }

        return cmp;
    }

    /**
     * Two comparators are equal only if they are the same instance.
     */
    public boolean equals(Object obj)
    {
        return (obj == this);
    }
}
