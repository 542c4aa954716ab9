package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Comparator used to sort database objects
 */
class DOMCal_FADCSyncCmp
    implements Comparator
{
    private boolean isMaster;

    /**
     * Create a class to sort DOMCal_FADC objects
     */
    DOMCal_FADCSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two objects
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return <tt>0</tt> if the objects are equal,
     *         <tt>&lt;0</tt> if <tt>o1</tt> is "before" <tt>o2</tt>,
     *         <tt>&gt;0</tt> if <tt>o1</tt> is "after"  <tt>o2</tt>
     */
    public int compare(Object o1, Object o2)
    {
        // test for null objects
        if (o1 == null) {
            // Nulls sort after everything else, and two nulls are equal.
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        // test for DOMCal_FADC objects
        if (!(o1 instanceof DOMCal_FADC)) {
            // Objects of other types sort after FADC records and are equal to each other.
            if (o2 instanceof DOMCal_FADC) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof DOMCal_FADC)) {
            return -1;
        }

        DOMCal_FADC d1 = (DOMCal_FADC) o1;
        DOMCal_FADC d2 = (DOMCal_FADC) o2;

        // get database ID
        int cmp = d2.getId() - d1.getId();

        // Orders by descending domcal ID. For IDs 3 and 9 the result is 9 - 3 = 6, so ID 9 comes
        // first. Zero means the same parent, which checkList treats as a duplicate.
        return cmp;
    }

    /**
     * Does this object equal another?
     *
     * @param obj another object
     *
     * @return <tt>true</tt> if this is the same object
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
