/*
 * Orders technicians for TechSync's duplicate check. Nulls, and then non-technician objects, sort
 * after technicians. Technicians sort by lab ID, highest first, then by name ignoring case. A
 * result of zero means the same lab and name, which checkList marks as a duplicate.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Technician;

import java.util.Comparator;

/**
 * Compare two technician database objects for synchronization,
 * by laboratory ID and then by name (ignoring case).
 */
class TechSyncCmp
    implements Comparator
{
    private boolean isMaster;

    TechSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        }

        if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof Technician)) {
            if (o2 instanceof Technician) {
                return 1;
            }
            return 0;
        }

        if (!(o2 instanceof Technician)) {
            return -1;
        }

        Technician d1 = (Technician) o1;
        Technician d2 = (Technician) o2;

        // Reversed subtraction gives descending lab order: lab 3 against lab 5 gives 2, so the lab
        // 5 technician comes first.
        int cmp = d2.getLabId() - d1.getLabId();
        if (cmp == 0) {
            cmp = CompareUtil.compareStringsCaseless(d1.getName(), d2.getName());
        }

        return cmp;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two comparators are equal only if they are the same instance.
        return obj == this;
    }
}
