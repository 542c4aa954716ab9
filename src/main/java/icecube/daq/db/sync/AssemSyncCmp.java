/*
 * Orders Assembly rows by product ID, highest first, then by datetime, so AssemSync.checkList can
 * sort a table and treat a compare result of zero as two rows sharing product and datetime. Nulls,
 * then non-Assembly objects, sort after Assembly rows.
 */
package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.Assembly;

import java.util.Comparator;

class AssemSyncCmp
implements Comparator
{
    private boolean isMaster;

    AssemSyncCmp(boolean isMaster)
    {
        this.isMaster = isMaster;
    }

    public int compare(Object o1, Object o2)
    {
        if (o1 == null) {
            if (o2 == null) {
                return 0;
            }

            return 1;
        } else if (o2 == null) {
            return -1;
        }

        if (!(o1 instanceof Assembly)) {
            if (o2 instanceof Assembly) {
                return 1;
            }

            return 0;
        } else if (!(o2 instanceof Assembly)) {
            return -1;
        }

        Assembly d1 = (Assembly )o1;
        Assembly d2 = (Assembly )o2;

        int cmp;

        // Subtracting d1 from d2 reverses the order: products 7 and 3 give 3 - 7 = -4, so product
        // 7 sorts first.
        cmp = d2.getProductId() - d1.getProductId();

        if (cmp == 0) {
            cmp = CompareUtil.compareObjects(d1.getDateTime(),
                                             d2.getDateTime());
        }

        return cmp;
    }

    public boolean equals(Object obj)
    {
        return (obj == this);
    }
}
