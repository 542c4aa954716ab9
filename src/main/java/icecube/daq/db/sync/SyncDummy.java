package icecube.daq.db.sync;

/**
 * Placeholder sync object used when searching for a database ID.
 */
class SyncDummy
    extends GenericSync
{
    private boolean isMaster;
    private int id;

    /**
     * Get local object ID.
     *
     * @return local ID
     */
    public int getLocalId()
    {
        // Each getter throws for the side the dummy was not set for, so a search in the wrong mode
        // fails at once instead of matching.
        if (isMaster) {
            throw new Error("Cannot fetch master ID from local object");
        }
        return id;
    }

    /**
     * get master object ID.
     *
     * @return master ID
     */
    public int getMasterId()
    {
        if (!isMaster) {
            throw new Error("Cannot fetch local ID from master object");
        }
        return id;
    }

    /**
     * Set the database ID.
     *
     * @param id database ID
     */
    void set(int id, boolean isMaster)
    {
        this.id = id;
        this.isMaster = isMaster;
    }

}
