/*
 * Orders InfoBmj objects by info ID and then by bench/machine/jig ID, both descending. Nulls sort
 * after everything else, and objects that are not InfoBmj sort after InfoBmj objects.
 */
package icecube.daq.db.sync;

import java.util.Comparator;

class InfoBmjSyncCmp
    implements Comparator
{
    private boolean isMaster;

    InfoBmjSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(final Object o1, final Object o2)
    {
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof InfoBmj)) {
            if (o2 instanceof InfoBmj) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof InfoBmj)) {
            return -1;
        }

        final InfoBmj d1 = (InfoBmj )o1;
        final InfoBmj d2 = (InfoBmj )o2;

        // Subtracting d1 from d2 reverses the natural order: with info IDs 3 and 5, 5 - 3 = 2, so
        // the object with ID 3 sorts after the one with ID 5.
        int cmp = d2.getInfoId() - d1.getInfoId();
        if (cmp == 0) {
            cmp = d2.getBenchMachineJigId() - d1.getBenchMachineJigId();
        }

        return cmp;
    }

    public boolean equals(final Object obj)
    {
        // Two comparators count as equal only when they are the same instance.
        return (obj == this);
    }
}
