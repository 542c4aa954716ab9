package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * The sole purpose of this comparator is to determine whether there are
 * any duplicate objects (i.e. whether any two objects compare equal).
 */
class ProdNameSyncCmp
    implements Comparator
{
    /** Does this list contain master values? */
    private boolean isMaster;

    ProdNameSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Nulls sort after non-nulls and non-ProductName objects after ProductName. Rows are then
     * ordered by ID descending, then by name ignoring case.
     */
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

        if (!(o1 instanceof ProductName)) {
            if (o2 instanceof ProductName) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof ProductName)) {
            return -1;
        }

        ProductName d1 = (ProductName) o1;
        ProductName d2 = (ProductName) o2;

        // Higher IDs sort first. For example, compare(#7, #3) gives 3 - 7 = -4, so #7 comes first.
        int cmp = d2.getId() - d1.getId();
        if (cmp == 0) {
            cmp = CompareUtil.compareStringsCaseless(d1.getName(),
                                                     d2.getName());
        }

        return cmp;
    }

    /**
     * Does this comparator match another comparator?
     *
     * @param obj object to be compared
     *
     * @return <tt>true</tt> if <tt>obj</tt> is this comparator
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
