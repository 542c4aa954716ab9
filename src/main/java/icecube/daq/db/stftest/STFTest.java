/*
 * Models one STF test and moves it between memory and the STFTest, STFTestType, STFTestDependency,
 * STFParameter and STFTestParameter tables through a caller-supplied JDBC Statement. The query
 * constructor and list() read rows, save() writes the test, its type, its dependency links and its
 * parameter links, and delete() removes them under table locks. The test ID and type ID are cached
 * in fields, start at -1 and are filled in lazily by getId and getTypeId, so later SQL relies on
 * them being set first. Each query method closes its ResultSet before rethrowing any error it
 * caught.
 */
package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represent an STF test.
 *
 */
public class STFTest
{
    /**
     * Database IDs; -1 means the row has not been looked up or created yet, and several methods
     * test for a negative value to decide whether to query.
     */
    private int stfTestId = -1;
    private int stfTestTypeId = -1;
    private String name;
    private String version;
    private String description;

    /**
     * Dependency names (Strings) and STFParameter objects; save() rewrites the link tables from
     * exactly these lists.
     */
    private ArrayList depList = new ArrayList();
    private ArrayList paramList = new ArrayList();

    /**
     * Create an empty instance.
     */
    public STFTest()
        throws DOMProdTestException, IOException
    {
    }

    /**
     * Builds a test from a database row; the name is left null, so objects from list() and copy()
     * carry no name.
     */
    private STFTest(int id, int type, String version, String descr)
    {
        stfTestId = id;
        stfTestTypeId = type;

        this.version = version;
        description = descr;
    }

    /**
     * Create an instance populated with the specified test's data in the
     * database.
     *
     * @param stmt JDBC statement
     * @param name test name
     * @param version test version
     *
     * @throws DOMProdTestException if there is a problem
     * @throws IOException if there is a problem
     * @throws SQLException if there is a problem
     */
    public STFTest(Statement stmt, String name, String version)
        throws DOMProdTestException, IOException, SQLException
    {
        // Both name and version are part of the lookup key, so neither may be missing.
        if (name == null) {
            throw new DOMProdTestException("Test name cannot be null");
        } else if (version == null) {
            throw new DOMProdTestException("Test version cannot be null");
        }

        this.name = name;
        this.version = version;

        // Joins STFTest to STFTestType so the lookup is by type name plus version rather than by
        // ID.
        final String qStr =
            "select t.stf_test_id,t.stf_testtype_id,t.description" +
            " from STFTest t,STFTestType tt where tt.name=" +
            DOMProdTestUtil.quoteString(name) +
            " and tt.stf_testtype_id=t.stf_testtype_id" +
            " and t.version=" +
            DOMProdTestUtil.quoteString(version);

        ResultSet rs = stmt.executeQuery(qStr);

        SQLException resultEx = null;

        // Exactly one row must match: none means the test is unknown and a second row makes the
        // key ambiguous, and both cases raise an SQLException.
        try {
            if (!rs.next()) {
                throw new SQLException("Test " + name + " version " +
                                       version + " not found");
            }

            stfTestId = rs.getInt(1);
            stfTestTypeId = rs.getInt(2);
            description = rs.getString(3);

            if (rs.next()) {
                throw new SQLException("Found multiple matches for test " +
                                       name + " version " + version);
            }
        } catch (SQLException se) {
            // The error is held so the ResultSet can still be closed before it is rethrown.
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // Runs only after stfTestId has been read, because the parameter query filters on it.
        loadParameters(stmt);
    }

    /**
     * Add a parameter.
     *
     * @param param parameter
     */
    public void add(STFParameter param)
    {
        paramList.add(param);
    }

    /**
     * Add a dependency.
     *
     * @param depName dependency name
     */
    public void add(String depName)
    {
        depList.add(depName);
    }

    /**
     * Create a new entry with this test's version and description
     * and the specified type ID.
     *
     * @param stmt JDBC statement
     * @param testId type ID for the new test
     * @param testOnly <tt>true</tt> to print SQL command but not update the
     *                 database
     *
     * @return the new STFTest
     *
     * @throws SQLException if a database error occurs
     */
    public STFTest copy(Statement stmt, int testId, boolean testOnly)
        throws SQLException
    {
        // The new row takes its ID range from this test's ID, so a test that was never saved or
        // loaded cannot be copied.
        if (stfTestId < 0) {
            throw new SQLException("Test ID has not been set.");
        }

        final String[] cols = new String[] {
            "stf_testtype_id", "version", "description",
        };

        Object[] vals = new Object[] {
            new Integer(testId), version, description,
        };

        int newId;
        // This test's ID and Integer.MAX_VALUE are passed as the range bounds for the new ID;
        // testOnly is handed on to the utility.
        newId = DOMProdTestUtil.addId(stmt, "STFTest", "stf_test_id",
                                      cols, vals, stfTestId, Integer.MAX_VALUE,
                                      true, testOnly);

        // The copy gets the new ID and the given type ID but no name, parameters or dependencies.
        return new STFTest(newId, testId, version, description);
    }

    /**
     * Create an empty dummy instance
     */
    public static STFTest createDummy()
    {
        // A placeholder with both IDs at -1; setDummy can fill in the type and version afterwards.
        return new STFTest(-1, -1, null, null);
    }

    /**
     * Adds an STFTestType row for this name, with its ID drawn from the laboratory's ID range;
     * used only when getTypeId finds no existing type.
     */
    private final static int createTypeId(Statement stmt, Laboratory lab,
                                          String name)
        throws SQLException
    {
        String[] cols = new String[] { "name" };
        Object[] vals = new Object[] { name };

        return DOMProdTestUtil.addId(stmt, "STFTestType", "stf_testtype_id",
                                     cols, vals, lab.getMinimumId(),
                                     lab.getMaximumId());
    }

    /**
     * Delete this object's data
     */
    public void delete(Statement stmt)
        throws SQLException
    {
        // Write locks are taken on all five tables so no other session changes them between the
        // reads and deletes below.
        final String lStr =
            "lock tables STFTest write,STFTestType write,STFTestDependency" +
            " write,STFParameter write,STFTestParameter write";

        stmt.executeUpdate(lStr);

        try {
            final String fStr =
                "delete from STFTestDependency where stf_test_id=" +
                stfTestId;

            // Dependency links go first; the STFDependency rows they point to are left in place.
            stmt.executeUpdate(fStr);

            // Must run while this test's STFTestParameter rows still exist, because it uses them
            // to find parameters used by no other test.
            deleteTestParams(stmt);

            final String pStr =
                "delete from STFTestParameter where stf_test_id=" +
                stfTestId;

            stmt.executeUpdate(pStr);

            // Must run before the STFTest row is removed, since it counts STFTest rows of this
            // type and a count of 1 means this test is the only user.
            deleteTestType(stmt);

            final String dStr =
                "delete from STFTest where stf_test_id=" + stfTestId;

            int rows = stmt.executeUpdate(dStr);
            // Any count other than one row aborts, but the finally block still unlocks the tables.
            if (rows != 1) {
                throw new SQLException("Expected to delete 1 row, not " + rows);
            }
        } finally {
            final String uStr = "unlock tables";

            stmt.executeUpdate(uStr);
        }
    }

    /**
     * Finds parameters linked to this test and to no other test, then deletes them from
     * STFParameter. Rows come sorted by parameter ID, so all links for one parameter are adjacent
     * and can be judged as a group.
     */
    private void deleteTestParams(Statement stmt)
        throws SQLException
    {
        final String qStr =
            "select stf_param_id,stf_test_id from STFTestParameter" +
            " order by stf_param_id,stf_test_id";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList uniqueParams = new ArrayList();

        int paramId = -1;
        boolean unique = false;

        SQLException resultEx = null;

        for (;;) {
            try {
                if (!rs.next()) {
                    break;
                }

                int paramTmp = rs.getInt(1);
                int tstId = rs.getInt(2);

                // Example with this test's ID 10 and rows (5,10),(5,10),(7,10),(7,12): parameter 5
                // keeps unique true, is added when 7 begins, and 7 becomes false at (7,12), giving
                // the command delete from STFParameter WHERE stf_param_id=5.
                if (paramTmp == paramId) {
                    unique = unique && (tstId == stfTestId);
                } else {
                    // A parameter is added only when the next one starts; paramId of -1 marks that
                    // no group has been seen yet.
                    if (paramId >= 0 && unique) {
                        uniqueParams.add(new Integer(paramId));
                    }

                    paramId = paramTmp;
                    unique = (tstId == stfTestId);
                }
            } catch (SQLException se) {
                resultEx = se;
                break;
            }
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // The last group has no following row to close it, so it is checked here after the loop.
        if (paramId >= 0 && unique) {
            uniqueParams.add(new Integer(paramId));
        }

        StringBuffer cmdBuf = new StringBuffer("delete from STFParameter");

        boolean needWhere = true;

        Iterator iter = uniqueParams.iterator();
        while (iter.hasNext()) {
            if (!needWhere) {
                // Each further ID is joined with OR, so one statement removes all collected
                // parameters.
                cmdBuf.append(" OR stf_param_id=");
            } else {
                cmdBuf.append(" WHERE stf_param_id=");
                needWhere = false;
            }

            cmdBuf.append(iter.next());
        }

        // without a WHERE clause the command would delete every parameter
        if (!needWhere) {
            stmt.executeUpdate(cmdBuf.toString());
        }
    }

    /**
     * Deletes the STFTestType row only when this test is the last STFTest entry using that type.
     */
    private void deleteTestType(Statement stmt)
        throws SQLException
    {
        // if the test type hasn't been read from the database, look it up now
        if (stfTestTypeId < 0) {
            stfTestTypeId = getTypeId(stmt);
        }

        // With group by, no STFTest row of this type yields no result row at all, which is
        // reported as a missing count rather than zero.
        final String qStr =
            "select count(stf_testtype_id) from STFTest where" +
            " stf_testtype_id=" + stfTestTypeId +
            " group by stf_testtype_id";

        ResultSet rs = stmt.executeQuery(qStr);

        SQLException resultEx = null;

        int numEntries;
        try {
            if (!rs.next()) {
                throw new SQLException("Test " + name + " version " +
                                       version + " type count not found");
            }

            numEntries = rs.getInt(1);
        } catch (SQLException se) {
            resultEx = se;
            numEntries = 0;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // A count above one means other versions still use the type, so it is kept.
        if (numEntries == 1) {
            final String dStr =
                "delete from STFTestType where stf_testtype_id=" +
                stfTestTypeId;

            stmt.executeUpdate(dStr);
        }
    }

    /**
     * Dump the content of this object.
     *
     * @param ps output PrintStream
     */
    public void dump(PrintStream ps)
    {
        // Writes this test as an XML document: name, description, a version element and each
        // parameter's own XML output; the dependency list is not written.
        final String indent = "    ";

        final String nameSpace =
            "http://daq.example/icecube/daq/stf";
        final String schemaInstance =
            "http://www.w3.org/2001/XMLSchema-instance";

        // The schema location ends with the test name plus .xsd, so a null name puts null into the
        // path.
        final String schemaLocation = nameSpace + " file:" +
            "/Volumes/IceCube/WorkSpaces" + "/junk" + "/stf/private/" +
            "stf-apps" + "/" + name + ".xsd";

        ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        ps.println("<stf:test xmlns:stf=\"http://daq.example/icecube/" +
                   "daq/stf\"");
        ps.println("          xmlns:xsi=\"http://www.w3.org/2001/" +
                   "XMLSchema-instance\"");
        ps.println("          xsi:schemaLocation=\"" + schemaLocation +
                   "\"");
        ps.println(">");
        ps.println(indent + "<name>" + name + "</name>");
        ps.println(indent + "<description>" + description +
                   "</description>");
        ps.println(indent + getVersionXML());

        for (Iterator iter = paramList.iterator(); iter.hasNext(); ) {
            STFParameter pObj = (STFParameter) iter.next();
            // Both indent arguments are the same four spaces, placing parameters one level inside
            // the test element.
            pObj.dump(ps, indent, indent);
        }

        ps.println("</stf:test>");
    }

    /**
     * Returns the STFDependency ID for this name, adding a row within the laboratory's ID range
     * when the utility finds none.
     */
    private int getDependencyId(Statement stmt, Laboratory lab, String name)
        throws SQLException
    {
        String[] cols = new String[] { "name" };
        Object[] vals = new Object[] { name };

        return DOMProdTestUtil.getOrAddId(stmt, "STFDependency", "stf_dep_id",
                                          cols, vals, lab.getMinimumId(),
                                          lab.getMaximumId());
    }

    /**
     * Get the test description.
     *
     * @return description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get the test ID.
     *
     * @param stmt JDBC statement
     * @param lab laboratory instance used to constrain the ID range
     *
     * @return ID
     *
     * @throws DOMProdTestException if the test name or version is not set
     * @throws SQLException if there is a problem
     */
    public int getId(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // A cached ID returns at once with no database access, even if name or version have since
        // changed.
        if (stfTestId >= 0) {
            return stfTestId;
        } else if (name == null) {
            throw new DOMProdTestException("Test name is not set");
        } else if (version == null) {
            throw new DOMProdTestException("Test version is not set");
        }

        // Any SQLException from the type lookup, including type not found, is treated as a missing
        // type and a new STFTestType row is created.
        try {
            stfTestTypeId = getTypeId(stmt);
        } catch (SQLException se) {
            stfTestTypeId = createTypeId(stmt, lab, name);
        }

        final String qStr = "select stf_test_id from STFTest where" +
            " stf_testtype_id=" + stfTestTypeId + " and version=" +
            DOMProdTestUtil.quoteString(version);

        // A negative result is treated as no matching STFTest row, which leads to inserting one.
        stfTestId = DOMProdTestUtil.getId(stmt, qStr);

        if (stfTestId < 0) {
            final String[] cols;
            final Object[] vals;
            // The description column is left out of the insert when there is no description.
            if (description == null) {
                cols = new String[] { "stf_testtype_id", "version" };
                vals = new Object[] { new Integer(stfTestTypeId), version };
            } else {
                cols = new String[] {
                    "stf_testtype_id", "version", "description",
                };
                vals = new Object[] {
                    new Integer(stfTestTypeId), version, description,
                };
            }

            stfTestId = DOMProdTestUtil.addId(stmt, "STFTest", "stf_test_id",
                                              cols, vals, lab.getMinimumId(),
                                              lab.getMaximumId());
        }

        return stfTestId;
    }

    /**
     * Get the test ID.
     *
     * @return ID
     */
    public int getId()
    {
        return stfTestId;
    }

    /**
     * Get the test name
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the test parameter with the specified name.
     *
     * @param pName parameter name
     *
     * @return parameter
     */
    public STFParameter getParameter(String pName)
        throws DOMProdTestException
    {
        // Matches the first parameter in list order whose name equals pName; returns null when
        // none matches.
        if (pName == null) {
            throw new DOMProdTestException("Parameters cannot have a " +
                                           "null name");
        }

        for (Iterator iter = paramList.iterator(); iter.hasNext(); ) {
            STFParameter param = (STFParameter) iter.next();

            if (pName.equals(param.getName())) {
                return param;
            }
        }

        return null;
    }

    /**
     * Looks up the type ID by test name and caches it; a cached non-negative ID skips the query.
     */
    private int getTypeId(Statement stmt)
        throws SQLException
    {
        if (stfTestTypeId >= 0) {
            return stfTestTypeId;
        }

        final String qStr = "select stf_testtype_id from STFTestType where" +
            " name=" + DOMProdTestUtil.quoteString(name);

        ResultSet rs = stmt.executeQuery(qStr);

        SQLException resultEx = null;

        try {
            // A missing type is reported as an SQLException, which getId relies on to decide to
            // create the type.
            if (!rs.next()) {
                throw new SQLException("Couldn't find STFTest type " +
                                       name);
            }

            stfTestTypeId = rs.getInt(1);
        } catch (SQLException se) {
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        return stfTestTypeId;
    }

    /**
     * Get the test type ID.
     *
     * @return type ID
     */
    public int getTypeId()
    {
        return stfTestTypeId;
    }

    /**
     * Get the test version.
     *
     * @return version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Splits the version at its first dot: "1.2" gives major 1 and minor 2, "3" gives major 3 and
     * an empty minor, "1.2.3" gives major 1 and minor 2.3, and null gives both empty.
     */
    private String getVersionXML()
    {
        String major = "";
        String minor = "";

        if (version != null) {
            int dot = version.indexOf('.');
            if (dot < 0) {
                major = version;
            } else {
                major = version.substring(0, dot);
                minor = version.substring(dot + 1);
            }
        }

        return "<version major=\"" + major + "\" minor=\"" + minor + "\"/>";
    }

    /**
     * Get an array of all currently available STF tests.
     *
     * @param stmt JDBC Statement
     *
     * @return array of STFTests
     *
     * @throws SQLException if there is a problem
     */
    public static STFTest[] list(Statement stmt)
        throws SQLException
    {
        // get list of all known tests
        final String qStr =
            "select stf_test_id,stf_testtype_id,version,description" +
            " from STFTest order by stf_testtype_id,version";

        ResultSet rs = stmt.executeQuery(qStr);

        ArrayList list = new ArrayList();

        SQLException resultEx = null;

        try {
            while (rs.next()) {
                int stfTestId = rs.getInt(1);
                int stfTestTypeId = rs.getInt(2);
                String version = rs.getString(3);
                String description = rs.getString(4);

                list.add(new STFTest(stfTestId, stfTestTypeId, version, description));
            }
        } catch (SQLException se) {
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }

        // An empty table gives a zero-length array rather than null.
        STFTest[] array = new STFTest[list.size()];
        list.toArray(array);

        return array;
    }

    /**
     * Get list of dependencies.
     */
    public Iterator listFPGADependencies()
    {
        // Iterates the dependency names added with add(String); removing through the iterator
        // changes the list save() writes.
        return depList.iterator();
    }

    /**
     * Get list of parameters.
     */
    public Iterator listParameters()
    {
        return paramList.iterator();
    }

    /**
     * Appends one STFParameter per link row for stfTestId, ordered by parameter ID, to the
     * existing parameter list.
     */
    private void loadParameters(Statement stmt)
        throws DOMProdTestException, IOException, SQLException
    {
        // populate parameter list
        final String qStr =
            "select p.stf_param_id,p.name,p.description,p.stf_paramtype_id," +
            "p.is_output,p.default_value,p.min_value,p.max_value from" +
            " STFTestParameter tp,STFParameter p where tp.stf_test_id=" +
            stfTestId + " and tp.stf_param_id=p.stf_param_id" +
            " order by p.stf_param_id";

        ResultSet rs = stmt.executeQuery(qStr);

        SQLException resultEx = null;

        try {
            while (rs.next()) {
                int paramId = rs.getInt(1);
                String paramName = rs.getString(2);
                String paramDesc = rs.getString(3);
                int paramType = rs.getInt(4);

                // is_output is read as a boolean flag; the default, minimum and maximum values
                // stay strings.
                boolean isOutput = rs.getBoolean(5);

                String dfltVal = rs.getString(6);
                String minVal = rs.getString(7);
                String maxVal = rs.getString(8);

                add(new STFParameter(paramId, paramName, paramDesc, paramType,
                                     isOutput, dfltVal, minVal, maxVal));
            }
        } catch (SQLException se) {
            resultEx = se;
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        if (resultEx != null) {
            throw resultEx;
        }
    }

    /**
     * Add or update the test in the database.
     *
     * @param stmt JDBC statement
     * @param lab laboratory instance used to constrain the ID range
     *
     * @throws DOMProdTestException if the test name or version is not set
     * @throws SQLException if there is a problem
     */
    public void save(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        // Ensures the test and type rows exist and stfTestId is set before the link rows, which
        // use it, are written.
        getId(stmt, lab);

        saveDeps(stmt, lab);
        saveParams(stmt, lab);
    }

    /**
     * Replaces this test's dependency links: old rows are deleted first, then one row per name in
     * depList is inserted, creating STFDependency rows for new names.
     */
    private void saveDeps(Statement stmt, Laboratory lab)
        throws SQLException
    {
        final String dStr =
            "delete from STFTestDependency where stf_test_id=" + stfTestId;

        stmt.executeUpdate(dStr);

        for (Iterator iter = depList.iterator(); iter.hasNext(); ) {
            String depName = (String) iter.next();

            int depId = getDependencyId(stmt, lab, depName);

            final String uStr =
                "insert into STFTestDependency(stf_test_id,stf_dep_id)" +
                "values(" + stfTestId + "," + depId + ")";

            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }
    }

    /**
     * Replaces this test's parameter links in the same way; each parameter's getId supplies its
     * STFParameter ID within the laboratory's range.
     */
    private void saveParams(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        final String dStr =
            "delete from STFTestParameter where stf_test_id=" + stfTestId;

        stmt.executeUpdate(dStr);

        for (Iterator iter = paramList.iterator(); iter.hasNext(); ) {
            STFParameter param = (STFParameter) iter.next();

            int paramId = param.getId(stmt, lab);

            final String uStr =
                "insert into STFTestParameter(stf_test_id,stf_param_id)" +
                "values(" + stfTestId + "," + paramId + ")";

            int rows = stmt.executeUpdate(uStr);
            if (rows != 1) {
                throw new SQLException("Expected to insert 1 row, not " +
                                       rows);
            }
        }
    }

    /**
     * Set the test description.
     */
    public void setDescription(String str)
    {
        description = str;
    }

    /**
     * Set the test name.
     */
    public void setName(String str)
    {
        name = str;
    }

    /**
     * Set the test version.
     */
    public void setVersion(String str)
    {
        version = str;
    }

    /**
     * Sets the type ID and version without touching the test ID, so the object still has no
     * database row.
     */
    public void setDummy(int typeId, String version)
    {
        stfTestTypeId = typeId;
        this.version = version;
    }

    /**
     * Update the test description.
     *
     * @param stmt JDBC statement
     * @param newDescription new description
     * @param testOnly <tt>true</tt> to print SQL command but not update the
     *                 database
     *
     * @throws SQLException if a database error occurs
     */
    public void update(Statement stmt, String newDescription, boolean testOnly)
        throws SQLException
    {
        // An update needs an existing row, so an unsaved test is refused.
        if (stfTestId < 0) {
            throw new SQLException("Test ID has not been set.");
        }

        final String uStr = "update STFTest set description=" +
            DOMProdTestUtil.quoteString(newDescription) +
            " where stf_test_id=" + stfTestId;

        // In test mode the SQL is printed to standard error and the database is not changed, yet
        // the in-memory description is still replaced below.
        if (testOnly) {
            System.err.println("SQL: " + uStr);
        } else {
            int rows = stmt.executeUpdate(uStr);
            // Exactly one row must change; zero means the test ID no longer exists.
            if (rows != 1) {
                throw new SQLException("Expected to update 1 row, not " +
                                       rows);
            }
        }

        description = newDescription;
    }

    /**
     * Return a string representation of this object.
     *
     * @return string
     */
    public String toString()
    {
        // Shows IDs, version and description but not the name, which is null for tests built from
        // list() or copy().
        return "STFTest[stfTest#" + stfTestId + ",stfTestType#" +
            stfTestTypeId + ",version=" + version + ",description=" +
            description + "]";
    }
}
