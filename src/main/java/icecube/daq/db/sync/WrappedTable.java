package icecube.daq.db.sync;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class WrappedTable
    implements Syncer
{
    /**
     * This must be declared above the static block, because static initializers run in text order
     * and the constructors there put entries into this map.
     */
    private static final HashMap MAP = new HashMap();

    private String tblName;
    private String idCol;
    private String nameCol;

    // each instance registers itself in MAP
    static {
        // These instances are kept only through MAP, and get returns null for any name not
        // registered here.
        new WrappedTable("DOMCal_DiscrimType", "dc_discrim_id", "name");
        new WrappedTable("DOMCal_Model", "dc_model_id", "name");
        new WrappedTable("DOMCal_Param", "dc_param_id", "name");
        new WrappedTable("DT_Input_Type", "dt_input_type_id", "name");
        new WrappedTable("DT_Parameter", "dt_parameter_id", "name");
        new WrappedTable("STFDependency", "stf_dep_id", "name");
        new WrappedTable("STFParameterType", "stf_paramtype_id", "name");
        new WrappedTable("STFTestType", "stf_testtype_id", "name");
    }

    WrappedTable(String tblName, String idCol, String nameCol)
    {
        this.tblName = tblName;
        this.idCol = idCol;
        this.nameCol = nameCol;

        // Registering the same table name again replaces the earlier entry.
        MAP.put(tblName, this);
    }

    public static WrappedTable get(String name)
    {
        return (WrappedTable)MAP.get(name);
    }

    /**
     * Is another table needed in order to synchronize this table?
     *
     * @param tblName name of required table
     *
     * @return <tt>true</tt> if <tt>tblName</tt> is required
     */
    public boolean needTable(String tblName)
    {
        // lookup tables do not require other tables to sync
        return false;
    }

    /**
     * Synchronize database table.
     *
     * @param mStmt master database SQL statement
     * @param lStmt local database SQL statement
     * @param verbose if <tt>true</tt> print verbose messages
     * @param testOnly if <tt>true</tt> don't actually change the databases
     * @param masterOnly if <tt>true</tt> only copy local objects to master
     *
     * @return list of synchronized objects
     *
     * @throws SQLException if there is a problem running queries or
     *                        updating tables
     */
    public Object sync(Statement mStmt, Statement lStmt,
                       TableManager tblMgr, boolean verbose,
                       boolean extraVerbose, boolean testOnly,
                       boolean masterOnly, boolean fullSync)
        throws SQLException
    {
        // Table and column names come from the registration, and LookupSync does the actual work.
        return LookupSync.sync(mStmt, lStmt, tblName, idCol, nameCol, verbose,
                               testOnly, masterOnly, fullSync);
    }
}
