package icecube.daq.db.stftest;

import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Represent an STF test parameter.
 */
public class STFParameter
{
    /** Columns written for a parameter (all but the ID). */
    private static final String[] COLUMNS = new String[] {
        "name", "description", "stf_paramtype_id", "is_output",
        "default_value", "min_value", "max_value",
    };

    /** A value of -1 means the ID has not been read from or written to the database. */
    private int id;
    private String name;
    private String description;
    private int typeId;
    private boolean isOutput;
    private String defaultValue;
    private String minValue;
    private String maxValue;

    /**
     * Create a parameter.
     *
     * @param id parameter ID (-1 if not yet in the database)
     * @param name parameter name
     * @param description description
     * @param typeId STFParameterType ID
     * @param isOutput <tt>true</tt> for an output parameter
     * @param defaultValue default value
     * @param minValue minimum value
     * @param maxValue maximum value
     */
    public STFParameter(int id, String name, String description, int typeId,
                        boolean isOutput, String defaultValue,
                        String minValue, String maxValue)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.typeId = typeId;
        this.isOutput = isOutput;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Get the column values, using the specified type ID.
     */
    private Object[] getValues(int newTypeId)
    {
        return new Object[] {
            name, description, new Integer(newTypeId),
            Boolean.valueOf(isOutput), defaultValue, minValue, maxValue,
        };
    }

    /**
     * Create a new entry with this parameter's data and the specified
     * type ID, keeping this parameter's ID if it is free.
     *
     * @param stmt JDBC statement
     * @param newTypeId type ID for the new parameter
     * @param testOnly <tt>true</tt> to print SQL command but not update the
     *                 database
     *
     * @return the new STFParameter
     *
     * @throws SQLException if a database error occurs
     */
    public STFParameter copy(Statement stmt, int newTypeId, boolean testOnly)
        throws SQLException
    {
        if (id < 0) {
            throw new SQLException("Parameter ID has not been set.");
        }

        int newId = DOMProdTestUtil.addId(stmt, "STFParameter", "stf_param_id",
                                          COLUMNS, getValues(newTypeId), id,
                                          Integer.MAX_VALUE, true, testOnly);

        return new STFParameter(newId, name, description, newTypeId,
                                isOutput, defaultValue, minValue, maxValue);
    }

    /**
     * Dump this parameter as XML.
     *
     * @param ps output PrintStream
     * @param indent indentation of this parameter
     * @param indentStep extra indentation of nested elements
     */
    public void dump(PrintStream ps, String indent, String indentStep)
    {
        final String tag = (isOutput ? "output" : "input");
        final String sub = indent + indentStep;

        ps.println(indent + "<" + tag + ">");
        ps.println(sub + "<name>" + name + "</name>");
        ps.println(sub + "<description>" + description + "</description>");
        ps.println(sub + "<type>" + typeId + "</type>");
        ps.println(sub + "<default>" + defaultValue + "</default>");
        ps.println(sub + "<min>" + minValue + "</min>");
        ps.println(sub + "<max>" + maxValue + "</max>");
        ps.println(indent + "</" + tag + ">");
    }

    /**
     * Get the default value.
     *
     * @return default value
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Get the description.
     *
     * @return description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Get the parameter ID.
     *
     * @return ID
     *
     * @throws DOMProdTestException if the ID has not been set
     */
    public int getId()
        throws DOMProdTestException
    {
        if (id < 0) {
            throw new DOMProdTestException("Parameter " + name +
                                           " ID has not been set");
        }

        return id;
    }

    /**
     * Get the parameter ID, finding a matching row or adding one within
     * the laboratory's ID range.
     *
     * @param stmt JDBC statement
     * @param lab laboratory instance used to constrain the ID range
     *
     * @return ID
     *
     * @throws DOMProdTestException if the parameter name is not set
     * @throws SQLException if there is a problem
     */
    public int getId(Statement stmt, Laboratory lab)
        throws DOMProdTestException, SQLException
    {
        if (id >= 0) {
            return id;
        } else if (name == null) {
            throw new DOMProdTestException("Parameter name is not set");
        }

        id = DOMProdTestUtil.getOrAddId(stmt, "STFParameter", "stf_param_id",
                                        COLUMNS, getValues(typeId),
                                        lab.getMinimumId(),
                                        lab.getMaximumId());
        return id;
    }

    /**
     * Get the maximum value.
     *
     * @return maximum value
     */
    public String getMaxValue()
    {
        return maxValue;
    }

    /**
     * Get the minimum value.
     *
     * @return minimum value
     */
    public String getMinValue()
    {
        return minValue;
    }

    /**
     * Get the parameter name.
     *
     * @return name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the STFParameterType ID.
     *
     * @return type ID
     */
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * Is this an output parameter?
     *
     * @return <tt>true</tt> for an output parameter
     */
    public boolean isOutput()
    {
        return isOutput;
    }

    /**
     * Get an array of all STF parameters.
     *
     * @param stmt JDBC Statement
     *
     * @return array of STFParameters
     *
     * @throws SQLException if there is a problem
     */
    public static STFParameter[] list(Statement stmt)
        throws SQLException
    {
        ResultSet rs =
            stmt.executeQuery("select stf_param_id,name,description," +
                              "stf_paramtype_id,is_output,default_value," +
                              "min_value,max_value from STFParameter" +
                              " order by stf_param_id");

        ArrayList list = new ArrayList();
        while (rs.next()) {
            list.add(new STFParameter(rs.getInt(1), rs.getString(2),
                                      rs.getString(3), rs.getInt(4),
                                      rs.getBoolean(5), rs.getString(6),
                                      rs.getString(7), rs.getString(8)));
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore errors on close
        }

        STFParameter[] array = new STFParameter[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Update the parameter's description, type and values.
     *
     * @param stmt JDBC statement
     * @param newDescription new description
     * @param newTypeId new type ID
     * @param newDefaultValue new default value
     * @param newMinValue new minimum value
     * @param newMaxValue new maximum value
     * @param testOnly <tt>true</tt> to print SQL command but not update the
     *                 database
     *
     * @throws SQLException if a database error occurs
     */
    public void update(Statement stmt, String newDescription, int newTypeId,
                       String newDefaultValue, String newMinValue,
                       String newMaxValue, boolean testOnly)
        throws SQLException
    {
        if (id < 0) {
            throw new SQLException("Parameter ID has not been set.");
        }

        DOMProdTestUtil.updateOne(stmt, "update STFParameter set" +
                                  " description=?,stf_paramtype_id=?," +
                                  "default_value=?,min_value=?,max_value=?" +
                                  " where stf_param_id=?",
                                  new Object[] {
                                      newDescription, new Integer(newTypeId),
                                      newDefaultValue, newMinValue,
                                      newMaxValue, new Integer(id),
                                  }, testOnly);

        description = newDescription;
        typeId = newTypeId;
        defaultValue = newDefaultValue;
        minValue = newMinValue;
        maxValue = newMaxValue;
    }

    /**
     * Return a string representation of this object.
     *
     * @return string
     */
    public String toString()
    {
        return "STFParameter[#" + id + ",name=" + name + ",type#" + typeId +
            (isOutput ? ",output" : ",input") + ",default=" + defaultValue +
            ",min=" + minValue + ",max=" + maxValue + "]";
    }
}
