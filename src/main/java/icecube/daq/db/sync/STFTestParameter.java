package icecube.daq.db.sync;

import icecube.daq.db.domprodtest.DBLinkObject;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Cover class used to manipulate entries in the STFTestParameter table.
 */
public final class STFTestParameter
    extends DBLinkObject
{
    /**
     * Table and column names are handed to DBLinkObject. The test ID is the link's from side and
     * the parameter ID its to side.
     */
    private static final String TABLE_NAME = "STFTestParameter";

    // SQL fields
    private static final String FROM_COLUMN_NAME = "stf_test_id";
    private static final String TO_COLUMN_NAME = "stf_param_id";

    /** An instance of this object used to create/list instances of this class */
    private static final STFTestParameter CREATOR = new STFTestParameter(0, 0);

    /**
     * Create an STFTestParameter object.
     *
     * @param stfTestId Stf Test object ID
     * @param stfParamId Stf Parameter object ID
     */
    private STFTestParameter(int stfTestId, int stfParamId)
    {
        // The test ID fills the from column and the parameter ID the to column. getTestId and
        // getParameterId read them back in that order.
        super(TABLE_NAME, FROM_COLUMN_NAME, stfTestId, TO_COLUMN_NAME,
              stfParamId);
    }

    /**
     * Copy an STFTestParameter object.
     *
     * @param stmt SQL statement used to query/modify the database
     * @param localFromId local Stf Test object ID
     * @param localToId local Stf Parameter object ID
     * @param testOnly if true, Statement updates are not done
     *
     * @return local object which has been inserted.
     *
     * @throws SQLException if a database access error occurs
     */
    public STFTestParameter copy(Statement stmt, int localFromId,
                                 int localToId, boolean testOnly)
        throws SQLException
    {
        // Both IDs must be valid in the database that stmt targets. STFTestParamSync.copy takes
        // them from the sync objects for that side.
        return (STFTestParameter)
            copyGeneric(stmt, localFromId, localToId, testOnly);
    }

    /**
     * Create an array of STFTestParameter obejcts.
     *
     * @param len array length
     *
     * @return array
     */
    public DBLinkObject[] createArray(int len)
    {
        // Returns the subclass array type, so arrays built through it can be cast to
        // STFTestParameter[].
        return new STFTestParameter[len];
    }

    /**
     * Create an STFTestParameter object.
     *
     * @param fromId Stf Test object ID
     * @param toId Stf Param object ID
     *
     * @return object
     */
    public DBLinkObject createObject(int fromId, int toId)
    {
        // Argument order matches the constructor, with the test ID first and the parameter ID
        // second.
        return new STFTestParameter(fromId, toId);
    }

    /**
     * Get this object's Stf Parameter object ID.
     *
     * @return Stf Parameter object ID
     */
    public int getParameterId()
    {
        return getLinkToId();
    }

    /**
     * Get this object's Stf Test object ID.
     *
     * @return Stf Test object ID
     */
    public int getTestId()
    {
        return getLinkFromId();
    }

    /**
     * Get an array containing a list of all STFTestParameter objects.
     *
     * @param stmt SQL statement used to query/modify the database
     *
     * @return array of objects
     *
     * @throws SQLException if a database access error occurs
     */
    public static STFTestParameter[] list(Statement stmt)
        throws SQLException
    {
        // The cast requires the returned array to have runtime type STFTestParameter[], which
        // createArray provides.
        return (STFTestParameter[]) listGeneric(stmt, CREATOR);
    }
}
