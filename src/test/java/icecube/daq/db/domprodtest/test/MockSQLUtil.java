/*
 * Scripts a MockStatement with the exact SQL text that the database code under test is expected to
 * send, plus the rows or update counts each statement answers with. Every helper is static and
 * only adds expectations to the statement it is given. Copy helpers add a table lock, one or two
 * max-id probes, an insert and an unlock, in that order. List helpers add a full-table select
 * whose answer is a MockResultSet built from parallel arrays. Update and link helpers add a single
 * statement expecting a count of 1.
 */
package icecube.daq.db.domprodtest.test;

import icecube.daq.db.domprodtest.DOMProdTestUtil;
import icecube.daq.db.domprodtest.Laboratory;
import icecube.daq.db.domprodtest.ProductType;

import java.sql.Timestamp;

/**
 * Each expected string is built by concatenation with no extra spaces, for example ")values(" with
 * no gap, so text changed here must match the code under test character for character.
 */
public class MockSQLUtil
{
    /**
     * Shortcut for the case where the row keeps its id: oldId and newId are both id, so only the
     * exact-id probe is scripted, with a null row.
     */
    public static final void addAssemblyCopy(MockStatement stmt, int id,
                                             int prodId, int techId,
                                             Timestamp dateTime,
                                             String comments, Laboratory lab)
    {
        addAssemblyCopy(stmt, id, id, prodId, techId, dateTime, comments, lab);
    }

    /**
     * Adds five expectations when the ids differ (lock, exact probe, range probe, insert, unlock)
     * and four when they are equal, where the range probe is left out. Example: oldId 5, newId 8
     * gives the probe "assem_id>=5 and assem_id<=5" answering 5, then the probe up to
     * lab.getMaximumId() answering 7, then an insert carrying 8.
     */
    public static final void addAssemblyCopy(MockStatement stmt, int oldId,
                                             int newId, int prodId, int techId,
                                             Timestamp dateTime,
                                             String comments, Laboratory lab)
    {
        stmt.addExpectedUpdate("lock tables Assembly write", 1);

        // Both bounds are oldId, so this probe covers a single id value.
        String exactQry =
            "select max(assem_id) from Assembly where assem_id>=" +
            oldId + " and assem_id<=" + oldId;
        // The null row here against a row holding oldId in the else branch is what separates the
        // single-probe path from the two-probe path.
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "AssemExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "AssemNotExact",
                                  new Object[] { new Integer(oldId) });

            // The upper bound comes from the laboratory's maximum id, so lab must be non-null on
            // this path. The equal-id path never reads lab.
            String qry =
                "select max(assem_id) from Assembly where assem_id>=" +
                oldId + " and assem_id<=" + lab.getMaximumId();
            // The answer is newId - 1, one below the id the following insert carries.
            stmt.addExpectedQuery(qry, "AssemMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        // The timestamp goes through Timestamp.toString() before quoting, so the expected text
        // uses that format.
        String ins =
            "insert into Assembly(assem_id,prod_id,tech_id,datetime,comments)" +
            "values(" + newId + "," + prodId + "," + techId + "," +
            DOMProdTestUtil.quoteString(dateTime.toString()) + "," +
            DOMProdTestUtil.quoteString(comments) + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Ids in the result are generated as baseId + i, so rows get consecutive ids starting at
     * baseId. techIdList, dateTimeList and commentsList must be at least as long as prodIdList, or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public static final void addAssemblyList(MockStatement stmt,
                                             String queryName,
                                             int baseId, int[] prodIdList,
                                             int[] techIdList,
                                             Timestamp[] dateTimeList,
                                             String[] commentsList)
    {
        String sel =
            "select assem_id,prod_id,tech_id,datetime,comments" +
            " from Assembly order by datetime,comments";
        // With queryName "Init", for example, the result is named "InitAssemList".
        String resultName = queryName + "AssemList";

        // A null prodIdList registers the select with a null row instead of a result set, and the
        // other arrays are not read.
        if (prodIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            // One array is refilled and passed to addActualRow for every row. Each pass overwrites
            // all five slots.
            Object[] objs = new Object[5];
            for (int i = 0; i < prodIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodIdList[i]);
                objs[2] = new Integer(techIdList[i]);
                objs[3] = dateTimeList[i];
                objs[4] = commentsList[i];

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Expects one link row insert with a count of 1. The text is the same one addDBLinkObjectCopy
     * builds for table AssemblyProduct with columns assem_id and prod_id.
     */
    public static final void addAssemblyProductCopy(MockStatement stmt,
                                                    int assemId, int prodId)
    {
        String ins =
            "insert into AssemblyProduct(assem_id,prod_id)" +
            "values(" + assemId + "," + prodId + ")";
        stmt.addExpectedUpdate(ins, 1);
    }

    /**
     * Unlike the other list helpers, ids are taken from assemIdList and not generated from a base
     * id. A null prodIdList alone selects the null-row path, and assemIdList must be at least as
     * long as prodIdList otherwise.
     */
    public static final void addAssemblyProductList(MockStatement stmt,
                                                    String queryName,
                                                    int[] assemIdList,
                                                    int[] prodIdList)
    {
        String sel =
            "select assem_id,prod_id" +
            " from AssemblyProduct order by assem_id,prod_id";
        // For example, queryName "Init" names the result "InitAPList".
        String resultName = queryName + "APList";

        if (prodIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            // Only the first two slots are set in each row, matching the two selected columns.
            Object[] objs = new Object[5];
            for (int i = 0; i < prodIdList.length; i++) {
                objs[0] = new Integer(assemIdList[i]);
                objs[1] = new Integer(prodIdList[i]);

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Expects a single update that sets tech_id and comments together for one assembly, with a
     * count of 1. Comments are quoted through quoteString.
     */
    public static final void addAssemblyUpdate(MockStatement stmt,
                                               int assemId, int techId,
                                               String comments)
    {
        String upd =
            "update Assembly" +
            " set tech_id=" + techId + ",comments=" +
            DOMProdTestUtil.quoteString(comments) +
            " where assem_id=" + assemId;
        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Same-id shortcut: oldId and newId are both id, so only the exact probe is scripted, with a
     * null row.
     */
    public static final void addBenchMachineJigCopy(MockStatement stmt, int id,
                                                    int typeId,
                                                    Laboratory lab,
                                                    String name)
    {
        addBenchMachineJigCopy(stmt, id, id, typeId, lab, name);
    }

    /**
     * Follows the same lock, probe, insert, unlock order as addAssemblyCopy. The range probe is
     * bounded by lab.getMaximumId(), and the insert also stores lab.getId() as lab_id, so lab is
     * read on both paths.
     */
    public static final void addBenchMachineJigCopy(MockStatement stmt, int oldId,
                                                    int newId, int typeId,
                                                    Laboratory lab,
                                                    String name)
    {
        stmt.addExpectedUpdate("lock tables BenchMachineJig write", 1);

        String exactQry =
            "select max(bmj_id) from BenchMachineJig where bmj_id>=" +
            oldId + " and bmj_id<=" + oldId;
        // Equal ids: the exact probe answers a null row and no range probe is added.
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "BMJExactId", null);
        } else {
            stmt.addExpectedQuery(exactQry, "BMJNotExact",
                                  new Object[] { new Integer(oldId) });

            // Different ids: the range probe answers newId - 1, so with oldId 3 and newId 10 it
            // answers 9 and the insert carries 10.
            String qry =
                "select max(bmj_id) from BenchMachineJig where bmj_id>=" +
                oldId + " and bmj_id<=" + lab.getMaximumId();
            stmt.addExpectedQuery(qry, "BMJMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        String ins =
            "insert into BenchMachineJig(bmj_id,prodtype_id,lab_id,name)" +
            "values(" + newId + "," + typeId + "," + lab.getId() + "," +
            DOMProdTestUtil.quoteString(name) + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Row ids run baseId, baseId + 1, and so on. labIdList and nameList must be at least as long
     * as prodTypeIdList.
     */
    public static final void addBenchMachineJigList(MockStatement stmt,
                                                    String queryName,
                                                    int baseId,
                                                    int[] prodTypeIdList,
                                                    int[] labIdList,
                                                    String[] nameList)
    {
        // The rows are passed in the caller's array order. This helper does not sort them to match
        // the order-by clause.
        String sel =
            "select bmj_id,prodtype_id,lab_id,name" +
            " from BenchMachineJig order by prodtype_id,lab_id,name";
        String resultName = queryName + "BMJList";

        // A null prodTypeIdList registers a null row in place of a result set.
        if (prodTypeIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[4];
            for (int i = 0; i < prodTypeIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodTypeIdList[i]);
                objs[2] = new Integer(labIdList[i]);
                objs[3] = nameList[i];

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Expects a one-row update of prodtype_id only. Other columns are not part of the expected
     * text.
     */
    public static final void addBenchMachineJigUpdate(MockStatement stmt,
                                                      int bmjId, int prodTypeId)
    {
        String upd =
            "update BenchMachineJig set prodtype_id=" + prodTypeId +
            " where bmj_id=" + bmjId;
        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Table and column names are concatenated as given, so they must match the case and spelling
     * the code under test uses. The values are bare integers.
     */
    public static final void addDBLinkObjectCopy(MockStatement stmt,
                                                 String tblName,
                                                 String fromCol, int fromId,
                                                 String toCol, int toId)
    {
        String ins =
            "insert into " + tblName + "(" + fromCol + "," + toCol + ")" +
            "values(" + fromId + "," + toId + ")";
        stmt.addExpectedUpdate(ins, 1);
    }

    /**
     * Builds the select and its order-by from the same two column names. fromIdList and toIdList
     * are paired by index, and toIdList must be at least as long as fromIdList.
     */
    public static final void addDBLinkObjectList(MockStatement stmt,
                                                 String queryName,
                                                 String tblName,
                                                 String fromCol,
                                                 int[] fromIdList,
                                                 String toCol,
                                                 int[] toIdList)
    {
        String sel =
            "select " + fromCol + "," + toCol + " from " + tblName +
            " order by " + fromCol + "," + toCol;
        // For example, queryName "Init" names the result "InitLinkList".
        String resultName = queryName + "LinkList";

        if (fromIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            char[] abbrArray = new char[1];
            // Only slots 0 and 1 are filled in each row, matching the two selected columns.
            Object[] objs = new Object[5];
            for (int i = 0; i < fromIdList.length; i++) {
                objs[0] = new Integer(fromIdList[i]);
                objs[1] = new Integer(toIdList[i]);

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Same as the ten-argument form with a null name, so the scripted DOM row has null in its name
     * column.
     */
    public static final void addDOMQueries(MockStatement stmt,
                                           int mainbdTypeId, String mbHardSerial,
                                           int mainbdId, int labId,
                                           String mbTagSerial,
                                           int domTypeId, int domId,
                                           String domTagSerial)
    {
        addDOMQueries(stmt, mainbdTypeId, mbHardSerial, mainbdId, labId,
                      mbTagSerial, domTypeId, domId, domTagSerial, null);
    }

    /**
     * Adds two queries in order: the main-board lookup by hardware serial, then the DOM lookup.
     * The DOM lookup joins through AssemblyProduct on mainbdId and keeps the newest assembly by
     * datetime.
     */
    public static final void addDOMQueries(MockStatement stmt,
                                           int mainbdTypeId,
                                           String mbHardSerial,
                                           int mainbdId, int labId,
                                           String mbTagSerial,
                                           int domTypeId, int domId,
                                           String domTagSerial,
                                           String name)
    {
        addMainBoardQuery(stmt, mainbdTypeId, mbHardSerial, mainbdId, labId,
                          mbTagSerial);

        // The left join on ProductName means the name column can be null, which is why a null name
        // is allowed in the row.
        String dQry =
            "select p.prod_id,p.lab_id,p.tag_serial,n.name" +
            " from Assembly a,AssemblyProduct ap,Product p" +
            " left join ProductName n on p.prod_id=n.prod_id" +
            " where ap.prod_id=" + mainbdId +
            " and ap.assem_id=a.assem_id and p.prod_id=a.prod_id" +
            " and p.prodtype_id=" +
            domTypeId + " order by a.datetime desc limit 1";
        // A null domTagSerial makes the DOM query answer a null row. Otherwise the row reuses
        // labId, so the DOM and the main board report the same laboratory.
        stmt.addExpectedQuery(dQry, "DOM",
                              (domTagSerial == null ? null :
                               new Object[] { new Integer(domId),
                                              new Integer(labId),
                                              domTagSerial, name }));
    }

    /**
     * Same-id shortcut: oldId and newId are both id, so only the exact probe is scripted, with a
     * null row.
     */
    public static final void addLaboratoryCopy(MockStatement stmt, int id,
                                               String name, char abbreviation,
                                               int minId, int maxId)
    {
        addLaboratoryCopy(stmt, id, id, name, abbreviation, minId, maxId);
    }

    /**
     * The laboratory's id range is stored as offset and length, not as min and max. For example,
     * minId 1000 and maxId 1999 give offset 1000 and range 1000.
     */
    public static final void addLaboratoryCopy(MockStatement stmt, int oldId,
                                               int newId, String name,
                                               char abbreviation, int minId,
                                               int maxId)
    {
        int offset = minId;
        // The + 1 makes the range inclusive of both ends, so minId equal to maxId gives a range of
        // 1.
        int range = maxId - minId + 1;

        stmt.addExpectedUpdate("lock tables Laboratory write", 1);

        String exactQry =
            "select max(lab_id) from Laboratory where lab_id>=" +
            oldId + " and lab_id<=" + oldId;
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "LabExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "LabNotExact",
                                  new Object[] { new Integer(oldId) });

            // Unlike the Assembly, BenchMachineJig and Technician copies, the upper bound here is
            // Integer.MAX_VALUE rather than a laboratory limit, since no Laboratory object is
            // passed in.
            String qry =
                "select max(lab_id) from Laboratory where lab_id>=" +
                oldId + " and lab_id<=" + Integer.MAX_VALUE;
            stmt.addExpectedQuery(qry, "LabMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        // offset and range are wrapped in backquotes in the column list. The abbreviation is
        // wrapped in single quotes directly, not through quoteString, so the expected text must
        // use that exact form.
        String ins =
            "insert into Laboratory(lab_id,name,abbreviation,`offset`,`range`)" +
            "values(" + newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            "'" + abbreviation + "'," + offset + "," + range + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Each row's offset and range are derived from minIdList and maxIdList the same way
     * addLaboratoryCopy does. Ids start at baseId. abbrList, minIdList and maxIdList must be at
     * least as long as nameList.
     */
    public static final void addLaboratoryList(MockStatement stmt,
                                               String queryName,
                                               int baseId, String[] nameList,
                                               char[] abbrList,
                                               int[] minIdList,
                                               int[] maxIdList)
    {
        String sel =
            "select lab_id,name,abbreviation,`offset`,`range` from Laboratory" +
            " order by name";
        String resultName = queryName + "LabList";

        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            // This one-element buffer turns each char abbreviation into a one-character String for
            // the abbreviation column.
            char[] abbrArray = new char[1];
            Object[] objs = new Object[5];
            for (int i = 0; i < nameList.length; i++) {
                int offset = minIdList[i];
                int range = maxIdList[i] - minIdList[i] + 1;

                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                abbrArray[0] = abbrList[i];
                objs[2] = new String(abbrArray);
                objs[3] = new Integer(offset);
                objs[4] = new Integer(range);

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Uses the same offset and range derivation as addLaboratoryCopy. With minId 0 and maxId 99,
     * for example, the expected text sets offset 0 and range 100.
     */
    public static final void addLaboratoryUpdate(MockStatement stmt,
                                                 int labId, char abbreviation,
                                                 int minId, int maxId)
    {
        int offset = minId;
        int range = maxId - minId + 1;

        String upd =
            "update Laboratory set abbreviation='" + abbreviation + "'," +
            "`offset`=" + offset + ",`range`=" + range + " where lab_id=" + labId;
        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * The hardware serial goes into the expected text between plain single quotes, without
     * quoteString. A null mbTagSerial makes the query answer a null row in place of the
     * three-column row.
     */
    public static final void addMainBoardQuery(MockStatement stmt,
                                               int mainbdTypeId,
                                               String mbHardSerial,
                                               int mainbdId,
                                               int labId,
                                               String mbTagSerial)
    {
        String mbQry =
            "select prod_id,lab_id,tag_serial from Product" +
            " where prodtype_id=" + mainbdTypeId +
            " and hardware_serial='" + mbHardSerial + "'";
        stmt.addExpectedQuery(mbQry, "MainBd",
                              (mbTagSerial == null ? null :
                               new Object[] { new Integer(mainbdId),
                                              new Integer(labId),
                                              mbTagSerial }));
    }

    /**
     * Same-id shortcut: oldId and newId are both id, so only the exact probe is scripted, with a
     * null row.
     */
    public static final void addProductCopy(MockStatement stmt, int id,
                                            int typeId, Laboratory lab,
                                            String hardSer, String tagSer)
    {
        addProductCopy(stmt, id, id, typeId, lab, hardSer, tagSer);
    }

    /**
     * Uses the same probe pattern as the other copies, with Integer.MAX_VALUE as the range bound.
     * lab is read only for lab.getId() in the insert.
     */
    public static final void addProductCopy(MockStatement stmt, int oldId,
                                            int newId, int typeId,
                                            Laboratory lab, String hardSer,
                                            String tagSer)
    {
        stmt.addExpectedUpdate("lock tables Product write", 1);

        // Equal ids add only this probe, answering a null row. Different ids add it answering
        // oldId, followed by the range probe.
        String exactQry =
            "select max(prod_id) from Product where prod_id>=" +
            oldId + " and prod_id<=" + oldId;
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "ProdExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "ProdNotExact",
                                  new Object[] { new Integer(oldId) });

            String qry =
                "select max(prod_id) from Product where prod_id>=" +
                oldId + " and prod_id<=" + Integer.MAX_VALUE;
            // The answer is newId - 1. With oldId 20 and newId 25, for example, it answers 24 and
            // the insert carries 25.
            stmt.addExpectedQuery(qry, "ProdMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        String ins =
            "insert into Product(prod_id,prodtype_id,lab_id," +
            "hardware_serial,tag_serial)" +
            "values(" + newId + "," + typeId + "," + lab.getId() + "," +
            DOMProdTestUtil.quoteString(hardSer) + "," +
            DOMProdTestUtil.quoteString(tagSer) +
            ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Ids start at baseId. labIdList, hardSerList and tagSerList must be at least as long as
     * prodTypeIdList. A null prodTypeIdList registers a null row.
     */
    public static final void addProductList(MockStatement stmt,
                                             String queryName,
                                             int baseId, int[] prodTypeIdList,
                                             int[] labIdList,
                                             String[] hardSerList,
                                             String[] tagSerList)
    {
        String sel =
            "select prod_id,prodtype_id,lab_id,hardware_serial,tag_serial" +
            " from Product order by hardware_serial,tag_serial";
        String resultName = queryName + "ProdList";

        if (prodTypeIdList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[5];
            for (int i = 0; i < prodTypeIdList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = new Integer(prodTypeIdList[i]);
                objs[2] = new Integer(labIdList[i]);
                objs[3] = hardSerList[i];
                objs[4] = tagSerList[i];

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Despite its name, the bmjId parameter is written into the expected text as prod_id. Only
     * lab_id is changed by the expected update.
     */
    public static final void addProductUpdate(MockStatement stmt, int bmjId,
                                                int labId)
    {
        String upd =
            "update Product set lab_id=" + labId + " where prod_id=" + bmjId;
        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Same-id shortcut: oldId and newId are both id, so only the exact probe is scripted, with a
     * null row.
     */
    public static final void addProductTypeCopy(MockStatement stmt, int id,
                                                String name, String keyName)
    {
        addProductTypeCopy(stmt, id, id, name, keyName);
    }

    /**
     * Same lock, probe, insert, unlock sequence, bounded by Integer.MAX_VALUE. Both name and
     * keyName pass through quoteString.
     */
    public static final void addProductTypeCopy(MockStatement stmt, int oldId,
                                                int newId, String name,
                                                String keyName)
    {
        stmt.addExpectedUpdate("lock tables ProductType write", 1);

        String exactQry =
            "select max(prodtype_id) from ProductType where prodtype_id>=" +
            oldId + " and prodtype_id<=" + oldId;
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "ProdTypeExact", null);
        } else {
            stmt.addExpectedQuery(exactQry, "ProdTypeNotExact",
                                  new Object[] { new Integer(oldId) });

            // When the ids differ, this probe answers newId - 1, so with oldId 2 and newId 6 it
            // answers 5.
            String qry =
                "select max(prodtype_id) from ProductType where prodtype_id>=" +
                oldId + " and prodtype_id<=" + Integer.MAX_VALUE;
            stmt.addExpectedQuery(qry, "ProdTypeMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        String ins =
            "insert into ProductType(prodtype_id,name,keyname)" +
            "values(" + newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            DOMProdTestUtil.quoteString(keyName) + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * Ids run from baseId in array order. keyNameList must be at least as long as nameList. A null
     * nameList registers a null row.
     */
    public static final void addProductTypeList(MockStatement stmt,
                                                String queryName,
                                                int baseId, String[] nameList,
                                                String[] keyNameList)
    {
        String sel =
            "select prodtype_id,name,keyname from ProductType order by name";
        String resultName = queryName + "ProdTypeList";

        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[3];
            for (int i = 0; i < nameList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                objs[2] = keyNameList[i];

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Adds a two-row type table (DOM/Dom and MB/Main) with the given ids. Nothing is added when
     * ProductType.isInitialized() reports true, so calling it again after the types are loaded
     * leaves the statement unchanged.
     */
    public static final void addProductTypeQueries(MockStatement stmt,
                                                   int domTypeId,
                                                   int mainBdTypeId)
    {
        if (!ProductType.isInitialized()) {
            MockResultSet rs = new MockResultSet("ProdTypes");
            rs.addActualRow(new Object[] { new Integer(domTypeId),
                                           "DOM", "Dom" });
            rs.addActualRow(new Object[] { new Integer(mainBdTypeId),
                                           "MB", "Main" });

            // This text is identical to the select in addProductTypeList, so both helpers script
            // the same query.
            String qry = "select prodtype_id,name,keyname" +
                " from ProductType order by name";
            stmt.addExpectedQuery(qry, rs);
        }
    }

    /**
     * Adds twelve types with ids baseId through baseId + 11, unless ProductType.isInitialized()
     * reports true.
     */
    public static final void addProductTypeQueries(MockStatement stmt,
                                                   int baseId)
    {
        if (!ProductType.isInitialized()) {
            MockResultSet rs = new MockResultSet("ProdTypes");

            // The keys are in alphabetical order. Since every name is "XXX " plus its key, the
            // rows already follow the order-by on name.
            String[] keys = new String[] {
                "Delay", "Dom", "Flasher", "Gel", "Hvb", "Hvg", "Interface",
                "Main", "MuMetal", "Penetrator", "Pmt", "Sphere",
            };

            for (int i = 0; i < keys.length; i++) {
                rs.addActualRow(new Object[] { new Integer(baseId + i),
                                               "XXX " + keys[i], keys[i] });
            }

            String qry = "select prodtype_id,name,keyname" +
                " from ProductType order by name";
            stmt.addExpectedQuery(qry, rs);
        }
    }

    /**
     * Only the name column is in the expected update. The new name goes through quoteString.
     */
    public static final void addProductTypeUpdate(MockStatement stmt,
                                                  int prodTypeId, String newName)
    {
        String upd =
            "update ProductType set name=" +
            DOMProdTestUtil.quoteString(newName) + " where prodtype_id=" +
            prodTypeId;
        stmt.addExpectedUpdate(upd, 1);
    }

    /**
     * Same-id shortcut: oldId and newId are both id, so only the exact probe is scripted, with a
     * null row.
     */
    public static final void addTechnicianCopy(MockStatement stmt, int id,
                                               String name, Laboratory lab)
    {
        addTechnicianCopy(stmt, id, id, name, lab);
    }

    /**
     * Like addAssemblyCopy, the range probe is bounded by lab.getMaximumId(). The insert also
     * reads lab.getId(), so lab must be non-null on both paths.
     */
    public static final void addTechnicianCopy(MockStatement stmt, int oldId,
                                               int newId, String name,
                                               Laboratory lab)
    {
        stmt.addExpectedUpdate("lock tables Technician write", 1);

        String exactQry =
            "select max(tech_id) from Technician where tech_id>=" +
            oldId + " and tech_id<=" + oldId;
        if (oldId == newId) {
            stmt.addExpectedQuery(exactQry, "TechExactId", null);
        } else {
            stmt.addExpectedQuery(exactQry, "TechNotExact",
                                  new Object[] { new Integer(oldId) });

            // The answer is newId - 1. With oldId 4 and newId 9, for example, it answers 8 and the
            // insert carries 9.
            String qry2 =
                "select max(tech_id) from Technician where tech_id>=" + oldId +
                " and tech_id<=" + lab.getMaximumId();
            stmt.addExpectedQuery(qry2, "TechMaxId",
                                  new Object[] { new Integer(newId - 1) });
        }

        String ins =
            "insert into Technician(tech_id,name,lab_id)" +
            "values(" + newId + "," + DOMProdTestUtil.quoteString(name) + "," +
            lab.getId() + ")";
        stmt.addExpectedUpdate(ins, 1);

        stmt.addExpectedUpdate("unlock tables", 1);
    }

    /**
     * The order-by is lab_id then name, and the rows are passed in the order given. Ids start at
     * baseId, and labIdList must be at least as long as nameList.
     */
    public static final void addTechnicianList(MockStatement stmt,
                                               String queryName,
                                               int baseId, String[] nameList,
                                               int[] labIdList)
    {
        String sel =
            "select tech_id,name,lab_id from Technician order by lab_id,name";
        String resultName = queryName + "TechList";

        if (nameList == null) {
            stmt.addExpectedQuery(sel, resultName, null);
        } else {
            MockResultSet mockRs = new MockResultSet(resultName);

            Object[] objs = new Object[3];
            for (int i = 0; i < nameList.length; i++) {
                objs[0] = new Integer(baseId + i);
                objs[1] = nameList[i];
                objs[2] = new Integer(labIdList[i]);

                mockRs.addActualRow(objs);
            }

            stmt.addExpectedQuery(sel, mockRs);
        }
    }

    /**
     * Expects a one-row update that moves a technician to newLabId. The name column is not part of
     * the expected text.
     */
    public static final void addTechnicianUpdate(MockStatement stmt,
                                                 int techId, int newLabId)
    {
        String upd =
            "update Technician set lab_id=" + newLabId +
            " where tech_id=" + techId;
        stmt.addExpectedUpdate(upd, 1);
    }
}
