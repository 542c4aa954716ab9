package icecube.daq.db.app;

/**
 * XML parameter node.
 */
interface ParamContainer
    extends ParamEntry
{
    /**
     * Add the specified parameter node.
     *
     * @param entry contained node
     */
    void add(ParamEntry entry);

    /**
     * Get the specified parameter.
     *
     * @param i parameter index
     *
     * @return parameter (or <tt>null</tt>)
     */
    ParamEntry get(int i);

    /**
     * Is this container full?
     *
     * @return <tt>true</tt> if container cannot hold any more entries
     */
    boolean isFull();

    /**
     * Does this container match the specified operator?
     *
     * @param opStr operator string
     *
     * @return <tt>true</tt> if the operator matches this container
     */
    boolean matches(String opStr);

    /**
     * Return the number of entries in this object.
     *
     * @return number of entries
     */
    int size();
}
