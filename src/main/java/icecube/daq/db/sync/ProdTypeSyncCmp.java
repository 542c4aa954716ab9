/*
 * Orders ProductType objects by name and then by keyname, using CompareUtil's caseless string
 * comparison; checkList uses this ordering both to sort and to detect duplicates.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.ProductType;

import java.util.Comparator;

class ProdTypeSyncCmp
    implements Comparator
{
    private boolean isMaster;

    ProdTypeSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    /**
     * Nulls sort after everything else, and non-ProductType objects sort after ProductType ones;
     * two nulls, or two non-ProductType objects, compare as 0. Otherwise the name decides, with
     * the keyname breaking ties.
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

        if (!(o1 instanceof ProductType)) {
            if (o2 instanceof ProductType) {
                return 1;
            }
            return 0;
        } else if (!(o2 instanceof ProductType)) {
            return -1;
        }

        final ProductType d1 = (ProductType )o1;
        final ProductType d2 = (ProductType )o2;

        int cmp = CompareUtil.compareStringsCaseless(d1.getName(),
                                                     d2.getName());
        if (cmp == 0) {
            cmp = CompareUtil.compareStringsCaseless(d1.getKeyName(),
                                                     d2.getKeyName());
        }

        return cmp;
    }

    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
