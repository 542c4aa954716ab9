package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare lab machine sync ojects.
 */
class LabMachSyncCmp
    implements Comparator
{
    /** master list comparison. */
    private boolean isMaster;

    /**
     * Create a lab machine sync object comparator.
     *
     * @param isMaster if <tt>true</tt>, compare against master data
     */
    LabMachSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects in the list.
     *
     * @param o1 a lab machine sync object
     * @param o2 a lab machine sync object
     *
     * @return sort order {-1, 0, 1}
     */
    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            } else {
                return 0;
            }
        }

        if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof LabMachine)) {
            if (o2 instanceof LabMachine) {
                return 1;
            }

            return 0;
        }

        if (!(o2 instanceof LabMachine)) {
            return -1;
        }

        LabMachine machine1 = (LabMachine) o1;
        LabMachine machine2 = (LabMachine) o2;

        int cmp =
            CompareUtil.compareStringsCaseless(machine1.getMachine(),
                                               machine2.getMachine());
        return cmp;
    }

    /**
     * Is this lab machine sync object the same as another?
     *
     * @param obj other object
     *
     * @return <tt>true</tt> if the other object is this object
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
