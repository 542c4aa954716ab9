package icecube.daq.db.domprodtest;

/**
 * A database row identified by a single integer ID.
 */
public interface DBObject
{
    /**
     * Get the row's ID.
     *
     * @return ID
     */
    int getId();
}
