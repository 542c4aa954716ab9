/*
 * Fakes a JDBC Statement for tests. Callers register each exact SQL string they expect, along with
 * the result set, row count or SQLException it should yield. executeQuery and executeUpdate then
 * hand those answers back and remove them, in the order they were registered. Queries and updates
 * live in two separate maps; each value is a single answer or, once a string has been registered
 * more than once, an ArrayList of answers. After close, verify checks that every registered answer
 * was consumed and then verifies each result set that was returned. Misuse, such as an unexpected
 * string, use after close or an unsupported method, throws an Error rather than an SQLException.
 */
package icecube.daq.db.domprodtest.test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MockStatement
    implements Statement
{
    /**
     * Counter shared by all instances; each new statement takes the current value and bumps it, so
     * unnamed statements become MockStmt#1, MockStmt#2 and so on.
     */
    private static int nextNum = 1;

    private int stmtNum = nextNum++;
    private String name;
    /**
     * Maps an exact query string to a MockResultSet or SQLException, or to an ArrayList of them
     * when the string was registered more than once; entries are removed as they are consumed.
     */
    private HashMap queries = new HashMap();
    /**
     * Same shape as queries, but the answers are Integer row counts or SQLExceptions for
     * executeUpdate.
     */
    private HashMap updates = new HashMap();
    /**
     * Result sets handed out by executeQuery, kept so verify can check each of them as well.
     */
    private ArrayList usedResults = new ArrayList();
    private boolean closed = false;

    private MockConnection conn;

    public MockStatement()
    {
        this(null);
    }

    public MockStatement(String name)
    {
        // A null name, including the one from the no-argument constructor, falls back to the
        // numbered default.
        if (name == null) {
            this.name = new StringBuffer().append("MockStmt#").
                append(stmtNum).toString();
        } else {
            this.name = name;
        }
    }

    public void addExpectedQuery(String qStr, MockResultSet rs)
    {
        // The first answer for a string is stored bare; a second one turns the entry into a list,
        // so adding rs1 then rs2 gives [rs1, rs2], returned in that order.
        if (!queries.containsKey(qStr)) {
            queries.put(qStr, rs);
        } else {
            Object obj = queries.get(qStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);
                queries.put(qStr, list);
            }

            list.add(rs);
        }
    }

    /**
     * Uses the same layering as the result-set overload, so exceptions and result sets can be
     * mixed in one queue for the same string.
     */
    public void addExpectedQuery(String qStr, SQLException ex)
    {
        if (!queries.containsKey(qStr)) {
            queries.put(qStr, ex);
        } else {
            Object obj = queries.get(qStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);
                queries.put(qStr, list);
            }

            list.add(ex);
        }
    }

    public void addExpectedQuery(String query, String resultSetName,
                                 Object[] row)
    {
        MockResultSet rs = new MockResultSet(resultSetName);
        // A null row leaves the result set empty, which scripts a query that finds nothing.
        if (row != null) {
            rs.addActualRow(row);
        }

        addExpectedQuery(query, rs);
    }

    /**
     * Queues a row count for an exact update string, using the same single-value-then-list
     * layering as queries.
     */
    public void addExpectedUpdate(String uStr, int rows)
    {
        Integer rowInt = new Integer(rows);

        if (!updates.containsKey(uStr)) {
            updates.put(uStr, rowInt);
        } else {
            Object obj = updates.get(uStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);
                updates.put(uStr, list);
            }

            list.add(rowInt);
        }
    }

    public void addExpectedUpdate(String uStr, SQLException ex)
    {
        if (!updates.containsKey(uStr)) {
            updates.put(uStr, ex);
        } else {
            Object obj = updates.get(uStr);

            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);
                updates.put(uStr, list);
            }

            list.add(ex);
        }
    }

    public String getName()
    {
        return name;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void setConnection(MockConnection conn)
    {
        this.conn = conn;
    }

    public void verify()
    {
        // The closed check comes first, so a statement left open fails here before any unused
        // answers are reported.
        if (!closed) {
            throw new Error(name + " was not closed");
        } else if (queries.size() != 0) {
            // Prints the leftover keys to standard error before throwing, because the Error
            // message gives only their count.
            System.err.println("Unused queries");
            Iterator iter = queries.keySet().iterator();
            while (iter.hasNext()) {
                System.err.println("  " + iter.next());
            }
            throw new Error(Integer.toString(queries.size()) + " " + name +
                            " " + (queries.size() == 1 ?
                                   "query was" : "queries were") + " not used");
        } else if (updates.size() != 0) {
            System.err.println("Unused updates");
            Iterator iter = updates.keySet().iterator();
            while (iter.hasNext()) {
                System.err.println("  " + iter.next());
            }
            throw new Error(Integer.toString(updates.size()) + " " + name +
                            " " + (updates.size() == 1 ?
                                   "update was" : "updates were") + " not used");
        }

        // Reached only when no answers are left over; each returned result set then runs its own
        // verify.
        Iterator iter = usedResults.iterator();
        while (iter.hasNext()) {
            MockResultSet rs = (MockResultSet) iter.next();
            rs.verify();
        }
    }

    // Statement implementations
    public ResultSet executeQuery(String qStr)
        throws SQLException
    {
        if (closed) {
            throw new Error(name + " is closed");
        }

        // Lookup is by exact string, so any difference in spacing or case makes this an unexpected
        // query.
        Object qryObj = queries.get(qStr);
        if (qryObj == null) {
            throw new Error("Bad " + name + " query '" + qStr + "'");
        }

        Object resultObj;
        // A bare value is the last answer for this string, so the key is dropped.
        if (!(qryObj instanceof ArrayList)) {
            resultObj = qryObj;
            queries.remove(qStr);
        } else {
            ArrayList list = (ArrayList) qryObj;
            // Takes the oldest answer; when one is left it is put back bare, restoring the shape
            // addExpectedQuery expects, e.g. [rs1, rs2] returns rs1 and leaves rs2 alone in the
            // map.
            resultObj = list.remove(0);
            if (list.size() == 0) {
                queries.remove(qStr);
            } else if (list.size() == 1) {
                queries.put(qStr, list.get(0));
            }
        }

        // A scripted exception is consumed like any other answer but is not added to usedResults.
        if (resultObj instanceof SQLException) {
            throw (SQLException) resultObj;
        }

        MockResultSet rs = (MockResultSet) resultObj;
        usedResults.add(rs);
        return rs;
    }

    public int executeUpdate(String uStr)
        throws SQLException
    {
        if (closed) {
            throw new Error(name + " is closed");
        }

        // Same consume-in-order logic as executeQuery, applied to the updates map.
        Object qryObj = updates.get(uStr);
        if (qryObj == null) {
            throw new Error("Bad " + name + " update '" + uStr + "'");
        }

        Object resultObj;
        if (!(qryObj instanceof ArrayList)) {
            resultObj = qryObj;
            updates.remove(uStr);
        } else {
            ArrayList list = (ArrayList) qryObj;
            resultObj = list.remove(0);
            if (list.size() == 0) {
                updates.remove(uStr);
            } else if (list.size() == 1) {
                updates.put(uStr, list.get(0));
            }
        }

        if (resultObj instanceof SQLException) {
            throw (SQLException) resultObj;
        }

        return ((Integer) resultObj).intValue();
    }

    public void close()
        throws SQLException
    {
        // Closing a second time counts as a test failure instead of being ignored.
        if (closed) {
            throw new Error(name + " is already closed");
        }

        closed = true;
    }

    /**
     * Unsupported members throw Error, which is not caught by handlers for SQLException, so code
     * under test cannot quietly swallow the call.
     */
    public int getMaxFieldSize() throws SQLException { throw new Error("Unimplemented"); }
    public void setMaxFieldSize(int maxFldSize) throws SQLException { throw new Error("Unimplemented"); }
    public int getMaxRows() throws SQLException { throw new Error("Unimplemented"); }
    public void setMaxRows(int maxRows) throws SQLException { throw new Error("Unimplemented"); }
    public void setEscapeProcessing(boolean escProc) throws SQLException { throw new Error("Unimplemented"); }
    public int getQueryTimeout() throws SQLException { throw new Error("Unimplemented"); }
    public void setQueryTimeout(int qryTimeout) throws SQLException { throw new Error("Unimplemented"); }
    public void cancel() throws SQLException { throw new Error("Unimplemented"); }
    public SQLWarning getWarnings() throws SQLException { throw new Error("Unimplemented"); }
    public void clearWarnings() throws SQLException { throw new Error("Unimplemented"); }
    public void setCursorName(String cName) throws SQLException { throw new Error("Unimplemented"); }
    public boolean execute(String sql) throws SQLException { throw new Error("Unimplemented"); }
    public ResultSet getResultSet() throws SQLException { throw new Error("Unimplemented"); }
    public int getUpdateCount() throws SQLException { throw new Error("Unimplemented"); }
    public boolean getMoreResults() throws SQLException { throw new Error("Unimplemented"); }
    public void setFetchDirection(int fetchDir) throws SQLException { throw new Error("Unimplemented"); }
    public int getFetchDirection() throws SQLException { throw new Error("Unimplemented"); }
    public void setFetchSize(int fetchSize) throws SQLException { throw new Error("Unimplemented"); }
    public int getFetchSize() throws SQLException { throw new Error("Unimplemented"); }
    public int getResultSetConcurrency() throws SQLException { throw new Error("Unimplemented"); }
    public int getResultSetType() throws SQLException { throw new Error("Unimplemented"); }
    public void addBatch(String bStr) throws SQLException { throw new Error("Unimplemented"); }
    public void clearBatch() throws SQLException { throw new Error("Unimplemented"); }
    public int[] executeBatch() throws SQLException { throw new Error("Unimplemented"); }
    public Connection getConnection() throws SQLException
    {
        // Without setConnection, a default MockConnection tied to this statement is created on the
        // first call and reused afterwards.
        if (conn == null) {
            conn = new MockConnection("Default", this);
        }
        return conn;
    }

    public boolean getMoreResults(int rows) { throw new Error("Unimplemented"); }
    public ResultSet getGeneratedKeys() { throw new Error("Unimplemented"); }
    public int executeUpdate(String query, int autoGeneratedKeys) { throw new Error("Unimplemented"); }
    public int executeUpdate(String query, int[] columnIndexes) { throw new Error("Unimplemented"); }
    public int executeUpdate(String query, String[] columnNames) { throw new Error("Unimplemented"); }
    public boolean execute(String query, int autoGeneratedKeys) { throw new Error("Unimplemented"); }
    public boolean execute(String query, int[] columnIndexes) { throw new Error("Unimplemented"); }
    public boolean execute(String query, String[] columnNames) { throw new Error("Unimplemented"); }
    public int getResultSetHoldability() { throw new Error("Unimplemented"); }
    public void setPoolable(boolean poolable) { throw new Error("Unimplemented"); }
    public boolean isPoolable() { throw new Error("Unimplemented"); }
    public void closeOnCompletion() { throw new Error("Unimplemented"); }
    public boolean isCloseOnCompletion() { throw new Error("Unimplemented"); }
    public Object unwrap(Class iface) { throw new Error("Unimplemented"); }
    public boolean isWrapperFor(Class iface) { throw new Error("Unimplemented"); }

    public String toString()
    {
        return name;
    }
}
