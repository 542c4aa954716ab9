/*
 * Command-line tool that removes orphaned rows and then finds Products that share a key, keeping
 * one of each group and redirecting or deleting the rest. The constructor parses the arguments,
 * opens the database, initializes ProdUsage, gets a map from each Product to its ProdUsage from
 * the orphanage, and passes that map to processProductUsage. findDuplicates groups the map's
 * entries by key, clearDuplicates chooses the entry to keep in each group, and unless -o is given
 * the remaining products are checked and unreferenced or unused ones deleted. Every statement goes
 * through executeSQL, which runs it only with -d and checks the affected row count, and deleted
 * products are removed from the shared usage map.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.domprodtest.Product;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.meta.Database;
import icecube.daq.db.orphan.UsageCount;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Search for Products with duplicate info
 */
public final class FindDupProds
{
    private String dbName;

    /**
     * -d executes changes (otherwise a dry run), -o stops after duplicate handling, -u allows
     * deleting unused products, and -v prints actions and SQL.
     */
    private boolean doChanges, onlyDups, unusedDelete, verbose;

    private FindDupProds(String[] args)
        throws IOException, SQLException
    {
        processArgs(args);

        if (dbName == null) {
            dbName = "domprodtest";
        }

        BasicDB server = new BasicDB(dbName);
        Database db = new Database(server.getConnection());
        Statement stmt = db.getStatement();

        // Initialized before the orphanage builds the usage map, whose values are later read as
        // ProdUsage objects.
        ProdUsage.initialize(stmt);

        ProdOrphanage orphanage = new ProdOrphanage();
        // Maps each Product to its ProdUsage; later steps remove the entries of products they
        // delete.
        HashMap usage = orphanage.findOrphans(db, stmt);

        // delete orphaned rows
        orphanage.delete(stmt, verbose, !doChanges);

        // now check product duplicates
        processProductUsage(stmt, usage);

        // close this statement
        try {
            stmt.close();
        } catch (SQLException se) {
            // ignore errors on close
        }
    }

    /**
     * Delete ProdUsage objects from the database.
     *
     * @param stmt statement used to delete entries
     * @param usage map of ProdUsage objects by Product
     * @param dupMap map of ProdUsage objects by key
     */
    private void clearDuplicates(Statement stmt, HashMap usage, HashMap dupMap)
        throws SQLException
    {
        // Each dupMap value is either a single ProdUsage, for a key seen once, or an ArrayList of
        // two or more that share the key.
        Iterator dIter = dupMap.keySet().iterator();
        while (dIter.hasNext()) {
            final String key = (String) dIter.next();

            // ignore unique objects
            Object obj = dupMap.get(key);
            if (!(obj instanceof ArrayList)) {
                continue;
            }

            // get the list of possible duplicates
            ArrayList list = (ArrayList) dupMap.get(key);

            // best ends as the referenced entry with the most table rows, the first one winning
            // ties, and multiBest records whether more than one entry is referenced. Example: row
            // counts 0, 4, 9 make best the entry with 9 and set multiBest; counts 0, 0 leave best
            // null.
            ProdUsage best = null;
            boolean multiBest = false;

            // scan list looking for the object with the most usage
            Iterator lIter = list.iterator();
            while (lIter.hasNext()) {
                ProdUsage pu = (ProdUsage) lIter.next();

                final int numRows = pu.getTableRowCount();
                if (numRows > 0) {
                    if (best == null) {
                        best = pu;
                    } else {
                        multiBest = true;
                        if (numRows > best.getTableRowCount()) {
                            best = pu;
                        }
                    }
                }
            }

            // With no referenced entry in the group, the first list member is kept.
            if (best == null) {
                best = (ProdUsage) list.get(0);
            }

            // If at most one entry is referenced, the others hold no table rows and can simply be
            // deleted; otherwise their references are first moved to best.
            if (!multiBest) {
                deleteSimpleDuplicates(stmt, usage, list, best);
            } else {
                deleteReferencedDuplicates(stmt, usage, list, best);
            }
        }
    }

    private void deleteAssembly(Statement stmt, Product prod, int expRows)
        throws SQLException
    {
        // Deletes by prod_id; executeSQL checks that exactly expRows rows were affected.
        String dStr = new StringBuffer("delete from Assembly where ").append("prod_id=").
            append(prod.getId()).toString();
        executeSQL(stmt, dStr, expRows);
    }

    private void deleteAssemblyProduct(Statement stmt, Product prod, int expRows)
        throws SQLException
    {
        String dStr = new StringBuffer("delete from AssemblyProduct where ").
            append("prod_id=").append(prod.getId()).toString();
        executeSQL(stmt, dStr, expRows);

    }

    private void deleteProduct(Statement stmt, Product prod, int expRows)
        throws SQLException
    {
        String dStr = new StringBuffer("delete from Product where prod_id=").
            append(prod.getId()).toString();
        executeSQL(stmt, dStr, expRows);
    }

    /**
     * For each entry other than best, repoints every counted table row to best's product ID, then
     * deletes the entry's AssemblyProduct, Assembly and Product rows wherever their counts are
     * positive.
     */
    private void deleteReferencedDuplicates(Statement stmt, HashMap usage,
                                            ArrayList dupList, ProdUsage best)
        throws SQLException
    {
        final Product bestProd = best.getProduct();

        // update references and delete duplicate data rows
        Iterator iter = dupList.iterator();
        while (iter.hasNext()) {
            ProdUsage pu = (ProdUsage) iter.next();

            if (pu == best) {
                continue;
            }

            final Product prod = pu.getProduct();

            // Messages are printed in dry runs too, so the user sees what -d would change.
            if (verbose || !doChanges) {
                System.err.println("Switching references from " +
                                   pu.toProductString() + " to " +
                                   best.toProductString());
            }

            // update references to the duplicate product ID
            Iterator tblIter = pu.listTables();
            while (tblIter.hasNext()) {
                UsageCount uc = (UsageCount) tblIter.next();

                // Example: with best ID 12, duplicate ID 40 and table T, this builds "update T set
                // prod_id=12 where prod_id=40" and expects uc.getCount() rows to change.
                String dStr =
                    new StringBuffer("update ").append(uc.getTableName()).
                    append(" set prod_id=").append(bestProd.getId()).
                    append(" where prod_id=").append(prod.getId()).toString();
                executeSQL(stmt, dStr, uc.getCount());
            }

            // delete AssemblyProduct references
            if (pu.getAssemblyProductCount() > 0) {
                deleteAssemblyProduct(stmt, prod, pu.getAssemblyProductCount());
            }

            // delete Assembly references
            if (pu.getAssemblyCount() > 0) {
                deleteAssembly(stmt, prod, pu.getAssemblyCount());
            }

            // delete Product duplicate
            if (pu.getProductCount() > 0) {
                deleteProduct(stmt, prod, pu.getProductCount());
            }

            // we've deleted this item, so remove it from the usage map
            usage.remove(prod);
        }
    }

    /**
     * Deletes the Assembly, AssemblyProduct and Product rows of each entry other than best. An
     * entry that still has table rows is reported and skipped, because no references are moved
     * here.
     */
    private void deleteSimpleDuplicates(Statement stmt, HashMap usage,
                                        ArrayList dupList, ProdUsage best)
        throws SQLException
    {
        Iterator iter = dupList.iterator();
        while (iter.hasNext()) {
            ProdUsage pu = (ProdUsage) iter.next();

            if (pu == best) {
                continue;
            }

            // this should not happen!
            if (pu.getTableRowCount() > 0) {
                System.err.println("ERROR: Cannot delete referenced " + pu);
                continue;
            }

            if (verbose || !doChanges) {
                System.err.println("Deleting " + pu.toProductString() +
                                   " which duplicates " + best.toProductString());
            }

            final Product prod = pu.getProduct();

            if (pu.getAssemblyCount() > 0) {
                deleteAssembly(stmt, prod, pu.getAssemblyCount());
            }

            if (pu.getAssemblyProductCount() > 0) {
                deleteAssemblyProduct(stmt, prod, pu.getAssemblyProductCount());
            }

            if (pu.getProductCount() > 0) {
                deleteProduct(stmt, prod, pu.getProductCount());
            }

            // we've deleted this item, so remove it from the usage map
            usage.remove(prod);
        }
    }

    /**
     * Runs the SQL only when -d is set and throws if the affected row count differs from expRows.
     * Example: expRows 1 with 2 rows deleted gives "Expected to delete 1 row , not 2". In a dry
     * run the SQL is only printed, and only with -v.
     */
    private void executeSQL(Statement stmt, String sql, int expRows)
        throws SQLException
    {
        if (doChanges) {
            int rows = stmt.executeUpdate(sql);
            if (rows != expRows) {
                throw new SQLException("Expected to delete " + expRows +
                                       " row" + (expRows == 1 ? "" : "s") +
                                       " , not " + rows);
            }
        } else if (verbose) {
            System.err.println("SQL: " + sql);
        }
    }

    /**
     * Groups ProdUsage entries by getKey and skips null keys. The first entry for a key is stored
     * as is, and the second turns the value into a list. Example: keys A, B, A give A a list of
     * the first and third entries and B the single second entry.
     */
    private HashMap findDuplicates(HashMap usage)
        throws SQLException
    {
        HashMap dupMap = new HashMap();

        Iterator uIter = usage.values().iterator();
        while (uIter.hasNext()) {
            ProdUsage pUsage = (ProdUsage) uIter.next();

            final String key = pUsage.getKey();
            if (key == null) {
                continue;
            }

            if (!dupMap.containsKey(key)) {
                dupMap.put(key, pUsage);
                continue;
            }

            ArrayList list;

            Object obj = dupMap.get(key);
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                list.add(obj);
                dupMap.put(key, list);
            }

            list.add(pUsage);
        }

        return dupMap;
    }

    /**
     * Process command line arguments
     *
     * @param args command line arguments
     */
    private void processArgs(String[] args)
    {
        boolean usage = false;

        for (int i = 0; i < args.length; i++) {
            // Only the second character is checked, so "-only" counts as -o; a lone "-" is taken
            // as a database name.
            if (args[i].length() >= 2 && args[i].charAt(0) == '-') {
                if (args[i].charAt(1) == 'd') {
                    doChanges = true;
                } else if (args[i].charAt(1) == 'o') {
                    onlyDups = true;
                } else if (args[i].charAt(1) == 'u') {
                    unusedDelete = true;
                } else if (args[i].charAt(1) == 'v') {
                    verbose = true;
                } else {
                    System.err.println("Unknown option '" + args[i] + "'");
                    usage = true;
                }
            } else if (dbName == null) {
                dbName = args[i];
            } else {
                System.err.println("Multiple databases specified");
                usage = true;
            }
        }

        // Any bad argument prints the usage line and exits with status 1 before a connection is
        // opened.
        if (usage) {
            System.err.println("Usage: " + getClass().getName() +
                               " [-d(oChanges)]" +
                               " [-o(nlyDups)]" +
                               " [-u(nusedDelete)]" +
                               " [-v(erbose)]" +
                               " [databaseName]" +
                               "");
            System.exit(1);
        }
    }

    /**
     * Duplicates are cleared first, so the later checks see only the products still in usage.
     */
    private void processProductUsage(Statement stmt, HashMap usage)
        throws SQLException
    {
        HashMap dupMap = findDuplicates(usage);
        clearDuplicates(stmt, usage, dupMap);

        if (!onlyDups) {
            // Entries are dropped through uIter.remove, because removing them from the map
            // directly while iterating would make the iterator fail.
            Iterator uIter = usage.keySet().iterator();
            while (uIter.hasNext()) {
                Product prod = (Product) uIter.next();

                ProdUsage pUsage = (ProdUsage) usage.get(prod);

                ProductType type = pUsage.getType();

                // Prints a warning for any product whose Product row count is not 1, naming its
                // type by type ID when the type is unknown.
                if (pUsage.getProductCount() != 1) {
                    String typeName;
                    if (type == null) {
                        typeName = "Unknown[" + prod.getTypeId() + "]";
                    } else {
                        typeName = type.getName();
                    }

                    System.err.println(typeName + "#" + prod.getId() + " has " +
                                       pUsage.getProductCount() +
                                       " Product rows (expected 1)");
                }

                // A product with no Assembly, AssemblyProduct or table rows is deleted without
                // needing -u, and all of its counted Product rows are expected to go.
                if (pUsage.getAssemblyCount() == 0 &&
                    pUsage.getAssemblyProductCount() == 0 &&
                    pUsage.getTableRowCount() == 0)
                {
                    if (verbose || !doChanges) {
                        System.err.println("Deleting unreferenced " +
                                           pUsage.toProductString());
                    }

                    // delete unused product
                    deleteProduct(stmt, prod, pUsage.getProductCount());
                    // Removing through the iterator keeps the iteration over the usage map valid.
                    uIter.remove();
                    continue;
                }

                // Unused products leave the map whether or not -u deleted them. With -u their
                // Assembly rows are deleted first and exactly one Product row is expected to go.
                if (pUsage.isUnused()) {
                    if (unusedDelete) {
                        if (verbose || !doChanges) {
                            System.err.println("Deleting unused " +
                                               pUsage.toProductString());
                        }

                        if (pUsage.getAssemblyCount() > 0) {
                            deleteAssembly(stmt, prod, pUsage.getAssemblyCount());
                        }

                        deleteProduct(stmt, prod, 1);
                    }

                    uIter.remove();
                    continue;
                }

                // Products still in the map are checked, and any that fail isValid are printed
                // with a "----" prefix.
                pUsage.checkAssembly();

                if (!pUsage.isValid()) {
                    System.err.println("----: " + pUsage);
                }
            }
        }
    }

    public static void main(String[] args)
        throws IOException, SQLException
    {
        new FindDupProds(args);
    }
}

// end FindDupProds
