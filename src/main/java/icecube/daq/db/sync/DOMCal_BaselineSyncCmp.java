/*
 * Orders DOMCal_Baseline rows by descending calibration ID, then descending voltage, with nulls
 * and other object types placed last; the baseline sync treats a zero result as a duplicate row.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare two DOMCal_Baseline rows
 */
class DOMCal_BaselineSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_BaselineSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(Object o1, Object o2)
    {
        // A null sorts after any non-null value.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof DOMCal_Baseline)) {
            if (o2 instanceof DOMCal_Baseline) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof DOMCal_Baseline)) {
            return -1;
        }

        DOMCal_Baseline d1 = (DOMCal_Baseline)o1;
        DOMCal_Baseline d2 = (DOMCal_Baseline)o2;

        // The reversed subtraction gives descending order: IDs 5 and 7 yield 7-5=2, so ID 5 sorts
        // after 7.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getVoltage() - d1.getVoltage();
        }

        return cmp;
    }

    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
