package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.AssemblyProduct;

import java.util.Comparator;

/**
 * Comparator for AssemblyProduct objects.
 * Rows are ordered by descending product ID; rows sharing a product ID
 * are never reported as equal.
 */
class AssemProdSyncCmp
    implements Comparator
{
    /** is this list for the master database? */
    private boolean isMaster;
    /** comparator for ID values */
    private SyncComparator idCmp;

    /** list of product rows */
    private ProdSync[] prodList;
    /** most recently referenced prodSync row */
    private ProdSync curProdSync;

    /**
     * Create AssemblyProduct comparator.
     *
     * @param isMaster if <tt>true</tt>, this list is from the master DB
     * @param intCmp row comparator
     * @param prodList list of product rows
     */
    AssemProdSyncCmp(boolean isMaster, SyncComparator intCmp,
                     ProdSync[] prodList)
    {
        this.isMaster = isMaster;
        this.idCmp = intCmp;

        this.prodList = prodList;
    }

    /**
     * Compare two objects.
     *
     * @param o1 first AssemblyProduct
     * @param o2 second AssemblyProduct
     *
     * @return negative if <tt>o1</tt> sorts before <tt>o2</tt>,
     *         positive if <tt>o1</tt> sorts after <tt>o2</tt>,
     *         0 only when neither is an AssemblyProduct
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls, then non-AssemblyProduct objects, sort after AssemblyProduct objects.
        if (o1 == null) {
            return (o2 == null ? 0 : 1);
        } else if (o2 == null) {
            return -1;
        } else if (!(o1 instanceof AssemblyProduct)) {
            return (o2 instanceof AssemblyProduct) ? 1 : 0;
        } else if (!(o2 instanceof AssemblyProduct)) {
            return -1;
        }

        AssemblyProduct d1 = (AssemblyProduct)o1;
        AssemblyProduct d2 = (AssemblyProduct)o2;

        // The ProdSync for d1's product is cached. It is looked up again only when d1's product ID
        // differs from the cached row's ID on this database's side, so prodList must be sorted for
        // idCmp.
        if (curProdSync == null ||
            d1.getProductId() != ((isMaster ? curProdSync.getMasterId() :
                                   curProdSync.getLocalId())))
        {
            curProdSync = (ProdSync)idCmp.find(prodList, d1.getProductId());
            if (curProdSync == null) {
                System.err.println("Couldn't find " +
                                   (isMaster ? "master" : "local") +
                                   " prod ID#" + d1.getProductId() + " for " +
                                   AssemProdSync.getDescription(d1));
                // A product with no sync row makes d1 sort first.
                return -1;
            }
        }

        // Subtracting d1 from d2 gives descending product order: d1=5 and d2=9 yield 4, placing d1
        // after d2.
        int cmp = d2.getProductId() - d1.getProductId();
        // Equal product IDs under a "Gel" product compare as 1, never 0.
        if (cmp == 0 && curProdSync.getType().isKeyName("Gel")) {
            cmp = 1;
        }
        if (cmp == 0) {
            cmp = d2.getAssemblyId() - d1.getAssemblyId();
            if (cmp == 0) {
                cmp = -1;
            }
        }

        return cmp;
    }

    /**
     * Only identical comparator objects are equal.
     *
     * @param obj object being compared
     *
     * @return <tt>true</tt> if <tt>obj</tt> is this comparator
     */
    public boolean equals(Object obj)
    {
        return obj == this;
    }
}
