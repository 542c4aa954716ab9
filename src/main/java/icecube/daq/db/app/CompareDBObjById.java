package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;

import java.util.Comparator;

/**
 * Order database objects by ascending ID.
 */
class CompareDBObjById
    implements Comparator
{
    /**
     * Compare the IDs of two <tt>DBObject</tt>s.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return less than, equal to or greater than zero
     */
    public int compare(Object o1, Object o2)
    {
        return Integer.compare(((DBObject) o1).getId(),
                               ((DBObject) o2).getId());
    }
}
