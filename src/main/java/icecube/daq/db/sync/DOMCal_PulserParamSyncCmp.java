/*
 * Orders DOMCal_PulserParam objects for sorting. Nulls go last, then objects of any other type.
 * Real entries are ranked by descending calibration ID, and ties are broken by descending
 * parameter ID.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

class DOMCal_PulserParamSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_PulserParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            } else {
                return 0;
            }
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof DOMCal_PulserParam)) {
            if (o2 instanceof DOMCal_PulserParam) {
                return 1;
            } else {
                return 0;
            }
        } else if (!(o2 instanceof DOMCal_PulserParam)) {
            return -1;
        }

        DOMCal_PulserParam d1 = (DOMCal_PulserParam) o1;
        DOMCal_PulserParam d2 = (DOMCal_PulserParam) o2;

        // Subtracting d1 from d2 gives a descending order: calibration IDs 3 and 7 yield 7 - 3 =
        // 4, so the entry with ID 7 sorts first.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getDOMCal_ParamId() - d1.getDOMCal_ParamId();
        }

        return cmp;
    }

    /**
     * A comparator is equal only to this same instance.
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
