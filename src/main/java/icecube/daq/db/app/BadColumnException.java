package icecube.daq.db.app;

/**
 * Thrown when an invalid column is encountered.
 */
class BadColumnException
    extends RuntimeException
{

    /**
     * Create an exception with no message.
     */
    BadColumnException() {
        // Unchecked, so column errors can propagate without throws clauses.
        super();
    }

    /**
     * Create an exception with a message.
     *
     * @param msg exception message
     */
    BadColumnException(String msg) {
        super(msg);
    }

    /**
     * Create an exception with a message and cause.
     *
     * @param msg exception message
     * @param thr exception which caused this error
     */
    BadColumnException(String msg, Throwable thr) {
        super(msg, thr);
    }

    /**
     * Create an exception from a previous exception.
     *
     * @param thr exception which caused this error
     */
    BadColumnException(Throwable thr) {
        // The message becomes the cause's toString(), as in RuntimeException.
        super(thr);
    }
}
