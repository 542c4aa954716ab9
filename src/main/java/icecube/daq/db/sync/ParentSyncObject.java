package icecube.daq.db.sync;

/**
 * An interface for classes whose ID numbers affect the parent object.
 */
public interface ParentSyncObject
{
    /**
     * Get the ID number from the master or local object.
     *
     * @param isMaster <tt>true</tt> if the ID number belongs to the master database
     *
     * @return ID number
     */
    public int getId(boolean isMaster);

    /**
     * Is this a new object?
     *
     * @return <tt>true</tt> if object was added by this program
     */
    public boolean isNew();
}
