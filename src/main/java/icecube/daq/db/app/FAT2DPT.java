/*
 * Compares DOM records held in the "fat" database with those in the "domprodtest" database and,
 * when asked, brings domprodtest into line with FAT. The constructor runs everything in a fixed
 * order. It builds a map keyed by FAT DOM id from the doms and domtune tables, closes that
 * connection, then builds a second map from domprodtest assemblies, product names and the newest
 * configuration rows. compareInfo walks the FAT map, finds each DOM's domprodtest partner, and
 * checks that their main boards overlap. It then reconciles names and configuration. Flags set by
 * processArgs, plus oldNameTbl set by readProductName, are the state shared by all later steps.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.BasicDB;
import icecube.daq.db.domprodtest.DOMProdTestException;
import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.DOMProduct;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.MainBoardProduct;
import icecube.daq.db.domprodtest.NowFunction;
import icecube.daq.db.domprodtest.Technician;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Compare product high-level info between FAT and domprodtest
 */
public final class FAT2DPT
{
    /**
     * Table, key column and column list handed to DOMProdTestUtil.addId by addConfiguration; the
     * order of CONFIG_COLUMNS must match the order of values in configData.
     */
    private static final String CONFIG_TABLE = "FAT_DOM_Configuration";
    private static final String CONFIG_KEY = "fat_config_id";
    private static final String[] CONFIG_COLUMNS = {
        "prod_id", "fat_connection_id", "lc_mode", "max_hv", "date",
    };

    /**
     * Table, key column and column list handed to DOMProdTestUtil.getOrAddId by getConnection;
     * CONNECT_COLUMNS order must match the order of connData.
     */
    private static final String CONNECT_TABLE = "FAT_Connection";
    private static final String CONNECT_KEY = "fat_connection_id";
    private static final String[] CONNECT_COLUMNS = {
        "lab_id", "domhub", "dor", "wire", "wire_position",
    };

    /**
     * Set by -d; when false, executeSQL runs nothing, and !doChanges is passed as the final flag
     * to every create and add helper.
     */
    private boolean doChanges;
    /**
     * Set by -f; lets compareInfo create a domprodtest DOM for a FAT DOM it cannot match.
     */
    private boolean forceDoms;
    /**
     * The first -v sets verbose; a second -v also sets extraVerbose, so extraVerbose is never true
     * without verbose.
     */
    private boolean verbose;
    private boolean extraVerbose;
    /**
     * Laboratory name from -l; when null, compareInfo uses the one-argument Laboratory
     * constructor.
     */
    private String labName;
    /**
     * Set by readProductName when only the two-column ProductName query works; it selects the
     * short insert and blocks the explanation/theme update in updateNameInfo.
     */
    private boolean oldNameTbl;

    /**
     * Compare historical info between FAT and domprodtest databases.
     *
     * @param args command-line arguments
     *
     * @throws DOMProdTestException if there is a problem
     */
    private FAT2DPT(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // processArgs may call System.exit on bad arguments, which happens before any database
        // connection is opened.
        processArgs(args);

        // FAT phase; its statement and connection are closed in the finally block before
        // domprodtest is opened, so at most one connection is open at a time and fatDomInfo lives
        // on as plain objects.
        BasicDB fatDB = new BasicDB("fat");
        Connection conn = fatDB.getConnection();
        Statement stmt = conn.createStatement();

        HashMap fatDomInfo;
        try {
            // loadFATDOM has to run first, because addFATTune checks each tuning row against the
            // main board list and name already collected from the doms table.
            fatDomInfo = loadFATDOM(stmt);
            addFATTune(stmt, fatDomInfo);
        } finally {
            try {
                stmt.close();
            } catch (SQLException se) {
                // ignore errors
            }

            try {
                conn.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }

        // domprodtest phase; the same statement serves both loading and every later insert or
        // update.
        BasicDB dptDB = new BasicDB("domprodtest");
        conn = dptDB.getConnection();
        stmt = conn.createStatement();

        try {
            // addDPTTune attaches the newest stored configuration to dptInfo, so compareInfo can
            // tell whether FAT values differ.
            HashMap dptInfo = loadDPT(stmt);
            addDPTTune(stmt, dptInfo);

            compareInfo(stmt, fatDomInfo, dptInfo);
        } finally {
            try {
                stmt.close();
            } catch (SQLException se) {
                // ignore errors
            }

            try {
                conn.close();
            } catch (SQLException se) {
                // ignore errors
            }
        }
    }

    /**
     * Add DOM configuration data
     *
     * @param stmt database Statement
     * @param lab laboratory object
     * @param prodId DOM product ID
     * @param connId configuration connection ID
     * @param lcMode DOM local coincidence mode
     * @param maxHV max DOM high-voltage
     *
     * @return configuration ID
     */
    private int addConfiguration(Statement stmt, Laboratory lab, int prodId,
                                 int connId, int lcMode, int maxHV)
        throws SQLException
    {
        // Values must follow CONFIG_COLUMNS order; lc_mode receives LCMode.get(lcMode) rather than
        // the raw int, and the date column gets a NowFunction.
        final Object configData[] = {
            new Integer(prodId),
            new Integer(connId),
            LCMode.get(lcMode),
            new Integer(maxHV),
            new NowFunction(),
        };

        // The new configuration id is bounded by the laboratory's minimum and maximum id; the last
        // flag is !doChanges.
        return (DOMProdTestUtil.addId(stmt, CONFIG_TABLE, CONFIG_KEY,
                                      CONFIG_COLUMNS, configData,
                                      lab.getMinimumId(), lab.getMaximumId(),
                                      false, !doChanges));
    }

    /**
     * Create a new DOM in the domprodtest database.
     *
     * @param stmt database Statement
     * @param lab laboratory object
     * @param tech technician object
     * @param info DOM info
     *
     * @return DOMInfo for the new DOM, or <tt>null</tt> if it was not created
     *
     * @throws SQLException if there is a problem
     */
    private DOMInfo addDPTDOM(Statement stmt, Laboratory lab,
                              Technician tech, DOMInfo info)
        throws SQLException
    {
        String domId = info.getDOMId();

        MBInfo mbInfo = null;
        // Accepts exactly one main board; on finding a second it reports the DOM and returns null.
        Iterator mbIter = info.mainboardIterator();
        while (mbIter.hasNext()) {
            if (mbInfo != null) {
                System.err.println("Cannot add DOM " + domId +
                                   "; multiple main board entries");
                return null;
            }

            mbInfo = (MBInfo) mbIter.next();
        }

        // The serial of the single FAT main board becomes the hardware serial of the new
        // domprodtest main board product.
        String hardSerial = mbInfo.getHardwareSerial();
        MainBoardProduct mbProd;
        try {
            // Any creation failure is printed and yields null, which compareInfo treats as "could
            // not be created".
            mbProd = MainBoardProduct.create(stmt, lab, hardSerial, !doChanges);
        } catch (DOMProdTestException dpte) {
            System.err.println("Could not create main board " + hardSerial +
                               " for DOM " + domId + ": " + dpte.getMessage());
            dpte.printStackTrace();
            return null;
        }

        // Nothing is read back from the database, so the current time stands in as the main board
        // timestamp in the returned info.
        Timestamp newStamp = new Timestamp(System.currentTimeMillis());
        // mbNew is built from the new main board but is not passed on; the returned DOMInfo is
        // built separately below.
        MBInfo mbNew =
            new MBInfo(mbProd.getId(), mbProd.getHardwareSerial(), newStamp);

        DOMProduct domProd;
        try {
            // The DOM product is created with a link to the main board id just obtained, so the
            // main board must exist first.
            domProd = DOMProduct.create(stmt, lab, tech, mbProd.getId(), domId,
                                        !doChanges);
        } catch (DOMProdTestException dpte) {
            System.err.println("Could not create DOM " + domId + " (main board " +
                               hardSerial + "): " + dpte.getMessage());
            dpte.printStackTrace();
            return null;
        }

        // Built with the same five-argument constructor loadDPT uses, so the new DOM looks like
        // one read from domprodtest.
        return new DOMInfo(mbProd.getId(), mbProd.getHardwareSerial(), newStamp,
                           domProd.getId(), domProd.getTagSerial());
    }

    /**
     * Add tuning information from the FAT_DOM_Configuration table
     *
     * @param stmt database statement
     * @param domMap Map of known DOMInfo objects
     */
    private void addDPTTune(Statement stmt, HashMap domMap)
        throws SQLException
    {
        // Collections.binarySearch only works on a list sorted with the same comparator, so the
        // DOMInfo list is sorted here once and searched by product id for every row.
        CompareDBObjById compareObj = new CompareDBObjById();

        ArrayList infoList = new ArrayList(domMap.values());
        Collections.sort(infoList, compareObj);

        // Ordering by prod_id, then date descending, puts each product's newest configuration
        // first; the prevProdId check relies on this.
        final String tuneQry =
            "select dc.prod_id,dc.lc_mode,dc.max_hv,c.domhub,c.dor,c.wire,c.wire_position from FAT_DOM_Configuration dc,FAT_Connection c where dc.fat_connection_id=c.fat_connection_id order by dc.prod_id,dc.date desc";

        DummyObject dummy = new DummyObject();

        // -1 is the "no previous row" marker, so the first row is never skipped.
        int prevProdId = -1;

        ResultSet rs = stmt.executeQuery(tuneQry);
        while (rs.next()) {
            // get data values
            int prodId = rs.getInt(1);
            // Later rows for the same product are older configurations and are ignored.
            if (prodId == prevProdId) {
                // only use latest config data
                continue;
            }
            prevProdId = prodId;

            // The reusable DummyObject carries only the id so it can be compared against DOMInfo
            // entries.
            dummy.setId(prodId);
            int idx = Collections.binarySearch(infoList, dummy, compareObj);
            // A negative index means no loaded DOM has this product id; such rows are reported
            // only with -v.
            if (idx < 0) {
                if (verbose) {
                    System.err.println("Found FAT_DOM_Configuration entry for" +
                                       " unknown Product#" + prodId);
                }
                continue;
            }
            DOMInfo info = (DOMInfo) infoList.get(idx);

            String lcModeStr = rs.getString(2);
            int maxHV = rs.getInt(3);
            String domhub = rs.getString(4);
            int dorCard = rs.getInt(5);
            int wirePair = rs.getInt(6);
            String wirePosStr = rs.getString(7);

            // A negative value from LCMode.get marks an unrecognised mode string, and the row is
            // skipped.
            int lcMode = LCMode.get(lcModeStr);
            if (lcMode < 0) {
                System.err.println("Bad LC mode \"" + lcModeStr +
                                   "\" for Product#" + prodId);
                continue;
            }

            // The wire position must be exactly one character; null, empty or multi-character
            // values such as "AB" skip the row.
            if (wirePosStr == null || wirePosStr.length() != 1) {
                System.err.println("Bad wire position \"" + wirePosStr +
                                   "\" for Product#" + prodId);
                continue;
            }

            char wirePos = wirePosStr.charAt(0);

            info.update(maxHV, lcMode, domhub, dorCard, wirePair, wirePos);
        }
    }

    /**
     * Add additional tuning information from domtune
     *
     * @param stmt database statement
     * @param domMap Map of known DOMInfo objects
     */
    private void addFATTune(Statement stmt, HashMap domMap)
        throws SQLException
    {
        // Each domtune row either adds a DOM not seen in fat.doms or, after consistency checks,
        // adds tuning data to the existing entry.
        final String tuneQry =
            "select mbid,thedomid,thename,explanation,theme,hvmax,lcmode,domhub,card,pair,ab from domtune";

        ResultSet rs = stmt.executeQuery(tuneQry);
        while (rs.next()) {
            // get data values
            String mbId = rs.getString(1);
            String domId = rs.getString(2);
            String name =  rs.getString(3);
            String explanation = rs.getString(4);
            String theme = rs.getString(5);
            float hvMax = rs.getFloat(6);
            int lcMode = rs.getInt(7);
            String domhub = rs.getString(8);
            int card = rs.getInt(9);
            int pair = rs.getInt(10);
            String abStr = rs.getString(11);

            // Rows without a main board, DOM id or name are always reported; the other rejections
            // below are printed only with extraVerbose.
            if (mbId == null || domId == null || name == null) {
                System.err.println("Skipping fat.domtune MB " + mbId + " DOM " +
                                   domId + " name " + name);
                continue;
            } else if (domhub == null || domhub.length() == 0 ||
                       domhub.equalsIgnoreCase("uw-fat-07")) {
                if (extraVerbose) {
                    System.err.println("Ignoring fat.domtune DOM " + domId +
                                       " with bad domhub '" + domhub + "'");
                }

                continue;
            } else if (abStr == null) {
                if (extraVerbose) {
                    System.err.println("Null 'ab' value " +
                                       " for fat.domtune MB " + mbId + " DOM " + domId +
                                       " name " + name);
                }
                continue;
            } else if (abStr.length() != 1) {
                if (extraVerbose) {
                    System.err.println("Bad 'ab' value \"" + abStr +
                                       "\" for fat.domtune MB " +
                                       mbId + " DOM " + domId + " name " + name);
                }
                continue;
            }

            // add DOM to map if not already known
            if (!domMap.containsKey(domId)) {
                domMap.put(domId, new DOMInfo(mbId, domId, name, explanation,
                                              theme, (int) hvMax, lcMode,
                                              domhub, card, pair,
                                              abStr.charAt(0)));
                continue;
            }

            // domId is in previous map

            DOMInfo prevInfo = (DOMInfo) domMap.get(domId);

            // The stored id is compared ignoring case; a mismatch skips the row without changing
            // the entry.
            if (!domId.equalsIgnoreCase(prevInfo.getDOMId())) {
                System.err.println("FAT DOM Id " + prevInfo.getDOMId() +
                                   " does not match FATTune DOM " + domId);
                continue;
            }

            // The tuning row's main board must be one already collected for this DOM; otherwise
            // the lists are reported and the row ignored.
            if (!prevInfo.hasMainBoardId(mbId)) {
                System.err.println("FAT DOM " + domId + " main board list is" +
                                   prevInfo.listMainBoards() +
                                   ", but FATTune DOM has " +
                                   mbId);
                continue;
            }

            // The tuning name must match the name from doms, ignoring case, before any tuning data
            // is taken.
            if (!name.equalsIgnoreCase(prevInfo.getName())) {
                System.err.println("FAT DOM " + domId + " name is \"" +
                                   prevInfo.getName() +
                                   "\", but FATTune name is \"" + name +
                                   "\"");
                continue;
            }

            // Explanation and theme are stored first, then the tuning values; hvMax is truncated
            // from float to int.
            prevInfo.update(explanation, theme);
            prevInfo.update((int) hvMax, lcMode, domhub, card, pair,
                            abStr.charAt(0));
        }

        try {
            // Only the result set is closed; the statement stays open for the constructor's
            // finally block.
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }
    }

    /**
     * Compare info from FAT and DPT
     *
     * @param stmt database Statement
     * @param fatInfo DOM information from 'fat' database
     * @param dptInfo DOM information from 'domprodtest' database
     */
    private void compareInfo(Statement stmt, HashMap fatInfo, HashMap dptInfo)
        throws DOMProdTestException, SQLException
    {
        // The Laboratory supplies the id range and lab id used when adding connections,
        // configurations and new products.
        Laboratory lab;
        if (labName == null) {
            lab = new Laboratory(stmt);
        } else {
            lab = new Laboratory(stmt, labName);
        }

        // The Technician is created lazily, only for the first DOM that has to be created.
        Technician tech = null;

        Set fatKeys = fatInfo.keySet();
        Iterator iter = fatKeys.iterator();
        while (iter.hasNext()) {
            DOMInfo fat = (DOMInfo) fatInfo.get(iter.next());
            DOMInfo dpt;

            boolean debug = false;

            // A FAT id ending in "-x" also gets a stripped form, e.g. "ABC-x" becomes "ABC";
            // domLen > 2 guarantees at least one character stays.
            String fatDOM = fat.getDOMId();
            int domLen = fatDOM == null ? 0 : fatDOM.length();
            String fatDOMx = null;
            if (domLen > 2 && fatDOM.charAt(domLen - 2) == '-' &&
                fatDOM.charAt(domLen - 1) == 'x')
            {
                fatDOMx = fatDOM.substring(0, domLen - 2);
            }

            // Turns on the "CMP" trace line for this one DOM id.
            if (domLen == 8 && fatDOM.equals("TP5P0955")) {
                debug = true;
            }

            // The exact FAT id is tried before the stripped "-x" form.
            if (dptInfo.containsKey(fatDOM) ||
                (fatDOMx != null && dptInfo.containsKey(fatDOMx)))
            {
                if (dptInfo.containsKey(fatDOM)) {
                    dpt = (DOMInfo) dptInfo.get(fatDOM);
                } else {
                    dpt = (DOMInfo) dptInfo.get(fatDOMx);
                }
            } else {
                System.err.println("domprodtest does not contain DOM " +
                                   fatDOM + " (" + fat + ")");
                // Without -f a missing DOM is only reported.
                if (!forceDoms) {
                    continue;
                }

                if (tech == null) {
                    tech = new Technician(stmt, lab);
                }

                dpt = addDPTDOM(stmt, lab, tech, fat);

                // The created DOM, or null on failure, is stored under the stripped id when there
                // is one, so later lookups find it under the domprodtest-style name.
                if (fatDOMx != null) {
                    dptInfo.put(fatDOMx, dpt);
                } else {
                    dptInfo.put(fatDOM, dpt);
                }
            }

            if (debug) {
                System.err.println("CMP " + fat + " AND " + dpt);
            }

            // Null here means addDPTDOM reported a failure, so there is nothing to compare.
            if (dpt == null) {
                // DOM could not be created
                continue;
            }

            // The DOM passes if any FAT main board serial, or its stripped "-x" form, equals any
            // domprodtest main board serial ignoring case; the outer loop stops at the first
            // match.
            boolean foundMB = false;

            Iterator fatMBIter = fat.mainboardIterator();
            while (!foundMB && fatMBIter.hasNext()) {
                MBInfo fatMBInfo = (MBInfo) fatMBIter.next();

                String fatMB = fatMBInfo.getHardwareSerial();
                int mbLen = fatMB == null ? 0 : fatMB.length();
                String fatMBx = null;
                if (mbLen > 2 && fatMB.charAt(mbLen - 2) == '-' &&
                    fatMB.charAt(mbLen - 1) == 'x')
                {
                    fatMBx = fatMB.substring(0, mbLen - 2);
                }

                Iterator dptMBIter = dpt.mainboardIterator();
                while (dptMBIter.hasNext()) {
                    MBInfo dptMBInfo = (MBInfo) dptMBIter.next();
                    String dptMB = dptMBInfo.getHardwareSerial();

                    if (fatMB.equalsIgnoreCase(dptMB) ||
                        (fatMBx != null && fatMBx.equalsIgnoreCase(dptMB)))
                    {
                        foundMB = true;
                        break;
                    }
                }
            }

            if (!foundMB) {
                System.err.println("DOM " + fatDOM + " has " +
                                   fat.listMainBoards() +
                                   " in the FAT database, but " +
                                   dpt.listMainBoards() +
                                   " in the domprodtest database");

                continue;
            }

            // Names are reconciled before configuration, and both need the main board check above
            // to have passed.
            updateNameInfo(stmt, dpt, fat);

            updateConfigInfo(stmt, lab, dpt, fat);
        }
    }

    /**
     * Performs a write only when doChanges is set; otherwise the SQL is printed with -v. A row
     * count other than expRows raises SQLException, which each caller catches and reports. For
     * example, an update that hits 0 rows when 1 was expected throws.
     */
    private void executeSQL(Statement stmt, String sql, int expRows)
        throws SQLException
    {
        if (doChanges) {
            int rows = stmt.executeUpdate(sql);
            if (rows != expRows) {
                throw new SQLException("Expected to delete " +
                                       expRows + " row" +
                                       (expRows == 1 ? "" : "s") +
                                       " , not " + rows);
            }
        } else if (verbose) {
            System.err.println("SQL: " + sql);
        }
    }

    /**
     * Get or add an entry to the FAT_Connection table
     */
    private int getConnection(Statement stmt, Laboratory lab, String domhub,
                              int dorCard, int wirePair, char wirePos)
        throws SQLException
    {
        // Turns the wire-position char into a one-character string for the wire_position column.
        StringBuffer wirePosBuf = new StringBuffer(" ");
        wirePosBuf.setCharAt(0, wirePos);

        final Object connData[] = {
            new Integer(lab.getId()),
            domhub,
            new Integer(dorCard),
            new Integer(wirePair),
            wirePosBuf.toString(),
        };

        // Returns the id of a FAT_Connection row with these values, adding one within the
        // laboratory's id range when needed; the last flag is !doChanges.
        return (DOMProdTestUtil.getOrAddId(stmt, CONNECT_TABLE, CONNECT_KEY,
                                           CONNECT_COLUMNS, connData,
                                           lab.getMinimumId(),
                                           lab.getMaximumId(),
                                           !doChanges));
    }

    /**
     * Load the DOM/main board pairings from domprodtest
     *
     * @param stmt database statement
     *
     * @return Map of DOM IDs to DOMInfo objects
     */
    private HashMap loadDPT(Statement stmt)
        throws IOException, SQLException
    {
        // readProductName keys names by name, so they are re-sorted by product id here to allow
        // binary search by DOM product id.
        HashMap dptName = new HashMap();
        readProductName(stmt, dptName);

        CompareDBObjById compareObj = new CompareDBObjById();

        ArrayList nameList = new ArrayList(dptName.values());
        Collections.sort(nameList, compareObj);

        ResultSet rs = null;

        // Joins each main board product through AssemblyProduct and Assembly to its DOM product,
        // keeping only product types keyed 'Main' and 'Dom'; each row is one main board in one DOM
        // assembly.
        final String queryDPT =
        "select mb.prod_id,mb.hardware_serial,a.datetime,d.prod_id,d.tag_serial" +
        " from ProductType mt,Product mb,AssemblyProduct ap,Assembly a,Product d,ProductType dt" +
        " where mt.keyname='Main' and mt.prodtype_id=mb.prodtype_id and mb.prod_id=ap.prod_id and ap.assem_id=a.assem_id and a.prod_id=d.prod_id and d.prodtype_id=dt.prodtype_id and dt.keyname='Dom'";

        try {
            rs = stmt.executeQuery(queryDPT);
        } catch (SQLException se) {
            String errMsg = "Query \'" + queryDPT + "\' failed";
            System.err.println(errMsg);
            se.printStackTrace();
            // Rethrows only when the query itself fails. A failure while reading rows still
            // returns whatever was gathered.
            throw se;
        }

        DummyObject dummy = new DummyObject();

        HashMap domMap = new HashMap();
        try {
            while (rs.next()) {
                // get data values
                int mbProdId = rs.getInt(1);
                String mbId =  rs.getString(2);
                Timestamp dateTime = rs.getTimestamp(3);
                int domProdId = rs.getInt(4);
                String domId = rs.getString(5);

                DOMInfo info;

                // A DOM appearing in several assemblies gathers every main board together with its
                // assembly datetime.
                if (domMap.containsKey(domId)) {
                    info = (DOMInfo) domMap.get(domId);
                    info.addMainBoard(mbProdId, mbId, dateTime);
                } else {
                    info = new DOMInfo(mbProdId, mbId, dateTime,
                                       domProdId, domId);
                    domMap.put(domId, info);
                }

                // The name found for the DOM product id is attached; DOMs without a ProductName
                // row keep a null name, which updateNameInfo later fills in.
                dummy.setId(domProdId);
                int idx =
                    Collections.binarySearch(nameList, dummy, compareObj);
                if (idx >= 0) {
                    ProdName name = (ProdName) nameList.get(idx);
                    if (name != null) {
                        info.addName(name);
                    }
                }
            }
        } catch (SQLException se) {
            String errMsg = "Couldn't retrieve domprodtest Assembly data";
            System.err.println(errMsg);
            se.printStackTrace();
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }

        return domMap;
    }

    /**
     * Load the FAT history
     *
     * @param stmt database statement
     *
     * @return Map of DOM IDs to DOMInfo objects
     */
    private HashMap loadFATDOM(Statement stmt)
        throws IOException, SQLException
    {
        // Each doms row pairs a main board with a DOM and a name; rows with any null field are
        // skipped.
        final String domsQry = "select mbid,domid,name from doms";

        ResultSet rs = stmt.executeQuery(domsQry);

        HashMap domMap = new HashMap();
        while (rs.next()) {
            // get data values
            String mbId = rs.getString(1);
            String domId = rs.getString(2);
            String name =  rs.getString(3);

            if (mbId == null || domId == null || name == null) {
                System.err.println("Skipping fat.doms MB " + mbId + " DOM " +
                                   domId + " name " + name);
                continue;
            }

            // Repeated DOM ids add another main board and name to the first entry rather than
            // replacing it.
            if (!domMap.containsKey(domId)) {
                domMap.put(domId, new DOMInfo(mbId, domId, name));
            } else {
                DOMInfo info = (DOMInfo) domMap.get(domId);
                info.addMainBoard(mbId);
                info.addName(name);
            }
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }

        return domMap;
    }

    /**
     * Process command-line arguments
     *
     * @param args command-line arguments
     */
    private void processArgs(String[] args)
    {
        boolean usage = false;

        for (int i = 0; i < args.length; i++) {
            // Options are recognised by their second character only, so "-d" and "-doChanges" both
            // set doChanges, and any argument shorter than two characters is unknown.
            if (args[i].length() < 2 || args[i].charAt(0) != '-') {
                System.err.println("Unknown argument '" + args[i] + "'");
                usage = true;
            } else if (args[i].charAt(1) == 'd') {
                doChanges = true;
            } else if (args[i].charAt(1) == 'f') {
                forceDoms = true;
            } else if (args[i].charAt(1) == 'l') {
                // -l takes the next argument as the laboratory name; it is an error if that
                // argument is missing or if a name was already given.
                i++;
                if (i >= args.length) {
                    System.err.println("No argument found for" +
                                       " '-l(aboratory)'");
                    usage = true;
                    break;
                }

                if (labName != null) {
                    System.err.println("Multiple laboratories specified");
                    usage = true;
                    break;
                }

                labName = args[i];
            } else if (args[i].charAt(1) == 'v') {
                if (verbose) {
                    extraVerbose = true;
                } else {
                    verbose = true;
                }
            } else {
                System.err.println("Unknown option '" + args[i] + "'");
                usage = true;
            }
        }

        // Any bad argument prints the usage line and exits with status 1 after every argument has
        // been examined, or straight after a -l error.
        if (usage) {
            System.err.println("Usage: " + this.getClass().getName() +
                               " [-d(oChanges)]" +
                               " [-f(orceDomCreation)]" +
                               " [-l(aboratory) name]" +
                               " [-v(erbose)]");
            System.exit(1);
        }
    }

    /**
     * Retrieve names from domprodtest
     *
     * @param stmt database statement
     * @param dptMap hash map of known names
     */
    private void readProductName(Statement stmt, HashMap dptMap)
    {
        ResultSet rs;

        // assume we're connected to the more recent version first
        final String queryDPT =
            "select prod_id,name,explanation,theme from ProductName order by prod_id";

        SQLException sqlEx;
        try {
            rs = stmt.executeQuery(queryDPT);
            sqlEx = null;
        } catch (SQLException se) {
            sqlEx = se;
            rs = null;
        }

        if (sqlEx != null) {
            final String oldQry =
                "select prod_id,name from ProductName order by prod_id";

            // try older database
            try {
                rs = stmt.executeQuery(oldQry);
                // Success with the short query marks the old layout for updateNameInfo.
                oldNameTbl = true;
            } catch (SQLException se) {
                System.err.println("ProductName query failed");
                // If both queries fail, the first query's exception is printed and the map is left
                // empty.
                sqlEx.printStackTrace();
                return;
            }
        }

        try {
            while (rs.next()) {
                int prodId = rs.getInt(1);
                String name = rs.getString(2);
                String explanation;
                String theme;
                // sqlEx stays non-null only when the fallback query produced rs, so it also says
                // which columns exist.
                if (sqlEx == null) {
                    explanation = rs.getString(3);
                    theme = rs.getString(4);
                } else {
                    explanation = null;
                    theme = null;
                }

                ProdName prodName =
                    new ProdName(prodId, name, explanation, theme);

                // Prints the entry for this one name as it is read.
                if (name.equals("Santa_Fe")) {
                    System.err.println("SAWNAME " + prodName);
                }

                // Names are the map key, so when two products share a name the first one read is
                // kept and later ones are reported and dropped.
                if (dptMap.containsKey(name)) {
                    System.err.println("Found multiple DOMs named \"" + name +
                                       "\"");
                    continue;
                }

                dptMap.put(name, prodName);
            }
        } catch (SQLException se) {
            System.err.println("Couldn't retrieve product name data");
            se.printStackTrace();
        }

        try {
            rs.close();
        } catch (SQLException se) {
            // ignore close errors
        }
    }

    /**
     * Check for mismatched configuration data
     *
     * @param stmt database statement
     * @param lab laboratory object
     * @param dpt DPT info for a DOM
     * @param fat FAT info for the same DOM
     */
    private void updateConfigInfo(Statement stmt, Laboratory lab,
                                  DOMInfo dpt, DOMInfo fat)
        throws SQLException
    {
        // DOMs with no connection fields at all (null hub, negative card and pair, zero position)
        // are skipped quietly; a partial set is reported by the checks below.
        if (fat.getDOMHub() == null && fat.getDorCard() < 0 &&
            fat.getWirePair() < 0 && fat.getWirePosition() == 0)
        {
            if (extraVerbose) {
                System.err.println("No connection data in fat.domtune for DOM " +
                                   fat.getDOMId());
            }

            return;
        }

        // Negative card or pair and a zero wire position are the "not set" markers; each missing
        // value is reported and stops the update.
        if (fat.getDorCard() < 0) {
            System.err.println("Dor card not set in fat.domtune for DOM " +
                               fat.getDOMId());
            return;
        }

        if (fat.getWirePair() < 0) {
            System.err.println("Wire pair not set in fat.domtune for DOM " +
                               fat.getDOMId());
            return;
        }

        if (fat.getWirePosition() == 0) {
            System.err.println("Wire pos not set in fat.domtune for DOM " +
                               fat.getDOMId());
            return;
        }

        if (fat.getLCMode() < 0) {
            System.err.println("Local coincidence mode not set" +
                               " in fat.domtune for DOM " +
                               fat.getDOMId());
            return;
        }

        if (fat.getMaxHV() < 0) {
            System.err.println("Max HV not set in fat.domtune for DOM " +
                               fat.getDOMId());
            return;
        }

        // A new connection is needed when FAT has a hub that domprodtest lacks or spells
        // differently, or when any domprodtest card, pair or position is unset or different.
        boolean newConn =
            ((fat.getDOMHub() != null &&
              (dpt.getDOMHub() == null ||
               !dpt.getDOMHub().equalsIgnoreCase(fat.getDOMHub()))) ||
             dpt.getDorCard() < 0 || dpt.getDorCard() != fat.getDorCard() ||
             dpt.getWirePair() < 0 || dpt.getWirePair() != fat.getWirePair() ||
             dpt.getWirePosition() == 0 ||
             dpt.getWirePosition() != fat.getWirePosition());

        // A new configuration is needed when the stored LC mode or max HV is unset or differs from
        // FAT.
        boolean newConfig =
            (dpt.getLCMode() < 0 || dpt.getLCMode() != fat.getLCMode() ||
             dpt.getMaxHV() < 0 || dpt.getMaxHV() != fat.getMaxHV());

        if (!newConn && !newConfig) {
            return;
        }

        int connId;
        // If only the configuration changed, the existing domprodtest connection is looked up
        // again. For example, with identical wiring but max HV 1800 versus 1900, the old
        // connection id is reused with the FAT mode and HV.
        if (!newConn) {
            connId = getConnection(stmt, lab, dpt.getDOMHub(), dpt.getDorCard(),
                                   dpt.getWirePair(), dpt.getWirePosition());
        } else {
            connId = getConnection(stmt, lab, fat.getDOMHub(), fat.getDorCard(),
                                   fat.getWirePair(), fat.getWirePosition());
        }

        System.err.println("FAT: " + fat);
        System.err.println("DPT: " + dpt);

        // A new configuration row is always added rather than updated; addDPTTune reads back the
        // newest row by date.
        addConfiguration(stmt, lab, dpt.getId(), connId, fat.getLCMode(),
                         fat.getMaxHV());
    }

    /**
     * Check for mismatched name entries
     *
     * @param stmt database statement
     * @param dpt DPT info for a DOM
     * @param fat FAT info for the same DOM
     */
    private void updateNameInfo(Statement stmt, DOMInfo dpt, DOMInfo fat)
        throws SQLException
    {
        final String dptName = dpt.getName();
        final String fatName = fat.getName();

        // A missing domprodtest name is inserted from FAT, with explanation and theme unless the
        // old table layout was detected.
        if (dptName == null) {
            if (verbose) {
                System.out.println("Set DOM " + dpt.getDOMId() + " name to " +
                                   fatName);
            }

            String insStr;
            if (oldNameTbl) {
                insStr = "insert into ProductName(prod_id,name)values(" +
                    dpt.getDOMProductId() + "," +
                    DOMProdTestUtil.quoteString(fatName) +
                    ")";
            } else {
                insStr = "insert into ProductName(prod_id,name,explanation,theme)values(" +
                    dpt.getId() + "," +
                    DOMProdTestUtil.quoteString(fatName) + "," +
                    DOMProdTestUtil.quoteString(fat.getExplanation()) + "," +
                    DOMProdTestUtil.quoteString(fat.getTheme()) +
                    ")";
            }

            try {
                executeSQL(stmt, insStr, 1);
            } catch (SQLException se) {
                System.err.println("Couldn't set DOM " + dpt.getDOMId() +
                                   " name to " + fatName + ": " + insStr);
                se.printStackTrace();
            }
        } else if (!dptName.equalsIgnoreCase(fatName)) {
            // If the FAT name is the domprodtest name plus "ish", e.g. "Green" versus "Greenish",
            // domprodtest is updated to the FAT name; ishEnd >= 0 guards names shorter than three
            // characters.
            final int ishEnd = fatName.length() - 3;
            if (ishEnd >= 0 && fatName.endsWith("ish") &&
                dptName.equalsIgnoreCase(fatName.substring(0, ishEnd)))
            {
                if (verbose) {
                    System.out.println("Update DOM " + dpt.getDOMId() +
                                       " name from " + dptName +
                                       " to " + fatName);
                }

                final String updStr =
                    "update ProductName set name=" +
                    DOMProdTestUtil.quoteString(fatName) +
                    " where prod_id=" + dpt.getId();

                try {
                    executeSQL(stmt, updStr, 1);
                } catch (SQLException se) {
                    System.err.println("Couldn't update DOM " + dpt.getDOMId() +
                                       " name to " + fatName + ": " + updStr);
                    se.printStackTrace();
                }

                return;
            }

            // In the reverse case, domprodtest "Greenish" versus FAT "Green", the message is
            // suppressed only when the FAT DOM id ends in "-x"; ishDPT > 3 requires a base of at
            // least four characters. Every other mismatch is reported and nothing is changed.
            boolean whine = true;
            final int ishDPT = dptName.length() - 3;
            if (ishDPT > 3 && dptName.endsWith("ish") &&
                fatName.equalsIgnoreCase(dptName.substring(0, ishDPT)))
            {
                String fatDOM = fat.getDOMId();
                int domLen = fatDOM.length();
                if (fatDOM != null && domLen > 2 && fatDOM.charAt(domLen - 2) == '-' &&
                    fatDOM.charAt(domLen - 1) == 'x')
                {
                    whine = false;
                }
            }
            if (whine) {
                System.err.println("DOM " + dpt.getDOMId() + " is named " + fatName +
                                   " in the FAT database, but " + dptName +
                                   " in the domprodtest database");
            }
        } else if (!oldNameTbl && dpt.getExplanation() == null) {
            if (dpt.getTheme() != null) {
                System.err.println("For Product#" + dpt.getId() +
                                   ", explanation is null but theme is " +
                                   dpt.getTheme());
            }

            if (fat.getExplanation() != null || fat.getTheme() != null) {
                final String updStr =
                    "update ProductName set explanation=" +
                    DOMProdTestUtil.quoteString(fat.getExplanation()) +
                    ",theme=" +
                    DOMProdTestUtil.quoteString(fat.getTheme()) +
                    " where prod_id=" + dpt.getId();

                try {
                    executeSQL(stmt, updStr, 1);
                } catch (SQLException se) {
                    System.err.println("Couldn't update DOM " + dpt.getDOMId() +
                                       " explanation/theme: " + updStr);
                    se.printStackTrace();
                }

                return;
            }
        }
    }

    /**
     * Main program
     *
     * @param args command-line arguments
     */
    public static void main(String[] args)
        throws DOMProdTestException, IOException, SQLException
    {
        // All of the work runs inside the constructor; the instance is not kept.
        new FAT2DPT(args);
    }
}
