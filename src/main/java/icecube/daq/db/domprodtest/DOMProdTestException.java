package icecube.daq.db.domprodtest;

/**
 * Problem found while using the domprodtest database.
 */
public class DOMProdTestException
    extends Exception
{
    /**
     * Create an exception.
     *
     * @param msg description of the problem
     */
    public DOMProdTestException(String msg)
    {
        super(msg);
    }
}
