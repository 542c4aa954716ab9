package icecube.daq.db.meta;

/**
 * Comparison helpers.
 */
final class ComparableUtil
{
    private ComparableUtil()
    {
    }

    /**
     * Compare two boolean values (<tt>false</tt> sorts first).
     *
     * @return -1, 0 or 1
     */
    static int compareBoolean(boolean b0, boolean b1)
    {
        if (b0 == b1) {
            return 0;
        }

        return (b0 ? 1 : -1);
    }
}
