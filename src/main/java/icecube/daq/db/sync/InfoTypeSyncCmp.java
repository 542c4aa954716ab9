package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare production information type sync ojects.
 */
class InfoTypeSyncCmp
    implements Comparator
{
    /** master list comparison. */
    private boolean isMaster;

    /**
     * Create a production information type sync object comparator.
     *
     * @param isMaster if <tt>true</tt>, compare against master data
     */
    InfoTypeSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects in the list.
     *
     * @param o1 a production information type sync object
     * @param o2 a production information type sync object
     *
     * @return sort order {-1, 0, 1}
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and two nulls are equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        }

        if (o2 == null) {
            return -1;
        }

        // Objects that are not InfoType sort after InfoType objects and tie with each other.
        if (!(o1 instanceof InfoType)) {
            if (o2 instanceof InfoType) {
                return 1;
            }

            return 0;
        }

        if (!(o2 instanceof InfoType)) {
            return -1;
        }

        InfoType type1 = (InfoType) o1;
        InfoType type2 = (InfoType) o2;

        // Ordering uses only the key name, ignoring case. checkList() treats a zero result as a
        // duplicate key.
        int cmp =
            CompareUtil.compareStringsCaseless(type1.getKeyName(),
                                               type2.getKeyName());
        return cmp;
    }

    /**
     * Is this production information type sync object the same as another?
     *
     * @param obj other object
     *
     * @return <tt>true</tt> if the other object is this object
     */
    public boolean equals(Object obj)
    {
        // Equality is identity, so two comparators never count as equal.
        return obj == this;
    }
}
