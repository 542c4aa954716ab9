package icecube.daq.db.domprodtest;

/**
 * Column value which stands for the SQL <tt>now()</tt> function.
 */
public final class NowFunction
{
    /**
     * Get the SQL text for this value.
     *
     * @return <tt>now()</tt>
     */
    public String toString()
    {
        return "now()";
    }
}
