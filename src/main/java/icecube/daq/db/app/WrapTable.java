/*
 * Command-line generator that reads table metadata over a database connection and writes Java
 * source for a wrapper class and a sync class per table. The constructor does all the work:
 * processArgs fills the option fields and table list first. Each table is then looked up, checked
 * against the simple lookup-table pattern, and described by per-table parameters from ParamReader.
 * Those settings feed a WrapSource and a SyncSource, and writeSrc sends their output to a file or
 * standard output. A table without sync keys gets neither file, and some parameter failures end
 * the whole run rather than skipping one table.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.meta.Database;
import icecube.daq.db.meta.Index;
import icecube.daq.db.meta.Table;
import icecube.daq.db.meta.TableColumn;
import icecube.daq.db.sync.WrappedTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Generate wrapper and sync source files.
 */
public final class WrapTable
{
    /**
     * Set by -a; the table list then comes from the database instead of the command line.
     */
    private boolean allTables;
    /**
     * Set by -d; null sends generated source to standard output.
     */
    private File outDir;
    /**
     * Set by -p; null makes the reader's parameters be cleared for every table.
     */
    private File paramDir;
    private boolean quiet;
    /**
     * Set by -T and passed straight to each SyncSource.
     */
    private boolean timeCheckList;
    /**
     * Set by -u; skips wrapper generation for tables that already have a class in the DPT or STF
     * package, and is passed to both generators.
     */
    private boolean useExistingDPT;
    private boolean verbose;
    /**
     * Package written into every generated file.
     */
    private String pkgName;

    /**
     * Tables to process, taken from the command line or, with -a, from the database.
     */
    private String[] tableName;

    /**
     * Constructor.
     *
     * @param args command-line arguments
     */
    private WrapTable(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // Set before processArgs so that a -P option can override the default
        // "icecube.daq.db.sync.wrapper".
        pkgName = SyncUtil.SYNC_PACKAGE + ".wrapper";

        processArgs(args);

        BasicDB server = new BasicDB();
        final Database db = new Database(server.getConnection());

        if (allTables) {
            // The array is sized from getTableCount and filled from the tables iterator, so the
            // two must agree.
            tableName = new String[db.getTableCount()];
            int idx = 0;
            Iterator iter = db.tables();
            while (iter.hasNext()) {
                Table tbl = (Table) iter.next();
                tableName[idx++] = tbl.getName();
            }
        }

        final ParamReader rdr = new ParamReader(quiet);
        for (int i = 0; i < tableName.length; i++) {
            if (verbose) {
                System.out.println("=== " + tableName[i]);
            }

            // A missing table is reported and skipped; the rest of the list is still processed.
            Table rawTbl = db.getTable(tableName[i]);
            if (rawTbl == null) {
                System.err.println("Table \"" + tableName[i] +
                                   "\" does not exist");
                continue;
            }

            // Simple tables already covered by WrappedTable are skipped; others are still
            // generated, with a warning unless they are DT_Files or ProductName.
            if (isSimpleTable(rawTbl)) {
                String tblName = rawTbl.getName();
                if (WrappedTable.get(tblName) != null) {
                    System.err.println("Not generating simple table \"" +
                                       tblName + "\"");
                    continue;
                } else if (!tblName.equals("DT_Files") &&
                           !tblName.equals("ProductName"))
                {
                    System.err.println("Warning: " + tableName[i] +
                                       " looks like is could be added to " +
                                       WrappedTable.class.getName());
                }
            }

            // Without a parameter directory the reader is cleared so no settings carry over from
            // the previous table.
            if (paramDir == null) {
                rdr.clearParameters();
            } else {
                rdr.setParameters(paramDir, tableName[i]);
            }

            String classDesc = rdr.getParameter("*class");
            if (classDesc == null) {
                // Without a "*class" parameter the description comes from the reader's get call; a
                // null or empty result ends the whole run, not just this table.
                classDesc = rdr.get(tableName[i] + " class description");
                if (classDesc == null || classDesc.length() == 0) {
                    System.err.println(tableName[i] +
                                       " class description cannot be empty!");
                    return;
                }
            }

            boolean isParent;
            try {
                // A bad "*is_parent" value arrives as an Error, whose message is printed before
                // the whole run stops.
                isParent = rdr.getBoolean("*is_parent");
            } catch (Error err) {
                System.err.println(err.getMessage());
                return;
            }

            String parentTbl = rdr.getParameter("*parent");

            TblInfo tblInfo = new TblInfo(rawTbl, rdr);

            ParamEntry updateCols = ParamParser.parse(tblInfo,
                                                      rdr.getParameter("*update"));

            // A table without a primary id always forces adds; otherwise the mere presence of a
            // "*force_add" parameter, whatever its value, turns it on.
            boolean forceAdd = !tblInfo.hasPrimaryId();
            if (!forceAdd) {
                forceAdd = rdr.getParameter("*force_add") != null;
            }

            WrapSource wrapSrc;
            // With -u, a table whose name already resolves to a class in either package gets no
            // wrapper, only a sync class.
            if (useExistingDPT &&
                (isPackageClass(SyncUtil.DPT_PACKAGE, tblInfo.getName()) ||
                 isPackageClass(SyncUtil.STF_PACKAGE, tblInfo.getName())))
            {
                wrapSrc = null;
            } else {
                try {
                    wrapSrc =
                        new WrapSource(tblInfo, classDesc, forceAdd,
                                       useExistingDPT, isParent, parentTbl,
                                       updateCols);
                } catch (BadColumnException bce) {
                    // A bad column skips this table entirely, including its sync class.
                    bce.printStackTrace();
                    continue;
                }

                wrapSrc.build();
            }

            String syncKeysStr = rdr.getParameter("*keys");
            // Sync keys are required; without them nothing is written for this table, not even the
            // wrapper already built.
            if (syncKeysStr == null) {
                System.err.println("No sync keys for " + tableName[i] + "!");
            } else {
                ParamEntry syncKeys = ParamParser.parse(tblInfo, syncKeysStr);

                String syncOverlapStr = rdr.getParameter("*overlap");
                ParamEntry syncOverlap;
                if (syncOverlapStr == null) {
                    // The overlap columns default to the sync keys.
                    syncOverlap = syncKeys;
                } else {
                    syncOverlap =
                        ParamParser.parse(tblInfo,
                                          syncOverlapStr);
                }

                String syncUpdate =
                    rdr.getParameter("*update_text");

                SyncSource syncSrc =
                    new SyncSource(tblInfo, classDesc, useExistingDPT,
                                   timeCheckList, syncKeys,
                                   syncOverlap, isParent, parentTbl,
                                   updateCols, syncUpdate);
                syncSrc.build();

                // The wrapper is written before the sync class, and only when one was built.
                if (wrapSrc != null) {
                    writeSrc(wrapSrc);
                }

                writeSrc(syncSrc);
            }
        }
    }

    private static boolean isPackageClass(String pkgName, String className)
    {
        String fullName = pkgName + "." + className;

        // A class counts as present when Class.forName can load it by its fully qualified name.
        try {
            Class.forName(fullName);
            return true;
        } catch (ClassNotFoundException cnfe) {
            // ignore exception
        }

        return false;
    }

    private boolean isSimpleTable(Table tbl)
    {
        // A simple table has exactly two columns, a single-column primary key, and a varchar as
        // the other column.
        if (tbl.getNumberOfColumns() != 2) {
            return false;
        }

        String primaryName = null;

        Iterator idxIter = tbl.indexes();
        while (idxIter.hasNext()) {
            Index idx = (Index) idxIter.next();
            if (!idx.isPrimary()) {
                continue;
            }

            final String[] idxCols = idx.getColumnNames();
            if (idxCols.length != 1) {
                continue;
            }

            primaryName = idxCols[0];
        }

        if (primaryName == null) {
            return false;
        }

        // The primary key column is skipped, so the result depends only on the type of the
        // remaining column.
        Iterator iter = tbl.columns();
        while (iter.hasNext()) {
            TableColumn tblCol = (TableColumn) iter.next();
            if (tblCol.getName().equals(primaryName)) {
                continue;
            }

            if (tblCol.getTypeName().equals("varchar")) {
                return true;
            }
        }

        return false;
    }

    private void processArgs(String[] args)
    {
        ArrayList tables = new ArrayList();

        boolean usage = false;

        for (int i = 0; i < args.length; i++) {
            // Arguments shorter than two characters or not starting with '-' are table names, so a
            // lone "-" is a table name; options match on their second character only, so "-all"
            // acts as -a.
            if (args[i].length() < 2 || args[i].charAt(0) != '-') {
                tables.add(args[i]);
            } else if (args[i].charAt(1) == 'a') {
                allTables = true;
            } else if (args[i].charAt(1) == 'd') {
                // The value is the next argument; a missing value, a second -d, or a path that is
                // not an existing directory stops parsing and triggers the usage message.
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for " +
                                       "'-d(irectory)'");
                    usage = true;
                    break;
                }

                if (outDir != null) {
                    System.err.println("Multiple directories specified");
                    usage = true;
                    break;
                }

                File tmpFile = new File(args[i]);
                if (!tmpFile.exists()) {
                    System.err.println("Directory \"" + tmpFile +
                                       "\" does not exist");
                    usage = true;
                    break;
                }

                if (!tmpFile.isDirectory()) {
                    System.err.println("\"" + tmpFile +
                                       "\" is not a directory");
                    usage = true;
                    break;
                }

                outDir = tmpFile;
            } else if (args[i].charAt(1) == 'P') {
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for " +
                                       "'-P(ackageName)'");
                    usage = true;
                    break;
                }

                // Any value is accepted, and a repeated -P replaces the earlier one.
                pkgName = args[i];
            } else if (args[i].charAt(1) == 'p') {
                // Checked the same way as -d: a missing value, a repeat, or a path that is not an
                // existing directory stops parsing.
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for " +
                                       "'-p(aramDirectory)'");
                    usage = true;
                    break;
                }

                if (paramDir != null) {
                    System.err.println("Multiple parameter " +
                                       "directories specified");
                    usage = true;
                    break;
                }

                File tmpFile = new File(args[i]);
                if (!tmpFile.exists()) {
                    System.err.println("Parameter directory \"" +
                                       tmpFile + "\" does not exist");
                    usage = true;
                    break;
                }

                if (!tmpFile.isDirectory()) {
                    System.err.println("\"" + tmpFile +
                                       "\" is not a directory");
                    usage = true;
                    break;
                }

                paramDir = tmpFile;
            } else if (args[i].charAt(1) == 'q') {
                quiet = true;
            } else if (args[i].charAt(1) == 'T') {
                timeCheckList = true;
            } else if (args[i].charAt(1) == 'u') {
                useExistingDPT = true;
            } else if (args[i].charAt(1) == 'v') {
                verbose = true;
            } else {
                // An unknown option marks a usage error, but parsing continues through the
                // remaining arguments.
                System.err.println("Unknown option '" + args[i] + "'");
                usage = true;
            }
        }

        if (!usage && quiet && verbose) {
            System.err.println("Cannot specify both -q(uiet) and -v(erbose)");
            usage = true;
        }

        if (!usage) {
            // Exactly one source of tables is allowed: names on the command line or -a, not both
            // and not neither.
            if (tables.size() == 0 && !allTables) {
                System.err.println("No tables specified");
                usage = true;
            } else if (tables.size() > 0) {
                if (allTables) {
                    System.err.println("Cannot specify both -a(llTables)" +
                                       " and one or more table names.");
                    usage = true;
                } else {
                    tableName = new String[tables.size()];
                    tables.toArray(tableName);
                }
            }
        }

        if (usage) {
            // Any usage error prints the synopsis and exits with status 1, so the constructor
            // never runs with bad options.
            System.err.println("Usage: " + getClass().getName() +
                               " [-a(llTables)]" +
                               " [-d outputDirectory]" +
                               " [-P packageName]" +
                               " [-p paramDirectory]" +
                               " [-q(uiet)]" +
                               " [-T(imeCheckList)]" +
                               " [-u(seExistingDPTTables)]" +
                               " [-v(erbose)]" +
                               " tableName [tableName ...]");
            System.exit(1);
        }
    }

    private void writeSrc(JavaSource src)
    {
        PrintStream out;

        if (outDir == null) {
            out = System.out;
        } else {
            // Each source goes to <outDir>/<name>.java, replacing any existing file; if it cannot
            // be opened the error is printed and that source is skipped.
            File outFile = new File(outDir,
                                    src.getName() + ".java");
            try {
                FileOutputStream outStream = new FileOutputStream(outFile);
                out = new PrintStream(outStream);
            } catch (IOException ioe) {
                System.err.println("Couldn't write to " + outFile);
                return;
            }
        }

        src.dump(out, pkgName);

        // Only file streams are closed, so System.out stays usable for later sources.
        if (outDir != null) {
            out.close();
        }
    }

    /**
     * Main method.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // All generation happens in the constructor; the instance itself is discarded.
        new WrapTable(args);
    }
}
