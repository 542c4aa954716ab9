/*
 * Holds the generator's view of one database table: its name, a ColInfo for each column in
 * metadata order, and the column chosen as primary key. The constructor first finds the primary
 * key name from the indexes, then wraps each column and marks the one whose name matches, which
 * also decides whether the table counts as a DB object.
 */
package icecube.daq.db.app;

import icecube.daq.db.meta.Index;
import icecube.daq.db.meta.Table;
import icecube.daq.db.meta.TableColumn;

import java.util.ArrayList;
import java.util.Iterator;

class TblInfo
{
    private String name;
    private ColInfo[] cols;
    private boolean isDBObject;
    private ColInfo primaryCol;

    TblInfo(Table tbl, ParamReader rdr)
    {
        name = tbl.getName();

        ArrayList list = new ArrayList();
        String primaryName = null;

        // Only single-column primary indexes count; when several qualify the last one seen wins,
        // and a composite key leaves primaryName null so no column is marked.
        Iterator idxIter = tbl.indexes();
        while (idxIter.hasNext()) {
            Index idx = (Index) idxIter.next();
            if (!idx.isPrimary()) {
                continue;
            }

            final String[] idxCols = idx.getColumnNames();
            if (idxCols.length != 1) {
                continue;
            }

            primaryName = idxCols[0];
        }

        Iterator iter = tbl.columns();
        while (iter.hasNext()) {
            final ColInfo colInfo = new ColInfo(tbl.getName(),
                                                (TableColumn) iter.next(), rdr);
            list.add(colInfo);

            if (colInfo.getColumnName().equals(primaryName)) {
                primaryCol = colInfo;
                primaryCol.setPrimaryColumn();
                // A table is a DB object exactly when its primary column is an id column; with no
                // primary column the flag stays false.
                isDBObject = primaryCol.isId();
            }
        }

        cols = new ColInfo[list.size()];
        list.toArray(cols);
    }

    Iterator columns()
    {
        return new ColInfoIterator();
    }

    ColInfo getColumn(int colNum)
    {
        // An out-of-range index prints a message and a stack trace and returns null instead of
        // throwing, so callers must check the result.
        if (colNum < 0 || colNum >= cols.length) {
            System.err.println("Bogus column#" + colNum);
            Thread.dumpStack();
            return null;
        }

        return cols[colNum];
    }

    String getName() { return name; }
    int getNumberOfColumns() { return cols.length; }
    ColInfo getPrimaryColumn() { return primaryCol; }
    boolean hasPrimaryId() { return primaryCol != null && primaryCol.isId(); }
    boolean isDBObject() { return isDBObject; }
    boolean isPrimaryColumn(ColInfo col) { return primaryCol == col; }

    class ColInfoIterator
        implements Iterator
    {
        private int nextCol = 0;

        public boolean hasNext()
        {
            return nextCol < cols.length;
        }

        public Object next()
        {
            // Past the end, next returns null rather than throwing NoSuchElementException.
            if (nextCol < cols.length) {
                return cols[nextCol++];
            }

            return null;
        }

        public void remove()
        {
            throw new Error("Unimplemented");
        }
    }
}
