package icecube.daq.db.sync;

import icecube.daq.db.stftest.STFParameter;

import java.util.Comparator;

/**
 * Compare two <tt>STFParameter</tt> objects by their data fields
 * (name, direction, type, default, minimum and maximum values),
 * ignoring the primary key.
 */
class STFParamSyncCmp
    implements Comparator
{
    private boolean isMaster;

    /**
     * Create a STF parameter comparator.
     *
     * @param isMaster <tt>true</tt> for a comparator on objects on the
     *                 master database
     */
    STFParamSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Compare STF parameters.
     *
     * @param o1 first STF parameter to compare
     * @param o2 second STF parameter to compare
     *
     * @return a negative value if <tt>o1</tt> sorts before <tt>o2</tt>,
     *         0 if <tt>o1</tt> equals <tt>o2</tt>,
     *         a positive value if <tt>o1</tt> sorts after <tt>o2</tt>
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after all non-null values, and two nulls are equal.
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }
            return 1;
        } else if (o2 == null) {
            return -1;
        }

        // Objects that are not STFParameters sort after STFParameters and are equal to each other.
        if (!(o1 instanceof STFParameter)) {
            if (o2 instanceof STFParameter) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof STFParameter)) {
            return -1;
        }

        STFParameter d1 = (STFParameter )o1;
        STFParameter d2 = (STFParameter )o2;

        // Names are compared without case, matching the caseless checks in STFParamSync.
        int cmp = CompareUtil.compareStringsCaseless(d1.getName(), d2.getName());
        if (cmp == 0) {
            // Output parameters sort before input ones.
            cmp = (d2.isOutput() == d1.isOutput() ? 0 :
                   d1.isOutput() ? -1 : 1);
            if (cmp == 0) {
                // Type IDs sort in descending order. Example: type 3 against type 5 gives 2, so
                // the type-3 row sorts after the type-5 row.
                cmp = d2.getTypeId() - d1.getTypeId();
                if (cmp == 0) {
                    cmp =
                        CompareUtil.compareStringsCaseless(d1.getDefaultValue(),
                                                           d2.getDefaultValue());
                    if (cmp == 0) {
                        cmp =
                            CompareUtil.compareStringsCaseless(d1.getMinValue(),
                                                               d2.getMinValue());
                        if (cmp == 0) {
                            cmp =
                                CompareUtil.compareStringsCaseless(d1.getMaxValue(),
                                                                   d2.getMaxValue());
                        }
                    }
                }
            }
        }

        return cmp;
    }

    /**
     * Is this object equal to <tt>obj</tt>?
     *
     * @param obj object to be compared
     *
     * @return <tt>true</tt> if <tt>obj</tt> represents the same object
     */
    public boolean equals(Object obj)
    {
        // A comparator is equal only to itself.
        return obj == this;
    }
}
