package icecube.daq.db.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * XML parameter node.
 */
class ParamJoin
    implements ParamContainer
{
    /** Type of container */
    private String type;
    /** list of contained parameters */
    private ArrayList list;
    /** Is this a parenthesized container? */
    private boolean isParen;
    /** Set after this container is full */
    private boolean isClosed;

    /**
     * Create a container for other parameters.
     */
    ParamJoin()
    {
        // An untyped container takes its type from the first operator passed to matches().
        this(null);
    }

    /**
     * Create a typed container for other parameters.
     */
    ParamJoin(String type)
    {
        this.type = type;
        if (type != null) {
            // isParen stays set even after matches() replaces the "(" type with the first operator
            // inside the group.
            isParen = type.equals("(");
        }

        list = new ArrayList();
    }

    /**
     * Add another parameter to this container.
     *
     * @param entry parameter
     */
    public void add(ParamEntry entry)
    {
        // Null entries are ignored, so they never count toward size().
        if (entry != null) {
            list.add(entry);
        }
    }

    /**
     * Add the columns associated with this parameter to <tt>colList</tt>.
     *
     * @param colList list of columns used by all operations
     */
    public void addColInfo(ArrayList colList)
    {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ParamEntry entry = (ParamEntry) iter.next();
            entry.addColInfo(colList);
        }
    }

    /**
     * Add this parameter to the comparator's normalized vector.
     *
     * @param tblInfo database table info
     * @param coll normalized vector
     */
    public void addComparatorCompare(TblInfo tblInfo, Collection coll)
    {
        // Entries are appended back to back, with no joining operator and no parentheses.
        boolean firstEntry = true;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ParamEntry entry = (ParamEntry) iter.next();
            entry.addComparatorCompare(tblInfo, coll);
        }
    }

    /**
     * Add this parameter to the comparator's normalized overlap vector.
     *
     * @param tblInfo database table info
     * @param coll normalized vector
     */
    public void addOverlapCompare(TblInfo tblInfo, Collection coll)
    {
        // A parenthesized group wraps its tokens in "(" and ")". Between entries the container's
        // type is emitted, or "&&" if no type was set.
        if (isParen) {
            coll.add("(");
        }

        boolean firstEntry = true;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ParamEntry entry = (ParamEntry) iter.next();
            if (firstEntry) {
                firstEntry = false;
            } else if (type != null) {
                coll.add(type);
            } else {
                coll.add("&&");
            }

            entry.addOverlapCompare(tblInfo, coll);
        }

        if (isParen) {
            coll.add(")");
        }
    }

    /**
     * Add this parameter to the comparator's normalized update vector.
     *
     * @param tblInfo database table info
     * @param coll normalized vector
     */
    public void addUpdateCompare(TblInfo tblInfo, Collection coll)
    {
        // Same as the overlap vector, except that an untyped container joins entries with "||"
        // instead of "&&".
        if (isParen) {
            coll.add("(");
        }

        boolean firstEntry = true;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            if (firstEntry) {
                firstEntry = false;
            } else if (type != null) {
                coll.add(type);
            } else {
                coll.add("||");
            }

            ParamEntry entry = (ParamEntry) iter.next();
            entry.addUpdateCompare(tblInfo, coll);
        }

        if (isParen) {
            coll.add(")");
        }
    }

    /**
     * Get an iterator for this parameter's columns.
     *
     * @return column iterator
     */
    public Iterator columns()
    {
        return new ParamIterator(this);
    }

    /**
     * Get the specified parameter.
     *
     * @param index parameter index
     *
     * @return parameter (or <tt>null</tt>)
     */
    public ParamEntry get(int index)
    {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException from the list instead of
        // returning null.
        return (ParamEntry) list.get(index);
    }

    /**
     * Does this parameter contain the specified column?
     *
     * @param col column object
     *
     * @return <tt>true</tt> if this parameter contains the column
     */
    public boolean isColInfo(ColInfo col)
    {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ParamEntry entry = (ParamEntry) iter.next();
            if (entry.isColInfo(col)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Is this parameter a container for other parameters?
     *
     * @return <tt>true</tt> if this parameter is a container
     */
    public boolean isContainer()
    {
        return true;
    }

    /**
     * Is this parameter delimited by parentheses?
     *
     * @return <tt>true</tt> if this parameter is delimited by parentheses
     */
    public boolean isParen()
    {
        return isParen;
    }

    /**
     * Is this container full?
     *
     * @return <tt>true</tt> if container cannot hold any more entries
     */
    public boolean isFull()
    {
        return isClosed;
    }

    /**
     * Does this container match the specified operator?
     *
     * @param opStr operator string
     *
     * @return <tt>true</tt> if the operator matches this container
     */
    public boolean matches(String opStr)
    {
        // The first operator fixes the type; a "(" group adopts the first operator seen inside it.
        // A ")" closes a parenthesized group and marks it full. Any other operator matches only if
        // it equals the type, so mixing operators needs a new container.
        if (type == null) {
            type = opStr;
        } else if (type.equals("(")) {
            type = opStr;
        } else if (isParen && opStr.equals(")")) {
            isClosed = true;
            return true;
        }

        return opStr.equals(type);
    }

    /**
     * Return the number of entries in this object.
     *
     * @return number of entries
     */
    public int size()
    {
        return list.size();
    }

    /**
     * Get a printable version of this parameter.
     *
     * @return printable version
     */
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            if (buf.length() > 0) {
                // Entries are joined with the type and wrapped in parentheses for a parenthesized
                // group, for example "(a && b)".
                buf.append(' ').append(type).append(' ');
            } else if (isParen) {
                buf.append('(');
            }
            buf.append(iter.next());
        }
        if (isParen) {
            buf.append(')');
        }
        return buf.toString();
    }
}
