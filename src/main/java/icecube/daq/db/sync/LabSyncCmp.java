package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Laboratory;

import java.util.Comparator;

/**
 * Comparator for Laboratory objects
 */
class LabSyncCmp
    implements Comparator
{
    /** origin of list */
    private boolean isMaster;

    /*
     * Constructor.
     * @param isMaster origin of list
     */
    LabSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects.
     * @return 0 if the objects match,
     *   &lt;0 if o1 belongs before o2,
     *   &gt;0 if o1 belongs after o2
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and non-Laboratory objects sort after Laboratory
        // objects. Two of either kind compare equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }

            return 0;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof Laboratory)) {
            if (o2 instanceof Laboratory) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof Laboratory)) {
            return -1;
        }

        final Laboratory d1 = (Laboratory) o1;
        final Laboratory d2 = (Laboratory) o2;

        // Names compare ignoring case. Ties break on abbreviation in descending order, so 'B'
        // sorts before 'A'. Subtracting two chars cannot overflow an int.
        int cmp = CompareUtil.compareStringsCaseless(d1.getName(),
                                                     d2.getName());
        if (cmp == 0) {
            cmp = (d2.getAbbreviation() - d1.getAbbreviation());
        }

        return cmp;
    }

    /**
     * Comparator equality method
     * @return <tt>true</tt> if specified object matches this one
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
