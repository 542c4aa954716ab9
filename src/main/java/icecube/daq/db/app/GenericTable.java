package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.meta.Table;
import icecube.daq.db.meta.TableColumn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

/**
 * A table which is rebuilt in a new layout, keeping its old rows.
 */
abstract class GenericTable
{
    /** description of the new table */
    private Table table;

    /**
     * Build the table description.
     *
     * @throws SQLException if the table is invalid
     */
    GenericTable()
        throws SQLException
    {
        table = buildTable();
    }

    abstract void addToDB(PreparedStatement pStmt, GenericData genData)
        throws SQLException;

    abstract Table buildTable()
        throws SQLException;

    abstract void listOldData(Statement stmt, Object saveObj)
        throws IOException, SQLException;

    /**
     * Add a row to every new table.
     *
     * @param inserts prepared inserts, in <tt>getTables()</tt> order
     * @param data row
     */
    void addRow(PreparedStatement[] inserts, GenericData data)
        throws SQLException
    {
        addToDB(inserts[0], data);
    }

    /**
     * Get the description of the new table.
     *
     * @return table description
     */
    Table getTable()
    {
        return table;
    }

    /**
     * Get the descriptions of all the new tables, main table first.
     *
     * @return table descriptions
     */
    Table[] getTables()
    {
        return new Table[] { table };
    }

    /**
     * Save the old rows, drop and create the new table(s), then add
     * the saved rows to them.
     *
     * @param conn database connection
     *
     * @throws IOException if the rows cannot be saved or read back
     * @throws SQLException if there is a database problem
     */
    void rebuild(Connection conn)
        throws IOException, SQLException
    {
        File tmpFile = File.createTempFile(table.getName(), ".obj");
        ObjectOutputStream out =
            new ObjectOutputStream(new FileOutputStream(tmpFile));

        Statement stmt = BasicDB.getStatement(conn);
        listOldData(stmt, out);
        out.close();

        Table[] tables = getTables();
        PreparedStatement[] inserts = new PreparedStatement[tables.length];
        for (int i = 0; i < tables.length; i++) {
            stmt.executeUpdate("drop table if exists " + tables[i].getName());
            stmt.executeUpdate(tables[i].getCreateSQL());

            StringBuffer cols = new StringBuffer();
            StringBuffer vals = new StringBuffer();
            for (Iterator iter = tables[i].columns(); iter.hasNext(); ) {
                String sep = (cols.length() == 0 ? "" : ",");
                cols.append(sep).append(((TableColumn) iter.next()).getName());
                vals.append(sep).append('?');
            }
            inserts[i] = conn.prepareStatement("insert into " +
                                               tables[i].getName() + "(" +
                                               cols + ")values(" + vals +
                                               ")");
        }
        stmt.close();

        ObjectFileIterator iter = new ObjectFileIterator(tmpFile);
        while (iter.hasNext()) {
            addRow(inserts, (GenericData) iter.next());
        }
        iter.close();
        tmpFile.delete();

        for (int i = 0; i < inserts.length; i++) {
            inserts[i].close();
        }
    }

    /**
     * Save a row of old data.
     *
     * @param saveObj object stream the rows are saved to
     * @param data row
     *
     * @throws IOException if the row cannot be written
     */
    void storeData(Object saveObj, GenericData data)
        throws IOException
    {
        ((ObjectOutputStream) saveObj).writeObject(data);
    }
}
