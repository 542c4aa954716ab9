package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;

/**
 * Search key which holds only a database ID.
 */
class DummyObject
    implements DBObject
{
    private int id;

    /**
     * Get the ID being searched for.
     *
     * @return ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * Set the ID to search for.
     *
     * @param id ID
     */
    void setId(int id)
    {
        this.id = id;
    }
}
