package icecube.daq.db.sync;

import java.util.Comparator;

/**
 * Class for comparing and sorting DOMCalibration objects
 */
class DOMCalSyncCmp
    implements Comparator
{
    /** True if this object is in the master database */
    private boolean isMaster;

    /**
     * Create the DOMCalibration comparison/sorting object
     *
     * @param isMaster <tt>true</tt> if this object is in the master db
     */
    DOMCalSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare two DOMCalibration objects.
     *
     * @param o1 first DOMCalibration object
     * @param o2 second DOMCalibration object
     *
     * @return a negative value if the first object sorts before the second,
     *         a positive value if it sorts after,
     *         0 if the objects are equal
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and two nulls compare equal.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            }
            return 0;
        } else if (o2 == null) {
            return -1;
        }

        // Objects that are not DOMCalibration rows sort after rows and compare equal to each
        // other.
        if (!(o1 instanceof DOMCalibration)) {
            if (o2 instanceof DOMCalibration) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof DOMCalibration)) {
            return -1;
        }

        DOMCalibration d1 = (DOMCalibration) o1;
        DOMCalibration d2 = (DOMCalibration) o2;

        int cmp;

        // Product IDs sort in descending order, so product 7 comes before product 3. Ties fall to
        // date, then time, then temperature within tolerance 9, then descending major, minor and
        // patch versions.
        cmp = d2.getProductId() - d1.getProductId();
        if (cmp == 0) {
            cmp = CompareUtil.compareObjects(d1.getDate(), d2.getDate());
            if (cmp == 0) {
                cmp = CompareUtil.compareObjects(d1.getTime(), d2.getTime());
                if (cmp == 0) {
                    cmp = CompareUtil.compareDoubles(d1.getTemperature(),
                                                     d2.getTemperature(), 9);
                    if (cmp == 0) {
                        cmp = d2.getMajorVersion() - d1.getMajorVersion();
                        if (cmp == 0) {
                            cmp =
                                d2.getMinorVersion() - d1.getMinorVersion();
                            if (cmp == 0) {
                                cmp =
                                    d2.getPatchVersion() - d1.getPatchVersion();
                            }
                        }
                    }
                }
            }
        }

        return cmp;
    }
    
    /**
     * Does the specified object equal this comparison object?
     *
     * @return <tt>true</tt> only if it is this same object
     */
    public boolean equals(Object obj)
    {
        // Only the same comparator instance is equal, whatever its isMaster setting.
        return obj == this;
    }
}
