package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Product;

import java.util.Comparator;

/**
 * Orders products by descending type ID, then by the type's serial rule. It returns 0 when two
 * products count as duplicates within one database, using the IDs of the side chosen by isMaster.
 */
class ProdSyncCmp
    implements Comparator
{
    private boolean isMaster;
    private SyncComparator idCmp;
    private ProdTypeSync[] prodTypeList;
    private ProdTypeSync curProdTypeSync;

    /**
     * Create Product comparator.
     *
     * @param isMaster true if these are listed in the master database
     * @param idCmp ProductType ID comparator
     * @param prodTypeList list of current product types
     */
    ProdSyncCmp(boolean isMaster, SyncComparator idCmp,
                ProdTypeSync[] prodTypeList)
    {
        this.isMaster = isMaster;
        this.idCmp = idCmp;
        this.prodTypeList = prodTypeList;
    }

    /**
     * Compare two (possibly null) Product objects.
     *
     * @param o1 first DOMTest.Product object
     * @param o2 second DOMTest.Product object
     *
     * @return a negative value if 'o1' precedes 'o2'
     *          0 if 'o1' equals 'o2'
     *          a positive value if 'o1' follows 'o2'
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort after everything else, and non-Product objects sort after Products.
        if (o1 == null) {
            if (o2 != null) {
                return 1;
            } else {
                return 0;
            }
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof Product)) {
            if (o2 instanceof Product) {
                return 1;
            } else  {
                return 0;
            }
        } else if (!(o2 instanceof Product)) {
            return -1;
        }

        final Product first = (Product) o1;
        final Product second = (Product) o2;

        // The cached type is reused while the first product's type ID matches it on this side;
        // otherwise it is looked up again.
        if (curProdTypeSync == null ||
            first.getTypeId() !=
            (isMaster ? curProdTypeSync.getMasterId() :
             curProdTypeSync.getLocalId()))
        {
            curProdTypeSync =
                (ProdTypeSync) idCmp.find(prodTypeList, first.getTypeId());
            if (curProdTypeSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " prodType ID#" + first.getTypeId() +
                                   " for " + ProdSync.getDescription(first, null));
                // Products of different types still order by descending type ID. Within one type,
                // the serial rule can't be applied without the type, so a nonzero value is
                // returned and no duplicate is reported.
                final int typeCmp = second.getTypeId() - first.getTypeId();
                return (typeCmp != 0 ? typeCmp : -1);
            }
        }

        // Second minus first gives descending type order. Any nonzero result means the types
        // differ and ends the comparison.
        int cmp = second.getTypeId() - first.getTypeId();

        boolean checkHard = false;
        // Tag-only types and types using both serials compare tags first.
        if (cmp == 0 && (curProdTypeSync.isTagSerialOnly() ||
                         !curProdTypeSync.isHardwareSerialOnly()))
        {
            cmp = CompareUtil.compareStringsCaseless(first.getTagSerial(),
                                                     second.getTagSerial());
            checkHard = (cmp != 0);
        }

        // Hardware serials decide for hardware-only types. For types using both serials, hardware
        // is checked only when the tags differ: equal hardware makes the products equal, otherwise
        // the tag order stands. For example, tags "A1" and "B2" with hardware "x9" and "X9"
        // compare as 0.
        if (cmp == 0 && curProdTypeSync.isHardwareSerialOnly() ||
            (checkHard && !curProdTypeSync.isTagSerialOnly()))
        {
            String firstHardSer = first.getHardwareSerial();
            String secondHardSer = second.getHardwareSerial();
            int tmp =
                CompareUtil.compareStringsCaseless(firstHardSer, secondHardSer);
            if (tmp == 0 || !checkHard) {
                cmp = tmp;
            }
        }

        return cmp;
    }

    /**
     * Two comparators are considered equal only if they are the same object.
     *
     * @param obj other object
     *
     * @return 'true' if 'obj' is this object
     */
    public boolean equals(Object obj)
    {
        return (obj == this);
    }

    /**
     * Set next product type synchronization object.
     *
     * @param prodTypeSync product type object
     */
    public void setProdTypeSync(ProdTypeSync prodTypeSync)
    {
        // Lets callers supply the type so compare need not look it up.
        this.curProdTypeSync = prodTypeSync;
    }
}
