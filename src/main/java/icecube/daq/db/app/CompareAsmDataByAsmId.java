package icecube.daq.db.app;

import java.util.Comparator;

/**
 * Order assembly data objects by ascending assembly ID.
 */
class CompareAsmDataByAsmId
    implements Comparator
{
    /**
     * Compare the assembly IDs of two <tt>ADObject</tt>s.
     *
     * @param o1 first object
     * @param o2 second object
     *
     * @return less than, equal to or greater than zero
     */
    public int compare(Object o1, Object o2)
    {
        return Integer.compare(((ADObject) o1).getAssemId(),
                               ((ADObject) o2).getAssemId());
    }
}
