package icecube.daq.db.sync;

/**
 * Base class of every synchronization object: one master row paired
 * with its local row.
 */
public abstract class GenericSync
    extends CompareUtil
{
    /**
     * Print a summary of a table's rows and of the rows which will be
     * ignored.
     *
     * @param isMaster <tt>true</tt> if the rows come from the master database
     * @param tblName table name
     * @param numRows number of rows
     * @param isGood <tt>isGood[i]</tt> is <tt>false</tt> for ignored rows
     */
    static void describeSyncList(boolean isMaster, String tblName,
                                 int numRows, boolean[] isGood)
    {
        StringBuffer bad = new StringBuffer();
        int numBad = 0;
        for (int i = 0; i < isGood.length; i++) {
            if (!isGood[i]) {
                bad.append(numBad++ == 0 ? " " : ",").append(i);
            }
        }

        System.err.println((isMaster ? "Master " : "Local ") + tblName +
                           ": " + numRows + " rows, " +
                           (numRows - numBad) + " good, " + numBad + " bad" +
                           bad);
    }

    /**
     * Find the sync object whose master ID matches <tt>masterId</tt>,
     * printing any problem.
     *
     * @param list sync objects
     * @param masterId master database ID
     * @param localId local database ID
     * @param typeName type of object (used in messages)
     * @param desc description of the row which refers to the object
     *
     * @return matching sync object, or <tt>null</tt> if none is found
     */
    static GenericSync findId(GenericSync[] list, int masterId, int localId,
                              String typeName, String desc)
    {
        return findId(list, masterId, localId, typeName, desc, true);
    }

    /**
     * Find the sync object whose master ID matches <tt>masterId</tt>.
     * An object whose local ID differs from <tt>localId</tt> is still
     * returned, so the caller can correct the local row.
     *
     * @param list sync objects
     * @param masterId master database ID
     * @param localId local database ID
     * @param typeName type of object (used in messages)
     * @param desc description of the row which refers to the object
     * @param printError <tt>true</tt> if problems should be printed
     *
     * @return matching sync object, or <tt>null</tt> if none is found
     */
    static GenericSync findId(GenericSync[] list, int masterId, int localId,
                              String typeName, String desc,
                              boolean printError)
    {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].getMasterId() == masterId) {
                if (printError && list[i].getLocalId() != localId) {
                    System.err.println("Master " + typeName + " ID#" +
                                       masterId + " is local ID#" +
                                       list[i].getLocalId() + ", not #" +
                                       localId + " for " + desc);
                }
                return list[i];
            }
        }

        if (printError) {
            System.err.println("Couldn't find master " + typeName + " ID#" +
                               masterId + " for " + desc);
        }
        return null;
    }

    /**
     * Find the sync object with the specified ID.
     *
     * @param list sync objects, in any order (searched quickly when sorted
     *             by <tt>cmp</tt>)
     * @param cmp comparator in the same master/local mode as <tt>isMaster</tt>
     * @param prev object found by the previous search (may be <tt>null</tt>)
     * @param id database ID
     * @param isMaster <tt>true</tt> if <tt>id</tt> is a master database ID
     *
     * @return matching sync object, or <tt>null</tt> if none is found
     */
    static GenericSync findSyncObject(GenericSync[] list, SyncComparator cmp,
                                      GenericSync prev, int id,
                                      boolean isMaster)
    {
        if (prev != null && prev.getId(isMaster) == id) {
            return prev;
        }

        GenericSync found = cmp.find(list, id);
        for (int i = 0; found == null && i < list.length; i++) {
            if (list[i].getId(isMaster) == id) {
                found = list[i];
            }
        }

        return found;
    }

    /**
     * Get the master or local database ID.
     *
     * @param isMaster <tt>true</tt> for the master database ID
     *
     * @return database ID
     */
    public int getId(boolean isMaster)
    {
        return isMaster ? getMasterId() : getLocalId();
    }

    /**
     * Get the local database ID.
     *
     * @return local ID
     */
    public abstract int getLocalId();

    /**
     * Get the master database ID.
     *
     * @return master ID
     */
    public abstract int getMasterId();
}
