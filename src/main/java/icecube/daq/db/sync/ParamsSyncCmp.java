package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * The sole purpose of this comparator is to determine whether there are
 * any duplicate objects (i.e. whether any two objects compare equal).
 */
class ParamsSyncCmp
    implements Comparator
{
    /** Does this list contain master values? */
    private boolean isMaster;

    ParamsSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Nulls sort after non-nulls and non-Parameters after Parameters. Rows are then ordered by
     * section, short value and value, ignoring case.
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

        if (!(o1 instanceof Parameters)) {
            if (o2 instanceof Parameters) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof Parameters)) {
            return -1;
        }

        Parameters d1 = (Parameters) o1;
        Parameters d2 = (Parameters) o2;

        int cmp = CompareUtil.compareStringsCaseless(d1.getSection(),
                                                     d2.getSection());
        if (cmp == 0) {
            cmp = CompareUtil.compareStringsCaseless(d1.getValueShort(),
                                                     d2.getValueShort());
            if (cmp == 0) {
                cmp = CompareUtil.compareStringsCaseless(d1.getValue(),
                                                         d2.getValue());
            }
        }

        // Zero only when all three strings match ignoring case, which checkList treats as a
        // duplicate.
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
        // Only the same instance counts as equal.
        return obj == this;
    }
}
