package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.BenchMachineJig;

import java.util.Comparator;

/**
 * Compare the specifed objects.
 *
 */
class BMJSyncCmp
    implements Comparator
{
    /** true if object comes from the master database */
    private boolean isMaster;
    
    /**
     * Create a comparator object.
     *
     * @param isMaster - <tt>true</tt> if the objects are from the master database
     */
    BMJSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }
    
    /**
     * Compare the specified objects.
     *
     * @param obj1 - first object
     * @param obj2 - second object
     */
    public int compare(Object obj1, Object obj2)
    {
        // Nulls sort after every non-null object, and two nulls are equal.
        if (obj1 == null) {
            if (obj2 != null) {
                return 1;   
            } else {
                return 0;
            }
        } else if (obj2 == null) {
            return -1;
        }
        
        // Objects that are not BenchMachineJig sort after those that are, and compare equal to
        // each other.
        if (!(obj1 instanceof BenchMachineJig)) {
            if (obj2 instanceof BenchMachineJig) {
                return 1;
            } else {
                return 0;
            }
        }

        if (!(obj2 instanceof BenchMachineJig)) {
            return -1;
        }
        
        BenchMachineJig bmj1 = (BenchMachineJig) obj1;
        BenchMachineJig bmj2 = (BenchMachineJig) obj2;

	// compare product types first
	int cmp = bmj2.getProductTypeId() - bmj1.getProductTypeId();
	// IDs are subtracted second minus first, so higher IDs sort first. Product types 3 and 7 give
	// 7 - 3 = 4, which puts 7 ahead. Names then sort ascending, ignoring case.
	if (cmp == 0) {
	    // compare labs next
	    cmp = bmj2.getLabId() - bmj1.getLabId();
	    if (cmp == 0) {
		// compare names last
		cmp = CompareUtil.compareStringsCaseless(bmj1.getName(),
							 bmj2.getName());
	    }
	}

	// Zero means the same product type, lab and name ignoring case, which checkList treats as an
	// overlap.
	return cmp;
    }

    /**
     * Is the specified object this comparator?
     *
     * @param obj - object to compare
     *
     * @return <tt>true</tt> if the object is this comparator
     */
    public boolean equals(Object obj)
    {
        // Only the same instance is equal. The inherited hashCode stays consistent with this.
        return ((obj == this));
    }
}
