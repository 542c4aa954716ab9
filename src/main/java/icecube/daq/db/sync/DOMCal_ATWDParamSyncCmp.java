/*
 * Orders DOMCal_ATWDParam rows by DOMCalibration ID, then channel, bin and DOMCal_Param ID, so
 * sorted lists put rows with equal keys next to each other and a compare of 0 marks a duplicate.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

class DOMCal_ATWDParamSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_ATWDParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(Object o1, Object o2)
    {
        // Nulls, then objects of any other type, sort after real rows.
        if (o1 == null) {
            return (o2 == null ? 0 : 1);
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof DOMCal_ATWDParam)) {
            return (o2 instanceof DOMCal_ATWDParam ? 1 : 0);
        } else if (!(o2 instanceof DOMCal_ATWDParam)) {
            return -1;
        }

        DOMCal_ATWDParam d1 = (DOMCal_ATWDParam) o1;
        DOMCal_ATWDParam d2 = (DOMCal_ATWDParam) o2;

        // Subtracting d1 from d2 sorts each key in descending order: with IDs 5 and 7, comparing 5
        // to 7 gives 2, so 7 comes first.
        int cmp = d2.getDOMCalibrationId() - d1.getDOMCalibrationId();
        if (cmp == 0) {
            cmp = d2.getChannel() - d1.getChannel();
            if (cmp == 0) {
                cmp = d2.getBin() - d1.getBin();
                if (cmp == 0) {
                    cmp = d2.getDOMCal_ParamId() - d1.getDOMCal_ParamId();
                }
            }
        }

        return cmp;
    }

    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
