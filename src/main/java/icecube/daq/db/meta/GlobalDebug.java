package icecube.daq.db.meta;

/**
 * Debugging information accessible throughout the package.
 */
class GlobalDebug
{
    /** Print debugging messages? */
    static final boolean DEBUG = false;
}
