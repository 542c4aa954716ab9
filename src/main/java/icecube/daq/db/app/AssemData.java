/*
 * Groups the product rows seen for one assembly ID and, in clean(), deletes database rows that
 * point at an assembly or product found not to exist. An entry is built either from an Assembly
 * row plus its main ProdData, or from a bare ID when only piece references were seen. add()
 * collects the piece ProdData, so clean() should run only after every piece has been added. Each
 * delete goes through executeSQL on the caller's Statement; with doChanges false, the SQL is only
 * printed to stderr. Like ADSearch, it exposes its ID through ADObject.getAssemId.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.Assembly;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class used to collect all pieces of a single assembly.
 */
class AssemData
    implements ADObject
{
    /**
     * Either read from assem.getId() or passed in directly; every DELETE built in clean is keyed
     * on it, and getAssemId returns it.
     */
    private int assemId;
    private Assembly assem;
    private ProdData mainProd;

    // ProdData pieces of this assembly
    private ArrayList pieces;

    /**
     * assem must be non-null because its ID is read here; prod may be null, and clean only reports
     * that when verbose.
     */
    AssemData(Assembly assem, ProdData prod)
    {
        this.assemId = assem.getId();
        this.assem = assem;
        this.mainProd = prod;

        pieces = null;
    }

    /**
     * Entry for an ID known only from assembly pieces, with no Assembly or main product; clean
     * treats it as a bogus assembly and removes all of its AssemblyProduct rows.
     */
    AssemData(int assemId)
    {
        this.assemId = assemId;
        this.assem = null;
        this.mainProd = null;

        pieces = null;
    }

    void add(ProdData pd)
    {
        // The list is created on the first piece, so it stays null for an assembly with no pieces,
        // and clean relies on that null to report an empty assembly.
        if (pieces == null) pieces = new ArrayList();
        pieces.add(pd);
    }

    void clean(Statement stmt, boolean doChanges, boolean verbose)
        throws SQLException
    {
        if (verbose) {
            if (assem == null && mainProd != null) {
                System.err.println("Got null Assembly for main " + mainProd);
            } else if (mainProd == null && assem != null) {
                System.err.println("Got null main Product for " + assem);
            }
        }

        // delete Assembly entry for non-existent main Product
        if (mainProd != null && !mainProd.exists()) {
            if (verbose) {
                System.err.println("Delete Assembly data for" +
                                   " non-existant Product#" +
                                   mainProd.getId());
            }
            // A single Assembly row is expected for this assembly/product pair, so executeSQL is
            // told to expect exactly 1 deleted row.
            String delStr =
                "delete from Assembly where assem_id=" +
                assemId + " and prod_id=" +
                mainProd.getId();

            if (!doChanges) System.err.println("SQL: " + delStr);
            else executeSQL(stmt, delStr, 1, doChanges, verbose);
        }

        // delete all references to non-existent Assembly
        if (assem == null) {
            if (verbose) {
                System.err.println("Delete bogus Assembly#" + assemId);
            }
            // Any number of pieces may reference the bogus ID, so the expected count is -1, which
            // skips the row check; the method then returns without looking at individual pieces.
            String delStr =
                "delete from AssemblyProduct where assem_id=" +
                assemId;

            if (!doChanges) System.err.println("SQL: " + delStr);
            else executeSQL(stmt, delStr, -1, doChanges, verbose);
            return;
        } else if (pieces == null) {
            if (verbose) {
                System.err.println("Assembly#" + assemId + "/" +
                                   mainProd + " is empty");
            }
            return;
        }

        // Each missing piece is deleted by its own statement; a row-count mismatch throws, and the
        // pieces after it are then left untouched.
        Iterator iter = pieces.iterator();
        while (iter.hasNext()) {
            ProdData prod = (ProdData) iter.next();
            if (!prod.exists()) {
                if (verbose) {
                    System.err.println("Delete bogus Product#" +
                                       prod.getId() + " from" +
                                       " Assembly#" + assemId);
                }
                String delStr =
                    "delete from AssemblyProduct" +
                    " where assem_id=" + assemId +
                    " and prod_id=" + prod.getId();

                if (!doChanges) System.err.println("SQL: " + delStr);
                else executeSQL(stmt, delStr, 1, doChanges, verbose);
            }
        }
    }

    /**
     * The update runs only when doChanges is set; a non-negative expRows must match the row count,
     * e.g. expRows 1 with 0 rows throws "Expected to delete 1 row , not 0", while a negative
     * expRows accepts any count.
     */
    private static void executeSQL(Statement stmt, String sql, int expRows,
                                   boolean doChanges, boolean verbose)
        throws SQLException
    {
        if (doChanges) {
            int rows = stmt.executeUpdate(sql);
            if (expRows >= 0 && rows != expRows) {
                throw new SQLException("Expected to delete " +
                                       expRows + " row" +
                                       (expRows == 1 ? "" : "s") +
                                       " , not " + rows);
            }
        } else if (verbose) {
            System.err.println("SQL: " + sql + ";");
        }
    }

    public int getAssemId()
    {
        return assemId;
    }
}
