package icecube.daq.db.app;

/**
 * Local coincidence mode parser.
 */
class LCMode
{
    /**
     * The array index is the mode number (no_neighbor = 0 ... no_top_neighbor = 3), so reordering
     * entries changes the numbers.
     */
    private static final String[] MODE_STRING = {
        "no_neighbor",
        "both_neighbors",
        "no_bottom_neighbor",
        "no_top_neighbor",
    };

    /**
     * Get the number corresponding to <tt>val</tt>.
     *
     * @param val local coincidence mode string
     *
     * @return local coincidence mode number
     */
    static int get(String val)
    {
        // Matching ignores case. An unknown string or null gives -1.
        for (int i = 0; i < MODE_STRING.length; i++) {
            if (MODE_STRING[i].equalsIgnoreCase(val)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get the string corresponding to <tt>val</tt>.
     *
     * @param val local coincidence mode number
     *
     * @return local coincidence mode string
     */
    static String get(int val)
    {
        // Numbers outside 0..3 give null.
        if (val < 0 || val >= MODE_STRING.length) {
            return null;
        }

        return MODE_STRING[val];
    }
}
