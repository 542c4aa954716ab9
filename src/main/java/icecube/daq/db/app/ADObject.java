package icecube.daq.db.app;

/**
 * Interface for <tt>AssemData</tt> and <tt>ADSearch</tt>.
 */
interface ADObject
{
    /**
     * Both full assembly data and bare search keys expose this ID for lookups.
     */
    public int getAssemId();
}
