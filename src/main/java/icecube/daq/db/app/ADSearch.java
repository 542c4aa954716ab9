package icecube.daq.db.app;

/**
 * Search key which holds only an assembly ID.
 */
class ADSearch
    implements ADObject
{
    private int id;

    public int getAssemId()
    {
        return id;
    }

    /**
     * Package-private, so only this package can change the key's ID.
     */
    void setAssemId(int id)
    {
        this.id = id;
    }
}
