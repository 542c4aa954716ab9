/*
 * Command-line tool that loads every Product, Assembly and AssemblyProduct row, links each
 * assembly and each assembly-product entry to its product, and then has each resulting assembly
 * record clean itself. The constructor parses the arguments, opens the database, runs findBroken
 * and closes the statement and connection even if findBroken throws. findBroken sorts the products
 * by ID so binary search can find them, and builds AssemData records kept sorted by assembly ID.
 * It makes placeholder records for product or assembly IDs with no matching row, then calls clean
 * on each record with the -d and -v flags.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.Assembly;
import icecube.daq.db.domprodtest.AssemblyProduct;
import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.domprodtest.Product;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Search for Assembly-related tables with rows which do not have
 * matching Product rows
 */
public final class FindBrokenAssem
{
    /**
     * Set from the first non-option argument; if it is still null after parsing, the constructor
     * uses "domprodtest".
     */
    private String dbName;

    /**
     * Set by -d and passed to every AssemData.clean call.
     */
    private boolean doChanges;
    private boolean verbose;

    private FindBrokenAssem(String[] args)
        throws IOException, SQLException
    {
        processArgs(args);

        if (dbName == null) {
            dbName = "domprodtest";
        }

        BasicDB server = new BasicDB(dbName);

        Connection conn = server.getConnection();
        Statement stmt = BasicDB.getStatement(conn);

        // Close errors in the finally block are swallowed so they cannot replace an exception
        // thrown by findBroken.
        try {
            findBroken(stmt);
        } finally {
            // close this statement
            try {
                stmt.close();
            } catch (SQLException se) {
                // ignore errors on close
            }

            // close this connection
            try {
                conn.close();
            } catch (SQLException se) {
                // ignore errors on close
            }
        }

    }

    private void findBroken(Statement stmt)
        throws SQLException
    {
        // The same comparator must be used for sorting and for every binarySearch on prodList, or
        // the search results are undefined.
        Comparator cmpById = new CompareDBObjById();

        // build a list of all IDs in the Product table
        //
        Product[] prodList = Product.list(stmt);
        Arrays.sort(prodList, cmpById);

        // build a list of comprehensive assembly data objects
        //
        Assembly[] assemList = Assembly.list(stmt);
        Arrays.sort(assemList, cmpById);

        // A single reusable probe whose ID is reset before each search, so the sorted Product
        // array can be searched without building a Product.
        final DummyObject dummy = new DummyObject();

        ArrayList dataList = new ArrayList();
        for (int i = 0; i < assemList.length; i++) {
            ProdData prod;

            // see if assembly is present in Product table
            dummy.setId(assemList[i].getProductId());

            final int idx = Arrays.binarySearch(prodList, dummy, cmpById);
            // A negative index means no Product row has this ID, so the ProdData is built from the
            // bare ID instead.
            if (idx < 0) {
                prod = new ProdData(assemList[i].getProductId());
            } else {
                prod = new ProdData(prodList[idx]);
            }

            // include this assembly
            dataList.add(new AssemData(assemList[i], prod));
        }

        Comparator cmpByAsmId = new CompareAsmDataByAsmId();
        // dataList must be sorted by the same comparator before the binarySearch calls in the next
        // loop.
        Collections.sort(dataList, cmpByAsmId);

        // build a list of comprehensive assembly-product data objects
        //
        final ADSearch srch = new ADSearch();
        AssemblyProduct[] apList = AssemblyProduct.list(stmt);
        for (int i = 0; i < apList.length; i++) {
            AssemData ad;

            // see if parent assembly exists in current list
            srch.setAssemId(apList[i].getAssemblyId());

            final int asmIdx = Collections.binarySearch(dataList, srch,
                                                        cmpByAsmId);
            // An AssemblyProduct whose assembly is not in the list gets a new placeholder record,
            // and the list is re-sorted at once because later searches need sorted order.
            if (asmIdx < 0) {
                ad = new AssemData(apList[i].getAssemblyId());
                dataList.add(ad);

                Collections.sort(dataList, cmpByAsmId);
            } else {
                ad = (AssemData) dataList.get(asmIdx);
            }

            dummy.setId(apList[i].getProductId());

            final int prodIdx = Arrays.binarySearch(prodList, dummy, cmpById);
            if (prodIdx < 0) {
                ad.add(new ProdData(apList[i].getProductId()));
            } else {
                ad.add(new ProdData(prodList[prodIdx]));
            }
        }

        // clean runs only after every AssemblyProduct row has been attached to its assembly
        // record.
        Iterator iter = dataList.iterator();
        while (iter.hasNext()) {
            AssemData ad = (AssemData) iter.next();

            ad.clean(stmt, doChanges, verbose);
        }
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
            // Only the second character is checked, so "-dry" counts as -d; a lone "-" is shorter
            // than two characters and is taken as a database name.
            if (args[i].length() >= 2 && args[i].charAt(0) == '-') {
                if (args[i].charAt(1) == 'd') {
                    doChanges = true;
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
                               " [-v(erbose)]" +
                               " [databaseName]" +
                               "");
            System.exit(1);
        }
    }

    public static void main(String[] args)
        throws IOException, SQLException
    {
        new FindBrokenAssem(args);
    }
}

// end FindBrokenAssem
