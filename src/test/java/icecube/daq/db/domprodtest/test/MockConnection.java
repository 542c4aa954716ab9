/*
 * Stands in for a JDBC Connection in tests, where the only working entry point is
 * prepareStatement(String). Each prepared statement is a dynamic proxy whose set calls record
 * bound values by parameter index. On executeQuery or executeUpdate, render() splices those values
 * into the SQL text in place of each ? and passes the result to the MockStatement given at
 * construction. Every other Connection method throws Error, so a test fails as soon as the code
 * under test does anything the script does not cover.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * JDBC Connection for tests: its prepared statements fill their bound
 * values into the SQL text and hand it to the MockStatement which owns
 * this connection, so the statement's scripted expectations see the
 * finished text.
 */
public class MockConnection
    implements Connection
{
    /**
     * Returned by toString(), and has no other use here.
     */
    private String name;
    /**
     * Receives the finished SQL text from every prepared statement this connection creates. Its
     * results become the proxy's results, with executeUpdate's int boxed as an Integer.
     */
    private MockStatement stmt;

    public MockConnection(String name, MockStatement stmt)
    {
        this.name = name;
        this.stmt = stmt;
    }

    /**
     * Numbers are written as they are, null as <tt>null</tt>, and anything
     * else through DOMProdTestUtil.quoteString().
     */
    private static String render(String sql, HashMap values)
    {
        // Scans the text one character at a time and numbers each ? from 1 in order of appearance,
        // as JDBC numbers parameters. For example, update T set a=? where b=? with 1 bound to 7
        // and 2 bound to the string x becomes update T set a=7 where b= followed by quoteString's
        // rendering of x. Every ? character counts, wherever it appears in the text.
        StringBuffer buf = new StringBuffer();
        int idx = 1;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch != '?') {
                buf.append(ch);
            } else {
                // Keys are Integer because the setter indexes arrive boxed in the proxy's argument
                // array, so Integer equality matches them. An index that was never bound, or was
                // bound with setNull, yields null, which StringBuffer appends as the text null.
                Object val = values.get(new Integer(idx++));
                if (val == null || val instanceof Number) {
                    buf.append(val);
                } else {
                    buf.append(DOMProdTestUtil.quoteString(val.toString()));
                }
            }
        }
        return buf.toString();
    }

    // Connection implementations
    public PreparedStatement prepareStatement(final String sql)
    {
        // Bindings live as long as the proxy and are never cleared. A second execute reuses every
        // earlier value unless a setter overwrites it.
        final HashMap values = new HashMap();
        InvocationHandler handler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method,
                                     Object[] args)
                    throws Throwable
                {
                    String mName = method.getName();
                    // Any setter with at least an index and a value, such as setInt, setString or
                    // setTimestamp, stores args[1] under the index args[0]. The second argument of
                    // setNull is an SQL type code, not a value, so null is stored instead.
                    if (mName.startsWith("set") && args.length >= 2) {
                        values.put(args[0], (mName.equals("setNull") ? null :
                                             args[1]));
                        return null;
                    } else if (mName.equals("executeQuery")) {
                        // The SQL is rendered at execute time, not at bind time, so setters may be
                        // called in any order before the statement is executed.
                        return stmt.executeQuery(render(sql, values));
                    } else if (mName.equals("executeUpdate")) {
                        // A proxy must return the boxed type for a primitive return type, so the
                        // int count from the statement is wrapped.
                        return new Integer(stmt.executeUpdate(render(sql,
                                                                     values)));
                    } else if (mName.equals("close") ||
                               mName.equals("closeOnCompletion"))
                    {
                        return null;
                    }
                    // Every other call throws Error. This includes toString, hashCode and equals,
                    // which the proxy also routes through this handler.
                    throw new Error("Unimplemented " + mName);
                }
            };

        // The proxy implements only PreparedStatement and is defined in this class's own loader.
        return (PreparedStatement)
            Proxy.newProxyInstance(getClass().getClassLoader(),
                                   new Class[] { PreparedStatement.class },
                                   handler);
    }

    /**
     * Anything not scripted throws Error, so any unexpected use of the connection fails the test.
     */
    public Statement createStatement() { throw new Error("Unimplemented"); }
    public CallableStatement prepareCall(String a) { throw new Error("Unimplemented"); }
    public String nativeSQL(String a) { throw new Error("Unimplemented"); }
    public void setAutoCommit(boolean a) { throw new Error("Unimplemented"); }
    public boolean getAutoCommit() { throw new Error("Unimplemented"); }
    public void commit() { throw new Error("Unimplemented"); }
    public void rollback() { throw new Error("Unimplemented"); }
    /**
     * Closing the connection itself throws, unlike close on its prepared statements, so code under
     * test must leave the connection open.
     */
    public void close() { throw new Error("Unimplemented"); }
    public boolean isClosed() { throw new Error("Unimplemented"); }
    public DatabaseMetaData getMetaData() { throw new Error("Unimplemented"); }
    public void setReadOnly(boolean a) { throw new Error("Unimplemented"); }
    public boolean isReadOnly() { throw new Error("Unimplemented"); }
    public void setCatalog(String a) { throw new Error("Unimplemented"); }
    public String getCatalog() { throw new Error("Unimplemented"); }
    public void setTransactionIsolation(int a) { throw new Error("Unimplemented"); }
    public int getTransactionIsolation() { throw new Error("Unimplemented"); }
    public SQLWarning getWarnings() { throw new Error("Unimplemented"); }
    public void clearWarnings() { throw new Error("Unimplemented"); }
    public Statement createStatement(int a, int b) { throw new Error("Unimplemented"); }
    /**
     * Only the one-argument prepareStatement is scripted. The overloads that take result set type,
     * concurrency, holdability or generated-key options all throw.
     */
    public PreparedStatement prepareStatement(String a, int b, int c) { throw new Error("Unimplemented"); }
    public CallableStatement prepareCall(String a, int b, int c) { throw new Error("Unimplemented"); }
    public Map getTypeMap() { throw new Error("Unimplemented"); }
    public void setTypeMap(Map a) { throw new Error("Unimplemented"); }
    public void setHoldability(int a) { throw new Error("Unimplemented"); }
    public int getHoldability() { throw new Error("Unimplemented"); }
    public Savepoint setSavepoint() { throw new Error("Unimplemented"); }
    public Savepoint setSavepoint(String a) { throw new Error("Unimplemented"); }
    public void rollback(Savepoint a) { throw new Error("Unimplemented"); }
    public void releaseSavepoint(Savepoint a) { throw new Error("Unimplemented"); }
    public Statement createStatement(int a, int b, int c) { throw new Error("Unimplemented"); }
    public PreparedStatement prepareStatement(String a, int b, int c, int d) { throw new Error("Unimplemented"); }
    public CallableStatement prepareCall(String a, int b, int c, int d) { throw new Error("Unimplemented"); }
    public PreparedStatement prepareStatement(String a, int b) { throw new Error("Unimplemented"); }
    public PreparedStatement prepareStatement(String a, int[] b) { throw new Error("Unimplemented"); }
    public PreparedStatement prepareStatement(String a, String[] b) { throw new Error("Unimplemented"); }
    public Clob createClob() { throw new Error("Unimplemented"); }
    public Blob createBlob() { throw new Error("Unimplemented"); }
    public NClob createNClob() { throw new Error("Unimplemented"); }
    public SQLXML createSQLXML() { throw new Error("Unimplemented"); }
    public boolean isValid(int a) { throw new Error("Unimplemented"); }
    public void setClientInfo(String a, String b) { throw new Error("Unimplemented"); }
    public void setClientInfo(Properties a) { throw new Error("Unimplemented"); }
    public String getClientInfo(String a) { throw new Error("Unimplemented"); }
    public Properties getClientInfo() { throw new Error("Unimplemented"); }
    public Array createArrayOf(String a, Object[] b) { throw new Error("Unimplemented"); }
    public Struct createStruct(String a, Object[] b) { throw new Error("Unimplemented"); }
    public void setSchema(String a) { throw new Error("Unimplemented"); }
    public String getSchema() { throw new Error("Unimplemented"); }
    public void abort(Executor a) { throw new Error("Unimplemented"); }
    public void setNetworkTimeout(Executor a, int b) { throw new Error("Unimplemented"); }
    public int getNetworkTimeout() { throw new Error("Unimplemented"); }
    public Object unwrap(Class a) { throw new Error("Unimplemented"); }
    public boolean isWrapperFor(Class a) { throw new Error("Unimplemented"); }

    public String toString()
    {
        return name;
    }
}
