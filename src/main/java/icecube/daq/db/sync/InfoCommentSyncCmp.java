package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Compare InfoComment objects.
 */
class InfoCommentSyncCmp
    implements Comparator
{
    /**
     * Sorts comments by descending ID, then by comment text ignoring case.
     */
    private boolean isMaster;

    /**
     * Create an InfoComment comparator.
     *
     * @param isMaster <tt>true</tt> if comparing master objects
     */
    InfoCommentSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return 0 if the two objects match,
     *         less than zero if first object goes before second,
     *         greater than zero if first object goes after second.
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else.
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        } else if (o2 == null) {
            return -1;
        }

        // Other types sort after InfoComment objects; two of them compare equal.
        if (!(o1 instanceof InfoComment)) {
            return o2 instanceof InfoComment ? 1 : 0;
        } else if (!(o2 instanceof InfoComment)) {
            return -1;
        }

        InfoComment d1 = (InfoComment)o1;
        InfoComment d2 = (InfoComment)o2;

        // Descending by ID: IDs 3 and 7 give 7 - 3 = 4, so 3 sorts after 7.
        int cmp = d2.getId() - d1.getId();
        if (cmp == 0) {
            // Same ID and same text ignoring case gives 0, which checkList treats as a duplicate.
            cmp = CompareUtil.compareStringsCaseless(d1.getComment(), d2.getComment());
        }

        return cmp;
    }

    /**
     * Does this object equal <tt>obj</tt>?
     *
     * @param obj object to compare
     */
    public boolean equals(Object obj)
    {
        // Two comparators are equal only if they are the same instance.
        return obj == this;
    }
}
