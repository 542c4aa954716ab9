/*
 * Comparator that checkList uses both to sort DOMCal_Pulser rows and to find duplicates. Nulls
 * sort last, then objects of other types, and pulser rows by descending ID with ties broken by
 * descending model ID. compare returns 0 for two pulser rows only when both IDs are equal.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

class DOMCal_PulserSyncCmp
    implements Comparator
{
    private boolean isMaster;

    DOMCal_PulserSyncCmp(boolean isMaster)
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
        } else if (!(o1 instanceof DOMCal_Pulser)) {
            if (o2 instanceof DOMCal_Pulser) {
                return 1;
            } else {
                return 0;
            }
        } else if (!(o2 instanceof DOMCal_Pulser)) {
            return -1;
        }

        DOMCal_Pulser d1 = (DOMCal_Pulser) o1;
        DOMCal_Pulser d2 = (DOMCal_Pulser) o2;

        // For rows with IDs 4 and 9, 9 - 4 = 5, so the row with ID 9 comes first.
        int cmp = d2.getId() - d1.getId();
        if (cmp == 0) {
            cmp = d2.getDOMCal_ModelId() - d1.getDOMCal_ModelId();
        }

        return cmp;
    }

    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
