package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * XML parameter node.
 */
interface ParamEntry
{
    /**
     * Add the columns associated with this parameter to <tt>colList</tt>.
     *
     * @param colList list of columns used by all operations
     */
    void addColInfo(ArrayList colList);

    /**
     * Add this parameter to the comparator's normalized vector.
     *
     * @param tblInfo database table info
     * @param list normalized vector
     */
    void addComparatorCompare(TblInfo tblInfo, Collection list);

    /**
     * Add this parameter to the comparator's normalized overlap vector.
     *
     * @param tblInfo database table info
     * @param list normalized vector
     */
    void addOverlapCompare(TblInfo tblInfo, Collection list);

    /**
     * Add this parameter to the comparator's normalized update vector.
     *
     * @param tblInfo database table info
     * @param list normalized vector
     */
    void addUpdateCompare(TblInfo tblInfo, Collection list);

    /**
     * Get an iterator for this parameter's columns.
     *
     * @return column iterator
     */
    Iterator columns();

    /**
     * Does this parameter contain the specified column?
     *
     * @param col column object
     *
     * @return <tt>true</tt> if this parameter contains the column
     */
    boolean isColInfo(ColInfo col);

    /**
     * Is this parameter a container for other parameters?
     *
     * @return <tt>true</tt> if this parameter is a container
     */
    boolean isContainer();
}
