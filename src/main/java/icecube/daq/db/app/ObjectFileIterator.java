package icecube.daq.db.app;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

/** 
 * Object reader.
 */
class ObjectFileIterator
    implements Iterator
{
    /** object stream */
    private ObjectInputStream objIn;
    /** next object fetched from the stream */
    private Object nextObj;

    /**
     * Create an object iterator.
     *
     * @param objFile object file
     */
    ObjectFileIterator(File objFile)
        throws IOException
    {
        objIn = new ObjectInputStream(new FileInputStream(objFile));
    }

    /**
     * Close the object file.
     *
     * @throws IOException if there is a problem
     */
    public void close()
        throws IOException
    {
        // After end of file the stream is already closed and cleared, so this does nothing.
        if (objIn != null) {
            objIn.close();
        }
    }

    /**
     * Get the next object from the file.
     *
     * @return next object
     */
    private Object getNext()
    {
        // This is a one-object lookahead: hasNext reads ahead and caches, and next hands over the
        // cached object.
        if (nextObj == null && objIn != null) {
            try {
                nextObj = objIn.readObject();
            } catch (EOFException ee) {
                try {
                    objIn.close();
                } catch (IOException ioe) {
                    // ignore close errors
                }
                // Clearing the stream after EOF makes later calls return null without reading
                // again.
                objIn = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                nextObj = null;
                try {
                    objIn.close();
                } catch (IOException ioe) {
                    // ignore close errors
                }
                objIn = null;
            }
        }

        return nextObj;
    }

    /**
     * Are there more objects in the file?
     *
     * @return <tt>true</tt> if there are more objects to be read
     */
    public boolean hasNext()
    {
        return (getNext() != null);
    }

    /**
     * Return the next object.
     */
    public Object next()
    {
        Object obj = getNext();

        // Clearing the cache forces the next call to read a fresh object.
        nextObj = null;

        return obj;
    }

    /**
     * Remove the current object.
     */
    public void remove()
    {
        throw new Error("Unimplemented");
    }
}
