/*
 * Generates the Java source of a synchronization class for one database table, plus a companion
 * comparator class, by appending text to StringBuffers and registering it through the inherited
 * addMethod and addImport helpers. The constructor collects one SyncAttribute per column that
 * refers to another class. These attributes add parallel parameters, fields and lookups to most
 * generated methods, always in extraAttr order. build() generates the methods in a fixed order and
 * is expected to run before dump(), which prints the package, imports, class header, fields,
 * constructor, methods and toString(), then the comparator class. The generated sync() loads
 * master and local rows, flags duplicates with checkList(), pairs rows whose key columns match,
 * updates the local side of each pair, and copies unpaired rows to the other database.
 */
package icecube.daq.db.app;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Synchronization class source code.
 */
class SyncSource
    extends JavaSource
{
    /**
     * Bit flags ORed into a code that describes one generated sync() overload: VERBOSE adds a
     * verbose parameter, the full low-bit mask adds extraVerbose and testOnly, MASTERONLY adds
     * masterOnly, TBLMGR swaps the per-attribute list parameters for one TableManager, CHILD adds
     * fullSync, and BODY marks the overload that holds the real algorithm while the rest forward
     * to it.
     */
    private static final int SYNC_GEN_NONE = 0x0000;
    private static final int SYNC_GEN_VERBOSE = 0x0001;
    private static final int SYNC_GEN_VPLUS = 0x0002;
    private static final int SYNC_GEN_MASTERONLY = 0x0004;
    /**
     * A code matches this mask only when all three low bits are set, so 0x0001 gets verbose but no
     * extraVerbose or testOnly, while 0x0007 gets all of them.
     */
    private static final int SYNC_GEN_ALL = SYNC_GEN_VERBOSE |
        SYNC_GEN_VPLUS | SYNC_GEN_MASTERONLY;
    /**
     * With this bit, buildSyncStub emits nothing when the table has no attributes, since there
     * would be no list to fetch from the TableManager.
     */
    private static final int SYNC_GEN_TBLMGR = 0x0100;
    private static final int SYNC_GEN_CHILD = 0x0200;
    /**
     * Exactly one entry in each overload table carries this bit; that overload is the one the
     * others call.
     */
    private static final int SYNC_GEN_BODY = 0x1000;

    /**
     * Each entry yields one sync() overload for tables without a parent, in this order. In numbers
     * the entries are 0x0000, 0x0001, 0x1007, 0x0107 and 0x0101. Only 0x1007 carries
     * SYNC_GEN_BODY.
     */
    private static final int[] SYNC_TYPE_BASIC = new int[] {
        SYNC_GEN_NONE,
        SYNC_GEN_VERBOSE,
        SYNC_GEN_ALL | SYNC_GEN_MASTERONLY | SYNC_GEN_BODY,
        SYNC_GEN_ALL | SYNC_GEN_TBLMGR,
        SYNC_GEN_VERBOSE | SYNC_GEN_TBLMGR,
    };
    /**
     * Overload set used when syncParent is set; in numbers 0x0000, 0x0007, 0x1207, 0x0107 and
     * 0x0307. The 0x1207 body gains a fullSync parameter, and every stub for a child table passes
     * fullSync or false in the slot before masterOnly, so the forwarded arguments line up with
     * that body.
     */
    private static final int[] SYNC_TYPE_CHILD = new int[] {
        SYNC_GEN_NONE,
        SYNC_GEN_ALL,
        SYNC_GEN_ALL | SYNC_GEN_CHILD | SYNC_GEN_BODY,
        SYNC_GEN_ALL | SYNC_GEN_TBLMGR,
        SYNC_GEN_ALL | SYNC_GEN_TBLMGR | SYNC_GEN_CHILD,
    };

    /**
     * Index 0 is the master side and index 1 the local side; loops over this array use i == 0 to
     * mean the master database and 1 - i to name the opposite side, so the order must not change.
     */
    private static final String[] MASTER_LOCAL = new String[] {
        "master",
        "local",
    };

    /**
     * Table description; its name doubles as the data class name, and its columns drive getters,
     * attributes and key comparisons.
     */
    private TblInfo tblInfo;
    /**
     * Description already passed through fixDesc, used in generated Javadoc and runtime messages.
     */
    private String classDesc;

    /**
     * Name of the generated class, made by SyncUtil.makeSyncName from the table name and returned
     * by getName().
     */
    private String syncClass;
    /**
     * Passed along with each data-class import so addImport can choose where those classes are
     * imported from.
     */
    private boolean useExistingDPT;
    /**
     * When true, buildCheckList emits a timing dispatcher plus checkListNew and checkListOld; when
     * false, only the sorted algorithm is emitted, under the name checkList.
     */
    private boolean timeCheckList;

    /**
     * One entry per column whose attribute class is set and differs from the table's own class, in
     * column order. That order fixes the order of the matching parameters, fields, lookups and
     * getDescription arguments in every builder, so all of them stay in step.
     */
    private SyncAttribute[] extraAttr;

    /**
     * Key columns whose comparison tokens pair a master row with a local row in the generated
     * sync(); also selects the key values declared by addNonparameterAttributes.
     */
    private ParamEntry syncKeys;
    /**
     * Supplies the condition tokens for the generated isOverlap() and is handed to the comparator;
     * when null, the generated isOverlap() only throws an Error.
     */
    private ParamEntry syncOverlap;
    /**
     * Adds an isNew() method and an implements ParentSyncObject clause to the generated class.
     */
    private boolean isParent;
    /**
     * Parent table name, or null for a top-level table. When set, it must equal the table of some
     * attribute, because the generated body reads that attribute's list to load only rows new to
     * the parent.
     */
    private String syncParent;
    /**
     * Columns copied from master to local by the generated update(); either a single ParamColumn
     * or a ParamContainer of ParamColumns, as the casts in buildUpdate require.
     */
    private ParamEntry updateCols;
    /**
     * Custom update() body inserted verbatim; when not null it takes priority over updateCols.
     */
    private String syncUpdate;

    /**
     * Companion comparator source; the generated checkListNew sorts with it, build() builds it and
     * dump() prints it after this class.
     */
    private CmpSource cmpClass;

    /**
     * Create Synchronization class source
     *
     * @param tblInfo info for the table
     * @param classDesc description of the data object
     * @param useExistingDPT <tt>true</tt> if existing data prod test
     *                       classes should be used.
     * @param timeCheckList <tt>true</tt> if both versions of checkList()
     *                      should be called to compare timing data
     * @param syncKeys uniquely identifies each row from the original dataset
     * @param syncOverlap determines whether two synchronized rows
     *                    contain the same data
     * @param isParent <tt>true</tt> if this table is a parent of
     *                 other tables
     * @param syncParent description of the parent table
     * @param updateCols list of columns which can be updated in the
     *                   local database
     * @param syncUpdStr custom local database update routine
     */
    SyncSource(TblInfo tblInfo, String classDesc, boolean useExistingDPT,
               boolean timeCheckList, ParamEntry syncKeys,
               ParamEntry syncOverlap, boolean isParent, String syncParent,
               ParamEntry updateCols, String syncUpdStr)
    {
        this.tblInfo = tblInfo;
        // fixDesc runs once here, so every generated comment and message uses the adjusted
        // wording.
        this.classDesc = fixDesc(classDesc);

        // Must be assigned before cmpClass is created below, because getName() returns this value
        // for the comparator's name.
        syncClass = SyncUtil.makeSyncName(tblInfo.getName());
        this.useExistingDPT = useExistingDPT;
        this.timeCheckList = timeCheckList;

        addImport("java.sql.Statement");
        addImport("java.sql.SQLException");
        addImport("java.util.ArrayList");
        // LookupSync comes from the sync package, so it needs an explicit import when it is either
        // the generated class name or an attribute type.
        if (syncClass.equals("LookupSync")) {
            addImport("icecube.daq.db.sync.LookupSync");
        }

        // Imports the table's own data class with the useExistingDPT choice.
        addImport(tblInfo.getName(), useExistingDPT);

        ArrayList extraList = new ArrayList();
        // Scanning columns by index keeps extraAttr in the table's column order.
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            String origClass = col.getAttributeClass();
            // A column qualifies only when it names an attribute class other than the table's own;
            // a null class or a reference back to the same table leaves it a plain column. Each
            // qualifying column yields one SyncAttribute, and a LookupSync type also triggers the
            // import.
            if (origClass != null && !origClass.equals(tblInfo.getName())) {
                SyncAttribute syncAttr = new SyncAttribute(tblInfo, col);
                extraList.add(syncAttr);
                if (syncAttr.getType().equals("LookupSync")) {
                    addImport("icecube.daq.db.sync.LookupSync");
                }
            }
        }
        // Empty when no column qualifies; many builders test the length to leave out the
        // comparator, TableManager overloads and attribute parameters.
        extraAttr = new SyncAttribute[extraList.size()];
        extraList.toArray(extraAttr);

        this.syncKeys = syncKeys;

        this.syncOverlap = syncOverlap;

        this.isParent = isParent;
        this.syncParent = syncParent;

        this.updateCols = updateCols;

        // A blank custom body becomes a single comment line, so the generated update() is a no-op
        // that still takes priority over updateCols; a null value stays null so buildUpdate falls
        // back to updateCols.
        if (syncUpdStr != null && syncUpdStr.trim().length() == 0) {
            this.syncUpdate = "// nothing to update";
        } else {
            this.syncUpdate = syncUpdStr;
        }

        // Added for every table; the generated checkListNew calls Arrays.sort with the comparator
        // class.
        addImport("java.util.Arrays");
        addImport("java.util.Comparator");

        // The comparator receives the fixed description and the same attribute array, so its view
        // of the table matches this class.
        cmpClass = new CmpSource(getName(), this.classDesc, extraAttr,
                                 tblInfo, syncOverlap);
    }

    /**
     * Add method fragment which includes all other attributes
     * which aren't explicitly listed in the ParamEntry.
     *
     * @param mBuf StringBuffer for method fragment
     * @param keys key columns
     * @param bodyIndent whitespace string for top-level elements
     * @param prefix attribute name prefix (may be null)
     * @param srcObj source object name
     */
    private void addNonparameterAttributes(StringBuffer mBuf,
        ParamEntry keys, String bodyIndent, String prefix,
        String srcObj)
    {
        // The continuation indent is created lazily, only once a declaration has to wrap.
        String nextIndent = null;

        boolean needNewline = false;
        for (Iterator iter = tblInfo.columns(); iter.hasNext(); ) {
            ColInfo col = (ColInfo) iter.next();

            // Only columns that keys contains receive a declaration; all other columns are
            // skipped.
            if (!keys.isColInfo(col)) {
                continue;
            }

            // don't create duplicate variables
            boolean isParam = false;
            // Columns already represented by a SyncAttribute are skipped, since their value is
            // resolved into an xSync variable by buildSortFind instead.
            for (int i = 0; i < extraAttr.length; i++) {
                if (extraAttr[i].isColInfo(col)) {
                    isParam = true;
                    break;
                }
            }
            if (isParam) {
                continue;
            }

            String name = col.getAttributeName();

            String fixedName;
            // With prefix "master" and attribute name "runNumber" the variable is masterRunNumber;
            // a null prefix keeps the name as is. The name must be non-empty for the substring
            // calls.
            if (prefix == null) {
                fixedName = name;
            } else {
                fixedName =
                    prefix +
                    name.substring(0, 1).toUpperCase() +
                    name.substring(1);
            }

            // The declaration is built in two halves so it can break right after the equals sign.
            StringBuffer front = new StringBuffer(bodyIndent);
            front.append("final ");
            front.append(col.getAttributeType());
            front.append(" ");
            front.append(fixedName);
            front.append(" =");

            StringBuffer back = new StringBuffer(srcObj);
            back.append(".");
            back.append(SyncUtil.getGetter(tblInfo, col));
            back.append("();\n");

            // Stays on one line when front, one space and back fit under LINE_LEN; otherwise the
            // getter call moves to the next line, one level deeper than bodyIndent.
            if (front.length() + 1 + back.length() < LINE_LEN) {
                mBuf.append(front).append(' ').append(back);
            } else {
                if (nextIndent == null) {
                    nextIndent = bodyIndent + "    ";
                }
                mBuf.append(front).append('\n');
                mBuf.append(nextIndent).append(back);
            }

            // A column type that needs an import registers it here, which only takes effect if
            // build() runs before dump() prints the imports.
            String typeImport = col.getTypeImport();
            if (typeImport != null) {
                addImport(typeImport);
            }

            needNewline = true;
        }
        // One blank line follows the declarations, and only when at least one was written.
        if (needNewline) {
            mBuf.append('\n');
        }
    }

    /**
     * Build source
     */
    void build()
    {
        // Each builder registers its methods through addMethod in the order called here.
        buildCheckCopy();

        buildCheckList();

        buildCopy();

        buildGetters();

        buildGetDescription();

        // isNew() exists only for parent tables, which dump() declares as ParentSyncObject
        // implementations.
        if (isParent) {
            buildIsNew();
        }

        buildIsOverlap();

        buildNeedTable();

        // For a child table whose syncParent matches no attribute table, this throws an Error and
        // the remaining builders do not run.
        buildSync();
        buildUpdate();

        // The comparator keeps its own methods; it must be built before dump() prints it.
        cmpClass.build();
    }

    /**
     * Build checkCopy() method
     */
    private void buildCheckCopy()
    {
        // Each indent level adds four spaces: class member, method body, then two nested blocks.
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Check object being copied against list for bad/duplicate data";
        final String returnDesc =
            "<tt>true</tt> if the object can be copied";

        ArrayList list = new ArrayList();

        // Slots are five fixed parameters, one per attribute, then verbose last; with two
        // attributes the array holds eight entries and verbose sits at index 7.
        String[] typeParams = new String[5 + extraAttr.length + 1];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + "[] list";
        docParams[0] = "list list of data objects";

        typeParams[1] = "boolean[] isGood";
        docParams[1] =
            "isGood list of booleans where <tt>true</tt>" +
            " indicates good entry";

        typeParams[2] = "boolean listMaster";
        docParams[2] = "listMaster <tt>true</tt> if list is from master database";

        typeParams[3] = tblInfo.getName() + " obj";
        docParams[3] = "obj data object being checked";

        typeParams[4] = "boolean objMaster";
        docParams[4] = "objMaster <tt>true</tt> if object is from master database";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[5 + i] =
                extraAttr[i].getType() + " " +
                extraAttr[i].getName();
            docParams[5 + i] =
                extraAttr[i].getName() + " " +
                extraAttr[i].getDescription() + " associated with object";
        }

        // verbose is placed in the final slot after the attribute loop has filled the middle ones.
        typeParams[typeParams.length - 1] = "boolean verbose";
        docParams[docParams.length - 1] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        // Generated as private static boolean checkCopy(list, isGood, listMaster, obj, objMaster,
        // attributes..., verbose); the sync body calls it with the opposite side's list and flags
        // to decide whether a row may be copied there.
        startMethod(mBuf, indent, "private static boolean", "checkCopy",
                    methodDesc, returnDesc, typeParams, docParams, null);

        mBuf.append(bodyIndent);
        mBuf.append("boolean rtnVal = true;\n");

        mBuf.append(bodyIndent);
        // The generated loop skips entries already marked bad and stops at the first overlap, so
        // one overlapping good entry refuses the copy; an empty list returns true.
        mBuf.append("for (int i = 0; i < list.length; i++) {\n");

        mBuf.append(nextIndent);
        mBuf.append("if (!isGood[i]) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("continue;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        // list[i] fills isOverlap's new-object slot and obj its old-object slot, and the attribute
        // values passed belong to obj, matching isOverlap's old-object attribute parameters.
        list.clear();
        list.add("list[i]");
        list.add("listMaster");
        list.add("obj");
        list.add("objMaster");
        for (int i = 0; i < extraAttr.length; i++) {
            list.add(extraAttr[i].getName());
        }
        list.add("verbose");

        // Recording the buffer length shows whether wrapMethodParams broke the condition across
        // lines: a one-line condition gets its brace on the same line, a wrapped one gets the
        // brace on its own line at the if's indent.
        int ifIndex = mBuf.length();
        wrapMethodParams(mBuf, nextIndent + "if (isOverlap(", list, "))");
        if (mBuf.indexOf("\n", ifIndex) < 0) {
            mBuf.append(" {\n");
        } else {
            mBuf.append("\n");
            mBuf.append(nextIndent);
            mBuf.append("{\n");
        }

        mBuf.append(thirdIndent);
        mBuf.append("rtnVal = false;\n");

        mBuf.append(thirdIndent);
        mBuf.append("break;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("return rtnVal;\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build checkList() method
     */
    private void buildCheckList()
    {
        // Without timing, the sorted algorithm is emitted directly as the public checkList and no
        // checkListOld is produced.
        if (!timeCheckList) {
            buildCheckListNew(true);
            return;
        }

        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Check list for bad/duplicate data";
        final String returnDesc =
            "list of booleans where <tt>true</tt> indicates a good entry";

        ArrayList list = new ArrayList();

        // chkParams mirrors typeParams as bare argument names so the dispatcher forwards its own
        // parameters unchanged.
        String[] typeParams = new String[3 + extraAttr.length];
        String[] docParams = new String[typeParams.length];
        String[] chkParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + "[] list";
        docParams[0] = "list list of data objects";
        chkParams[0] = "list";

        typeParams[1] = "boolean isMaster";
        docParams[1] = "isMaster <tt>true</tt> if list is from master database";
        chkParams[1] = "isMaster";

        // Each attribute adds an array parameter named after it with a List suffix; an attribute
        // run of type X gives X[] runList.
        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[2 + i] =
                extraAttr[i].getType() + "[] " +
                extraAttr[i].getName() + "List";
            docParams[2 + i] =
                extraAttr[i].getName() + "List list of " +
                extraAttr[i].getDescription();
            chkParams[2 + i] = extraAttr[i].getName() + "List";
        }

        typeParams[typeParams.length - 1] = "boolean verbose";
        docParams[docParams.length - 1] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";
        chkParams[typeParams.length - 1] = "verbose";

        startMethod(mBuf, indent, "private static boolean[]", "checkList",
                    methodDesc, returnDesc, typeParams, docParams, null);

        // Three branches are emitted and chosen at run time by GenericSync.checkListCompare: old
        // version only, new version only, or both with a cross-check.
        for (int i = 0; i < 3; i++) {
            final int numTimers;
            final String titleList;
            switch (i) {
            case 0:
                mBuf.append(bodyIndent);
                mBuf.append("if (GenericSync." +
                            "checkListCompare == GenericSync.COMPARE_OLD) {\n");
                numTimers = 1;
                titleList = " \"old\"";
                break;
            case 1:
                mBuf.append(bodyIndent);
                mBuf.append("} else if (GenericSync." +
                            "checkListCompare == GenericSync.COMPARE_NEW) {\n");
                numTimers = 1;
                titleList = " \"new\"";
                break;
            default:
                mBuf.append(bodyIndent);
                mBuf.append("} else {\n");
                numTimers = 2;
                titleList = " \"old\", \"new\"";
            }

            mBuf.append(bodyIndent);
            mBuf.append("    CodeTimer timer = new CodeTimer(");
            mBuf.append(numTimers);
            mBuf.append(");\n\n");

            // Trace: branch 0 runs oldGood on timer 0; branch 1 runs newGood on timer 0; branch 2
            // runs newGood first on timer 1 (j = 0) and oldGood second on timer 0 (j = 1). Timer 0
            // therefore matches the "old" title and timer 1 the "new" title given to printStats.
            for (int j = 0; j < numTimers; j++) {
                final String prefix;
                final String suffix;
                if ((j == 0 && i == 0) || j == 1) {
                    prefix = "old";
                    suffix = "Old";
                } else {
                    prefix = "new";
                    suffix = "New";
                }

                int timerNum;
                if (numTimers == 1) {
                    timerNum = 0;
                } else {
                    timerNum = 1 - j;
                }

                if (j > 0) {
                    mBuf.append('\n');
                }

                mBuf.append(bodyIndent);
                mBuf.append("    timer.start(");
                mBuf.append(timerNum);
                mBuf.append(");\n");

                StringBuffer chkFront = new StringBuffer(bodyIndent);
                chkFront.append("    boolean[] " + prefix + "Good = checkList" +
                                suffix + "(");

                String chkWhite = getWhitespace(chkFront.length());

                wrapMethodParams(mBuf, chkFront.toString(), chkParams, ");\n");

                mBuf.append(bodyIndent);
                mBuf.append("    timer.stop(");
                mBuf.append(timerNum);
                mBuf.append(");\n");
            }

            mBuf.append(bodyIndent);
            mBuf.append("    timer.printStats(new String[] {");
            mBuf.append(titleList);
            mBuf.append(" });\n\n");

            // Only the both-versions branch cross-checks: it throws an Error on differing lengths,
            // prints each differing index with list[i], and throws if any mismatch was counted.
            if (i == 2) {
                mBuf.append(bodyIndent);
                mBuf.append("    if (oldGood.length != newGood.length) {\n");

                mBuf.append(bodyIndent);
                mBuf.append("        throw new Error(\"Old len \" + " +
                            "oldGood.length + \", new len \" +\n");

                mBuf.append(bodyIndent);
                mBuf.append("                        newGood.length);\n");

                mBuf.append(bodyIndent);
                mBuf.append("    }\n");
                mBuf.append(bodyIndent);
                mBuf.append("    int mismatch = 0;\n");
                mBuf.append(bodyIndent);
                mBuf.append("    for (int i = 0; i < oldGood.length; i++) {\n");
                mBuf.append(bodyIndent);
                mBuf.append("        if (oldGood[i] != newGood[i]) {\n");
                mBuf.append(bodyIndent);

                mBuf.append("            System.err.println(\"Mismatch[\" " +
                            "+ oldGood[i] +\"!=\" +\n");
                mBuf.append(bodyIndent);
                mBuf.append("                               newGood[i] + \"]\"" +
                            " + list[i]);\n");

                mBuf.append(bodyIndent);
                mBuf.append("            mismatch++;\n");
                mBuf.append(bodyIndent);
                mBuf.append("        }\n");
                mBuf.append(bodyIndent);
                mBuf.append("    }\n");
                mBuf.append(bodyIndent);
                mBuf.append("    if (mismatch > 0) {\n");
                mBuf.append(bodyIndent);

                mBuf.append("        throw new Error(\"Found \" + mismatch " +
                            "+ \" mismatches\");\n");
                mBuf.append(bodyIndent);
                mBuf.append("    }\n");
            }

            // Branches 0 and 2 return oldGood and branch 1 returns newGood; since every branch
            // returns, the closing brace of the else ends the method body.
            final String rtnArray;
            if (i == 1) {
                rtnArray = "newGood";
            } else {
                rtnArray = "oldGood";
            }

            mBuf.append(bodyIndent);
            mBuf.append("    return ");
            mBuf.append(rtnArray);
            mBuf.append(";\n");
        }
        mBuf.append(bodyIndent);
        mBuf.append("}\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());

        // The helpers get their own names because the dispatcher above calls checkListNew and
        // checkListOld.
        buildCheckListNew(false);
        buildCheckListOld(false);
    }

    /**
     * Build error statement for checkList() method
     *
     * @param mBuf string buffer for method source code
     * @param bodyIndent indentation for method body
     */
    private void buildCheckListError(StringBuffer mBuf,
                                     String bodyIndent)
    {
        // Emits the verbose message for a duplicate found by checkListNew; it uses the generated
        // loop variables i and j and the isMaster parameter, so it only fits inside that inner
        // loop.
        mBuf.append(bodyIndent);
        mBuf.append("final String srcStr = (isMaster ?");
        mBuf.append(" \"Master\" : \"Local\");\n");

        ArrayList list = new ArrayList();
        list.add("srcStr");
        // Tables with a primary id print ids, e.g. Master run #5 overlaps Master #3; tables
        // without one print the objects through string concatenation.
        if (tblInfo.hasPrimaryId()) {
            list.add("\" " + classDesc + " #\"");
            list.add("list[j].getId()");
        } else {
            list.add("\" " + classDesc + " \"");
            list.add("list[j]");
        }
        list.add("\" overlaps \"");
        list.add("srcStr");
        if (tblInfo.hasPrimaryId()) {
            list.add("\" #\"");
            list.add("list[i].getId()");
        } else {
            list.add("\" \"");
            list.add("list[i]");
        }

        StringBuffer front = new StringBuffer(bodyIndent);
        front.append("System.err.println(");
        String white = getWhitespace(front.length());

        String[] params = new String[list.size()];
        list.toArray(params);

        // The pieces are joined with + and wrapped under the opening parenthesis of the print
        // call.
        wrapList(mBuf, front.toString(), white, params, " +", ");\n");
    }

    /**
     * Build checkListNew() method
     *
     * @param isMainMethod <tt>true</tt> if this is the "main"
     *                     version which is called publicly.
     */
    private void buildCheckListNew(boolean isMainMethod)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Check list for bad/duplicate data";
        final String returnDesc =
            "list of booleans where <tt>true</tt> indicates a good entry";

        ArrayList list = new ArrayList();

        String[] typeParams = new String[3 + extraAttr.length];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + "[] list";
        docParams[0] = "list list of data objects";

        typeParams[1] = "boolean isMaster";
        docParams[1] = "isMaster <tt>true</tt> if list is from master database";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[2 + i] =
                extraAttr[i].getType() + "[] " +
                extraAttr[i].getName() + "List";
            docParams[2 + i] =
                extraAttr[i].getName() + "List list of " +
                extraAttr[i].getDescription();
        }

        typeParams[typeParams.length - 1] = "boolean verbose";
        docParams[docParams.length - 1] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        final String methodName;
        // The same body serves as the public checkList when timing is off, or as checkListNew
        // beside the timed dispatcher.
        if (isMainMethod) {
            methodName = "checkList";
        } else {
            methodName = "checkListNew";
        }

        startMethod(mBuf, indent, "private static boolean[]", methodName,
                    methodDesc, returnDesc, typeParams, docParams, null);

        // Every entry starts good; the generated code only ever clears flags to false.
        mBuf.append(bodyIndent);
        mBuf.append("boolean[] isGood = new boolean[list.length];\n");
        mBuf.append(bodyIndent);
        mBuf.append("for (int i = 0; i < list.length; i++) {\n");
        mBuf.append(nextIndent);
        mBuf.append("isGood[i] = true;\n");
        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        // Attribute lists are sorted before the lookups that buildSortFind emits, which receive
        // syncCmp.
        buildSortLists(mBuf, bodyIndent, "isMaster");

        String[] dataParams = new String[1];
        dataParams[0] = "isMaster";

        // The comparator class from CmpSource is named after this class plus Cmp and is
        // constructed with isMaster.
        StringBuffer dataFront = new StringBuffer("        ");
        dataFront.append(getName());
        dataFront.append("Cmp dataCmp = new ");
        dataFront.append(getName());
        dataFront.append("Cmp(");
        wrapMethodParams(mBuf, dataFront.toString(), dataParams, ");\n");

        // Arrays.sort reorders the caller's array in place, so the returned flags line up with the
        // sorted order the caller sees afterwards.
        mBuf.append(bodyIndent);
        mBuf.append("Arrays.sort(list, dataCmp);\n\n");

        buildSortAttributes(mBuf, bodyIndent);

        mBuf.append(bodyIndent);
        mBuf.append("for (int i = 0; i < list.length; i++) {\n");

        mBuf.append(nextIndent);
        mBuf.append("if (!isGood[i]) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("continue;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        // Resolves each attribute's sync object for list[i]; a failed lookup marks entry i bad and
        // moves on to the next i.
        buildSortFind(mBuf, nextIndent, "list", "(isMaster ? \"master\" : \"local\")",
                      "isGood", "isMaster");

        mBuf.append(nextIndent);
        // Each later entry that compares equal to list[i] under dataCmp is marked bad, so the
        // first of an equal run stays good; unequal entries are skipped but the scan continues to
        // the end. Sorted A, A, B gives true, false, true.
        mBuf.append("for (int j = i + 1; j < list.length; j++) {\n");

        boolean needElse = false;

        final String ifCmd;
        if (!needElse) {
            ifCmd = "if";
        } else {
            ifCmd = "} else if";
            needElse = true;
        }

        mBuf.append(thirdIndent);
        mBuf.append(ifCmd);
        mBuf.append(" (dataCmp.compare(list[i], list[j]) != 0) {\n");

        mBuf.append(fourthIndent);
        mBuf.append("continue;\n");

        mBuf.append(thirdIndent);
        mBuf.append("}\n\n");

        // The duplicate message is printed only when verbose; the entry is cleared either way.
        mBuf.append(thirdIndent);
        mBuf.append("if (verbose) {\n");

        buildCheckListError(mBuf, fourthIndent);

        mBuf.append(thirdIndent);
        mBuf.append("}\n\n");

        mBuf.append(thirdIndent);
        mBuf.append("isGood[j] = false;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("return isGood;\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build checkListOld() method
     *
     * @param isMainMethod <tt>true</tt> if this is the "main"
     *                     version which is called publicly.
     */
    private void buildCheckListOld(boolean isMainMethod)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Check list for bad/duplicate data";
        final String returnDesc =
            "list of booleans where <tt>true</tt> indicates a good entry";

        ArrayList list = new ArrayList();

        String[] typeParams = new String[3 + extraAttr.length];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + "[] list";
        docParams[0] = "list list of data objects";

        typeParams[1] = "boolean isMaster";
        docParams[1] = "isMaster <tt>true</tt> if list is from master database";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[2 + i] =
                extraAttr[i].getType() + "[] " +
                extraAttr[i].getName() + "List";
            docParams[2 + i] =
                extraAttr[i].getName() + "List list of " +
                extraAttr[i].getDescription();
        }

        typeParams[typeParams.length - 1] = "boolean verbose";
        docParams[docParams.length - 1] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        final String methodName;
        if (isMainMethod) {
            methodName = "checkList";
        } else {
            methodName = "checkListOld";
        }

        startMethod(mBuf, indent, "private static boolean[]", methodName,
                    methodDesc, returnDesc, typeParams, docParams, null);

        mBuf.append(bodyIndent);
        mBuf.append("boolean[] isGood = new boolean[list.length];\n");
        mBuf.append(bodyIndent);
        mBuf.append("for (int i = 0; i < list.length; i++) {\n");
        mBuf.append(nextIndent);
        mBuf.append("isGood[i] = true;\n");
        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        // Unlike the sorted version, list itself keeps its order here; only the attribute lists
        // are sorted, for the lookups.
        buildSortLists(mBuf, bodyIndent, "isMaster");

        buildSortAttributes(mBuf, bodyIndent);

        mBuf.append(bodyIndent);
        mBuf.append("for (int i = 0; i < list.length; i++) {\n");

        mBuf.append(nextIndent);
        mBuf.append("if (!isGood[i]) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("continue;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        buildSortFind(mBuf, nextIndent, "list", "(isMaster ? \"master\" : \"local\")",
                      "isGood", "isMaster");

        int ifIndex;

        mBuf.append(nextIndent);
        // Quadratic scan: each good entry i is compared with every later good entry j through
        // isOverlap, and any overlapping j is marked bad. With three mutually overlapping rows, i
        // = 0 clears rows 1 and 2, and later passes skip them.
        mBuf.append("for (int j = i + 1; j < list.length; j++) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("if (!isGood[j]) {\n");

        mBuf.append(fourthIndent);
        mBuf.append("continue;\n");

        mBuf.append(thirdIndent);
        mBuf.append("}\n\n");

        // list[j] takes the new-object slot and list[i] the old one, and the resolved xSync values
        // belong to list[i], matching isOverlap's old-object attributes.
        list.clear();
        list.add("list[j]");
        list.add("isMaster");
        list.add("list[i]");
        list.add("isMaster");
        for (int i = 0; i < extraAttr.length; i++) {
            list.add(extraAttr[i].getName() + "Sync");
        }
        list.add("verbose");

        ifIndex = mBuf.length();
        wrapMethodParams(mBuf, thirdIndent + "if (isOverlap(", list, "))");
        if (mBuf.indexOf("\n", ifIndex) < 0) {
            mBuf.append(" {\n");
        } else {
            mBuf.append("\n");
            mBuf.append(thirdIndent);
            mBuf.append("{\n");
        }

        mBuf.append(fourthIndent);
        mBuf.append("isGood[j] = false;\n");

        mBuf.append(thirdIndent);
        mBuf.append("}\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("return isGood;\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build copy() method
     */
    private void buildCopy()
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Copy object from one database to another";
        final String returnDesc =
            "new synchronized object";

        ArrayList list = new ArrayList();

        // Slots are stmt, oldObj, one xSync per attribute, then isMasterStmt, verbose and testOnly
        // in the last three; with one attribute the array holds six entries.
        String[] typeParams = new String[2 + extraAttr.length + 3];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = "Statement stmt";
        docParams[0] = "stmt SQL statement";

        typeParams[1] = tblInfo.getName() + " oldObj";
        docParams[1] = "oldObj object being copied";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[2 + i] =
                extraAttr[i].getType() + " " +
                extraAttr[i].getName() + "Sync";
            docParams[2 + i] =
                extraAttr[i].getName() + "Sync " +
                extraAttr[i].getDescription();
        }


        typeParams[typeParams.length - 3] = "boolean isMasterStmt";
        docParams[docParams.length - 3] =
            "isMasterStmt <tt>true</tt> if object is being" +
            " copied to the master database";

        typeParams[typeParams.length - 2] = "boolean verbose";
        docParams[docParams.length - 2] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        typeParams[typeParams.length - 1] = "boolean testOnly";
        docParams[docParams.length - 1] =
            "testOnly <tt>true</tt> if no changes should be made" +
            " to the database";

        startMethod(mBuf, indent, "private static " + syncClass, "copy",
                    methodDesc, returnDesc, typeParams, docParams,
                    DEFAULT_EXCEPTIONS);

        list.clear();
        list.add("stmt");
        // For each attribute, the generated code picks the master or local side of its sync object
        // to match the target database, and that local variable is passed on to oldObj.copy.
        for (int i = 0; i < extraAttr.length; i++) {
            String origType =
                extraAttr[i].getOriginalType();

            StringBuffer aFront = new StringBuffer(bodyIndent);
            aFront.append("final ");
            aFront.append(origType);
            aFront.append(" ");
            aFront.append(extraAttr[i].getName());
            aFront.append(" = ");

            // IDNamePair comes from the sync package; other original types are imported like data
            // classes.
            if (origType.equals("IDNamePair")) {
                addImport("icecube.daq.db.sync.IDNamePair");
            } else {
                addImport(origType, useExistingDPT);
            }

            String[] aParams = new String[] {
                "isMasterStmt ?",
                extraAttr[i].getName() + "Sync.getMaster() :",
                extraAttr[i].getName() + "Sync.getLocal()",
            };
            wrapList(mBuf, aFront.toString(), "            ",
                     aParams, "", ";\n");

            list.add(extraAttr[i].getName());
        }
        // testOnly is the last argument to the data object's copy, after stmt and the chosen
        // attribute values.
        list.add("testOnly");

        String[] xParams =
            new String[list.size()];
        list.toArray(xParams);
        StringBuffer xFront =
            new StringBuffer(bodyIndent);
        xFront.append(tblInfo.getName());
        xFront.append(" newObj = oldObj.copy(");
        String xWhite = getWhitespace(xFront.length());
        wrapList(mBuf, xFront.toString(), xWhite, xParams,
                 ",", ");\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("if (verbose) {\n");

        // For tables with a primary id, the message notes the source row when the copy received a
        // different id, e.g. copying local #7 to master as #12 appends (from local#7); with equal
        // ids or no id nothing is appended.
        final String srcStr;
        if (!tblInfo.hasPrimaryId()) {
            srcStr = "";
        } else {
            mBuf.append(nextIndent);
            mBuf.append("final String sourceStr;\n");

            mBuf.append(nextIndent);
            mBuf.append("if (newObj.getId() == oldObj.getId()) {\n");

            mBuf.append(thirdIndent);
            mBuf.append("sourceStr = \"\";\n");

            mBuf.append(nextIndent);
            mBuf.append("} else {\n");

            mBuf.append(thirdIndent);
            mBuf.append("sourceStr = \" (from \" + (isMasterStmt ? \"local\" : \"master\") +\n");

            mBuf.append(thirdIndent);
            mBuf.append("    \"#\" + oldObj.getId() + \")\";\n");

            mBuf.append(nextIndent);
            mBuf.append("}\n\n");

            srcStr = " + sourceStr";
        }

        final String pFront = "            System.err.println(";
        final String pWhite = getWhitespace(pFront.length());

        final String qFront = "            System.err.println(\"Added \" + getDescription(";

        list.clear();
        list.add("newObj");
        for (int i = 0; i < extraAttr.length; i++) {
            list.add(extraAttr[i].getName() + "Sync");
        }

        // Prints Added, the description of newObj with the attribute sync values, and the target
        // database name.
        wrapMethodParams(mBuf,
                         "            System.err.println(\"Added \" + " +
                         "getDescription(", list, ") +\n");

        mBuf.append(pWhite);
        mBuf.append("\" to \" + (isMasterStmt ? \"master\" :");
        mBuf.append(" \"local\") +\n");

        mBuf.append(pWhite);
        mBuf.append("\" database\"");
        mBuf.append(srcStr);
        mBuf.append(");\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        // syncObj is declared without a value; both branches below assign it before the return.
        mBuf.append(bodyIndent);
        mBuf.append(syncClass);
        mBuf.append(" syncObj;\n");

        mBuf.append(bodyIndent);
        mBuf.append("if (isMasterStmt) {\n");

        // When copying to master, newObj fills the master slot; when copying to local, oldObj
        // does, so in both cases the master slot holds the master-database row.
        for (int i = 0; i < 2; i++) {
            list.clear();
            list.add(i == 0 ? "newObj" : "oldObj");
            list.add(i == 0 ? "oldObj" : "newObj");
            for (int j = 0; j < extraAttr.length; j++) {
                list.add(extraAttr[j].getName() + "Sync");
            }

            wrapMethodParams(mBuf, nextIndent + "syncObj = new " +
                             syncClass + "(", list, ");\n");

            if (i == 0) {
                mBuf.append(bodyIndent);
                mBuf.append("} else {\n");
            } else {
                mBuf.append(bodyIndent);
                mBuf.append("}\n\n");
            }
        }

        mBuf.append(bodyIndent);
        mBuf.append("return syncObj;\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build fragment which finds the appropriate table id numbers for
     * the original ids of keys.
     *
     * @param mBuf StringBuffer for method fragment
     * @param indent whitespace string for top-level elements
     * @param listName name of list variable
     * @param masterBool <tt>true</tt> if the object is from the
     *                   master database.
     * @param masterName description of original database ("master"
     *                   or "local"), or a conditional expression if it
     *                   could be either
     * @param goodName name of good-entry array (may be null)
     */
    private void buildFindId(StringBuffer mBuf, String indent,
                             String listName, String masterBool,
                             String masterName, String goodName)
    {
        String nextIndent = indent + "    ";
        ArrayList list = new ArrayList();

        // For each attribute, emits a typed findId lookup in the attribute's list using the value
        // from listName[i]'s getter; a null result prints an error and continues the enclosing
        // loop, so the fragment must sit inside a loop over i.
        for (int j = 0; j < extraAttr.length; j++) {
            mBuf.append(indent);
            mBuf.append(extraAttr[j].getType());
            mBuf.append(" ");
            mBuf.append(extraAttr[j].getName());
            mBuf.append(" =\n");

            // Arguments are the attribute list, the referenced value from the current row, and the
            // side flag.
            String[] findArgs = new String[] {
                extraAttr[j].getName() + "List",
                    listName + "[i]." + extraAttr[j].getGetter() + "()",
                    masterBool,
                    };
            wrapMethodParams(mBuf, nextIndent + "(" +
                             extraAttr[j].getType() + ") findId(", findArgs,
                             ");\n");

            mBuf.append(indent);
            mBuf.append("if (");
            mBuf.append(extraAttr[j].getName());
            mBuf.append(" == null) {\n");

            StringBuffer front = new StringBuffer(nextIndent);
            front.append("System.err.println(");
            String white = getWhitespace(front.length());

            list.clear();
            // A plain source name is folded into the string literal; a conditional expression,
            // detected by '?', stays a separate concatenated term so it is evaluated at run time.
            if (masterName.indexOf('?') < 0) {
                list.add("\"Couldn't find " + masterName +
                         " " + extraAttr[j].getName() + " ID#\"");
            } else {
                list.add("\"Couldn't find \"");
                list.add(masterName);
                list.add("\" " + extraAttr[j].getName() + " ID#\"");
            }
            list.add(listName + "[i]." + extraAttr[j].getGetter() +
                     "()");
            list.add("\" for \"");
            String[] params = new String[list.size()];
            list.toArray(params);
            wrapList(mBuf, front.toString(), white, params, " +", " +\n");

            // The description passes attribute values resolved so far and null for this one and
            // later ones, which are not yet known.
            list.clear();
            list.add(listName + "[i]");
            for (int k = 0; k < extraAttr.length; k++) {
                if (k < j) {
                    list.add(extraAttr[k].getName());
                } else {
                    list.add("null");
                }
            }
            wrapMethodParams(mBuf, white + "getDescription(", list, "));\n");

            // With a good-entry array name the row is also marked bad; with null it is only
            // skipped.
            if (goodName != null) {
                mBuf.append(nextIndent);
                mBuf.append(goodName);
                mBuf.append("[i] = false;\n");
            }

            mBuf.append(nextIndent);
            mBuf.append("continue;\n");
            mBuf.append(indent);
            mBuf.append("}\n\n");
        }
    }

    /**
     * Build getDescription() method
     */
    private void buildGetDescription()
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        StringBuffer mBuf = new StringBuffer();

        String methodDesc =
            "Get description of " + classDesc + " data";
        String returnDesc =
            classDesc + " description";

        // The instance version takes no parameters and delegates to the static one with the master
        // row and this object's attribute fields.
        startMethod(mBuf, indent, "String", "getDescription",
                    methodDesc, returnDesc, null, null, null);

        mBuf.append(bodyIndent);
        mBuf.append("return getDescription(master");
        for (int i = 0; i < extraAttr.length; i++) {
            mBuf.append(", ");
            mBuf.append(extraAttr[i].getName());
        }
        mBuf.append(");\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());

        // The buffer is reused for the static overload.
        mBuf.setLength(0);

        String[] typeParams = new String[1 + extraAttr.length];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + " obj";
        docParams[0] = "obj " + classDesc + " data";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[1 + i] =
                extraAttr[i].getType() + " " +
                extraAttr[i].getName();
            docParams[1 + i] =
                extraAttr[i].getName() + " " +
                extraAttr[i].getDescription();
        }

        startMethod(mBuf, indent, "static String", "getDescription",
                    methodDesc, returnDesc, typeParams, docParams,
                    null);

        // The static version concatenates obj.toString() and each attribute separated by single
        // spaces; the null attributes passed by lookup error messages print as null.
        mBuf.append(bodyIndent);
        mBuf.append("return obj.toString()");
        for (int i = 0; i < extraAttr.length; i++) {
            mBuf.append(" + \" \" + ");
            mBuf.append(extraAttr[i].getName());
        }
        mBuf.append(";\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build get-data-object methods
     */
    private void buildGetters()
    {
        final String indent = "    ";

        StringBuffer mBuf = new StringBuffer();
        String name;
        String desc;
        String type;
        String func;
        String dataType;
        String dataVal;
        String body;

        // Emits four one-line accessors: getMasterId, getMaster, getLocalId and getLocal.
        for (int i = 0; i < MASTER_LOCAL.length; i++) {
            name = MASTER_LOCAL[i];

            // Capitalizes the side name, so master becomes Master in the accessor name.
            String upperName = name.substring(0, 1).toUpperCase() +
                name.substring(1);

            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    type = "ID";
                    dataType = "int";
                    func = "Id";
                    dataVal = name + ".getId()";
                } else {
                    type = "data";
                    dataType = tblInfo.getName();
                    func = "";
                    dataVal = name;
                }

                desc = name + " " + classDesc + " " + type;

                mBuf.setLength(0);

                mBuf.append(indent);
                mBuf.append("/**\n");

                mBuf.append(indent);
                mBuf.append(" * Get ");
                mBuf.append(desc);
                mBuf.append(".\n");

                mBuf.append(indent);
                mBuf.append(" *\n");

                mBuf.append(indent);
                mBuf.append(" * @return ");
                mBuf.append(desc);
                mBuf.append("\n");

                mBuf.append(indent);
                mBuf.append(" */\n");

                // Without a primary id, the id accessors still exist but throw an Error when
                // called.
                if (j == 0 && !tblInfo.hasPrimaryId()) {
                    body = "throw new Error(\"Unimplemented\")";
                } else {
                    body = "return " + dataVal;
                }

                mBuf.append(indent);
                mBuf.append("public ");
                mBuf.append(dataType);
                mBuf.append(" get");
                mBuf.append(upperName);
                mBuf.append(func);
                mBuf.append("() { ");
                mBuf.append(body);
                mBuf.append("; }\n");

                addMethod(mBuf.toString());
            }
        }
    }

    /**
     * Build isNew() method
     */
    private void buildIsNew()
    {
        final String indent = "    ";

        StringBuffer mBuf = new StringBuffer();
        String desc = "Is this a new row?";
        String rtnDesc =
            "<tt>true</tt> if this row was created in either" +
            " the master or the local database";

        startMethod(mBuf, indent, "public boolean", "isNew",
                    desc, rtnDesc, null, null, null);

        mBuf.append(indent);
        // A row counts as new when either side reports isNew().
        mBuf.append("    return master.isNew() || local.isNew();\n");

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build isOverlap() method
     */
    private void buildIsOverlap()
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";

        ArrayList list = new ArrayList();

        StringBuffer mBuf = new StringBuffer();
        String methodDesc =
            "Do any key data columns contain the same data?";

        String[] typeParams = new String[4 + extraAttr.length + 1];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + " newObj";
        docParams[0] = "newObj object being checked";

        typeParams[1] = "boolean newMaster";
        docParams[1] =
            "newMaster <tt>true</tt> if new object is from master database";

        typeParams[2] = tblInfo.getName() + " oldObj";
        docParams[2] = "oldObj previously-checked object";

        typeParams[3] = "boolean oldMaster";
        docParams[3] =
            "oldMaster <tt>true</tt> if old object is from master database";

        // Attribute parameters take an old prefix because they belong to the old object; an
        // attribute run becomes oldRun.
        for (int i = 0; i < extraAttr.length; i++) {
            String name = extraAttr[i].getName();
            String oldName =
                "old" +
                name.substring(0, 1).toUpperCase() +
                name.substring(1);

            typeParams[4 + i] =
                extraAttr[i].getType() + " " +
                oldName;
            docParams[4 + i] =
                oldName + " " +
                extraAttr[i].getDescription() +
                " associated with old object";
        }

        typeParams[typeParams.length - 1] = "boolean verbose";
        docParams[docParams.length - 1] =
            "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        String returnDesc =
            "<tt>true</tt> if any part of the new object" +
            " matches the old one";

        startMethod(mBuf, indent, "private static boolean", "isOverlap",
                    methodDesc, returnDesc, typeParams, docParams, null);

        // With no overlap definition, the generated body only throws an Error.
        if (syncOverlap == null) {
            mBuf.append(indent);
            mBuf.append("    throw new Error(\"Unimplemented\");\n");
        } else {
            buildIsOverlapCompare(mBuf, bodyIndent);
        }

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Add method fragment which compares the data in the parameter.
     *
     * @param mBuf StringBuffer for method fragment
     * @param bodyIndent whitespace string for top-level elements
     */
    private void buildIsOverlapCompare(StringBuffer mBuf, String bodyIndent)
    {
        String nextIndent = bodyIndent + "    ";
        String thirdIndent = nextIndent + "    ";

        ArrayList list = new ArrayList();
        // The overlap entry supplies the condition tokens, which are joined with single spaces,
        // unlike buildSyncCompare, which joins its tokens with &&.
        syncOverlap.addOverlapCompare(tblInfo, list);

        String[] ifParams = new String[list.size()];
        list.toArray(ifParams);

        String ifFront = bodyIndent + "if (";
        String ifWhite = getWhitespace(ifFront.length());

        int ifIndex = mBuf.length();
        wrapList(mBuf, ifFront, ifWhite, ifParams, " ", "", "", ")");
        if (mBuf.indexOf("\n", ifIndex) < 0) {
            mBuf.append(" {\n");
        } else {
            mBuf.append("\n");
            mBuf.append(bodyIndent);
            mBuf.append("{\n");
        }

        mBuf.append(nextIndent);
        mBuf.append("if (verbose) {\n");

        buildIsOverlapError(mBuf, thirdIndent);

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        // Returns true at the first match, after an optional message, and false otherwise.
        mBuf.append(nextIndent);
        mBuf.append("return true;\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("return false;\n");
    }

    /**
     * Add method fragment which complains about multiple entries
     * for a database row.
     *
     * @param mBuf StringBuffer for method fragment
     * @param bodyIndent whitespace string for top-level elements
     */
    private void buildIsOverlapError(StringBuffer mBuf, String bodyIndent)
    {
        // newSrc is capitalized because it starts the message and oldSrc is lower case
        // mid-sentence, giving for example Master run #5 overlaps local #3.
        mBuf.append(bodyIndent);
        mBuf.append("final String newSrc = (newMaster ?");
        mBuf.append(" \"Master\" : \"Local\");\n");

        mBuf.append(bodyIndent);
        mBuf.append("final String oldSrc = (oldMaster ?");
        mBuf.append(" \"master\" : \"local\");\n\n");

        ArrayList list = new ArrayList();
        list.add("newSrc");
        if (tblInfo.hasPrimaryId()) {
            list.add("\" " + classDesc + " #\"");
            list.add("newObj.getId()");
        } else {
            list.add("\" " + classDesc + " \"");
            list.add("newObj");
        }
        list.add("\" overlaps \"");
        list.add("oldSrc");
        if (tblInfo.hasPrimaryId()) {
            list.add("\" #\"");
            list.add("oldObj.getId()");
        } else {
            list.add("\" \"");
            list.add("oldObj");
        }

        StringBuffer front = new StringBuffer(bodyIndent);
        front.append("System.err.println(");
        String white = getWhitespace(front.length());

        String[] params = new String[list.size()];
        list.toArray(params);

        wrapList(mBuf, front.toString(), white, params, " +", ");\n");
    }

    /**
     * Build needTable() method
     */
    private void buildNeedTable()
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        final String methodDesc =
            "Does this synchronization object need data" +
            " from the specified table?";
        String[] typeParams = new String[] { "String tblName", };
        String[] docParams = new String[] { "tblName database table name", };
        final String returnDesc =
            "<tt>true</tt> if data from the specified table will be used";

        startMethod(mBuf, indent, "public static boolean", "needTable",
                    methodDesc, returnDesc, typeParams, docParams, null);

        // No attributes gives false, one gives a single equals test, and more give an OR of equals
        // tests; attributes on tables A and B give tblName.equals("A") || tblName.equals("B").
        if (extraAttr.length == 0) {
            mBuf.append(bodyIndent);
            mBuf.append("return false;\n");
        } else if (extraAttr.length == 1) {
            mBuf.append(bodyIndent);
            mBuf.append("return tblName.equals(\"");
            mBuf.append(extraAttr[0].getTable());
            mBuf.append("\");\n");
        } else {
            ArrayList list = new ArrayList();
            for (int i = 0; i < extraAttr.length; i++) {
                list.add("tblName.equals(\"" + extraAttr[i].getTable() + "\")");
            }
            String[] params = new String[list.size()];
            list.toArray(params);
            String front = "        return (";
            String white = getWhitespace(front.length());
            wrapList(mBuf, front, white, params, " ||", ");\n");
        }

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build attribute declarations used by the sorted object's
     * search methods.
     *
     * @param mBuf StringBuffer holding method source code
     * @param indent indentation for method body
     */
    private void buildSortAttributes(StringBuffer mBuf, String indent)
    {
        // Declares one xSync variable per attribute, set to null; buildSortFind assigns and reuses
        // them, so they must be declared before the loop holding the lookups.
        if (extraAttr.length > 0) {
            for (int i = 0; i < extraAttr.length; i++) {
                mBuf.append(indent);
                mBuf.append(extraAttr[i].getType());
                mBuf.append(" ");
                mBuf.append(extraAttr[i].getName());
                mBuf.append("Sync = null;\n");
            }
            mBuf.append('\n');
        }
    }

    /**
     * Build fragment which sorts and searches for the appropriate
     * sync attributes.
     *
     * @param mBuf StringBuffer for method fragment
     * @param indent whitespace string for top-level elements
     * @param listName name of list variable
     * @param masterName description of original database ("master"
     *                   or "local"), or a conditional expression if it
     *                   could be either
     * @param goodName name of good-entry array (may be null)
     * @param masterAttr <tt>true</tt> if the object is from the
     *                   master database.
     */
    private void buildSortFind(StringBuffer mBuf, String indent,
                               String listName, String masterName,
                               String goodName, String masterAttr)
    {
        String nextIndent = indent + "    ";
        ArrayList list = new ArrayList();

        // For each attribute, emits xSync = (Type) findSyncObject(xList, syncCmp, xSync, value,
        // masterAttr), passing the previous xSync back in for each row. A null result prints an
        // error, optionally marks the row bad, and continues the enclosing loop.
        for (int j = 0; j < extraAttr.length; j++) {
            mBuf.append(indent);
            mBuf.append(extraAttr[j].getName());
            mBuf.append("Sync =\n");

            String[] findArgs = new String[] {
                extraAttr[j].getName() + "List",
                    "syncCmp",
                    extraAttr[j].getName() + "Sync",
                    listName + "[i]." + extraAttr[j].getGetter() + "()",
                    masterAttr,
                    };
            wrapMethodParams(mBuf, nextIndent + "(" +
                             extraAttr[j].getType() + ") findSyncObject(",
                             findArgs, ");\n");

            mBuf.append(indent);
            mBuf.append("if (");
            mBuf.append(extraAttr[j].getName());
            mBuf.append("Sync == null) {\n");

            StringBuffer front = new StringBuffer(nextIndent);
            front.append("System.err.println(");
            String white = getWhitespace(front.length());

            list.clear();
            // A plain side name is folded into the message literal; an expression containing '?'
            // is concatenated separately so it is evaluated at run time.
            if (masterName.indexOf('?') < 0) {
                list.add("\"Couldn't find " + masterName +
                         " " + extraAttr[j].getName() + " ID#\"");
            } else {
                list.add("\"Couldn't find \"");
                list.add(masterName);
                list.add("\" " + extraAttr[j].getName() + " ID#\"");
            }
            list.add(listName + "[i]." + extraAttr[j].getGetter() +
                     "()");
            list.add("\" for \"");
            String[] params = new String[list.size()];
            list.toArray(params);
            wrapList(mBuf, front.toString(), white, params, " +", " +\n");

            // The description carries only attributes resolved before this one; this one and later
            // ones are passed as null.
            list.clear();
            list.add(listName + "[i]");
            for (int k = 0; k < extraAttr.length; k++) {
                if (k < j) {
                    list.add(extraAttr[k].getName() + "Sync");
                } else {
                    list.add("null");
                }
            }
            wrapMethodParams(mBuf, white + "getDescription(", list, "));\n");

            if (goodName != null) {
                mBuf.append(nextIndent);
                mBuf.append(goodName);
                mBuf.append("[i] = false;\n");
            }

            mBuf.append(nextIndent);
            mBuf.append("continue;\n");
            mBuf.append(indent);
            mBuf.append("}\n\n");
        }
    }

    /**
     * Build fragment which sorts the sync attributes.
     *
     * @param mBuf StringBuffer for method fragment
     * @param indent whitespace string for top-level elements
     * @param masterBool <tt>true</tt> if the object is from the
     *                   master database.
     */
    private void buildSortLists(StringBuffer mBuf, String indent,
                                String masterBool)
    {
        // Emitted only when attributes exist: builds a SyncComparator for the given side and sorts
        // each attribute list in place; syncCmp must exist before any buildSortFind fragment
        // refers to it.
        if (extraAttr.length > 0) {
            mBuf.append(indent);
            mBuf.append("SyncComparator syncCmp = new SyncComparator(");
            mBuf.append(masterBool);
            mBuf.append(");\n");

            for (int j = 0; j < extraAttr.length; j++) {
                mBuf.append(indent);
                mBuf.append("syncCmp.sort(");
                mBuf.append(extraAttr[j].getName());
                mBuf.append("List);\n");
            }
            mBuf.append('\n');
        }
    }

    /**
     * Build sync() method(s)
     */
    private void buildSync()
    {
        final String indent = "    ";

        StringBuffer mBuf = new StringBuffer();

        // A non-null syncParent selects the child overload set with fullSync.
        int[] types;
        if (syncParent == null) {
            types = SYNC_TYPE_BASIC;
        } else {
            types = SYNC_TYPE_CHILD;
        }

        for (int i = 0; i < types.length; i++) {
            // The buffer is reset for each type so every overload is registered on its own.
            mBuf.setLength(0);

            buildSyncStub(mBuf, types[i]);
            // Stubs rejected by buildSyncStub leave the buffer empty and register nothing.
            if (mBuf.length() > 0) {
                addMethod(mBuf.toString());
            }
        }
    }

    /**
     * Generate sync() method body.
     *
     * @param mBuf StringBuffer for method source
     */
    private void buildSyncBody(StringBuffer mBuf)
    {
        final String bodyIndent = "        ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";
        final String fourthIndent = thirdIndent + "    ";
        final String fifthIndent = fourthIndent + "    ";

        // Emits an if / else-if chain that throws SQLException naming the table of the first null
        // attribute list; the chain is closed only when attributes exist.
        for (int i = 0; i < extraAttr.length; i++) {
            final String ifStr;
            if (i == 0) {
                ifStr = "if (";
            } else {
                ifStr = "} else if (";
            }

            mBuf.append(bodyIndent);
            mBuf.append(ifStr);
            mBuf.append(extraAttr[i].getName());
            mBuf.append("List == null) {\n");

            mBuf.append(nextIndent);
            mBuf.append("throw new SQLException(\"");
            mBuf.append(extraAttr[i].getTable());
            mBuf.append(" list is null\");\n");
        }

        if (extraAttr.length > 0) {
            mBuf.append(bodyIndent);
            mBuf.append("}\n\n");
        }

        // For each side, loads its rows, runs checkList and optionally describes the result,
        // producing masterList/masterGood and localList/localGood for the code below.
        for (int i = 0; i < MASTER_LOCAL.length; i++) {
            String isMasterStr = (i == 0 ? "true" : "false");

            // Top-level tables load every row; child tables load every row only under fullSync,
            // and otherwise call listNew with the parent's attribute list.
            if (syncParent == null) {
                mBuf.append(bodyIndent);
                mBuf.append(tblInfo.getName());
                mBuf.append("[] ");
                mBuf.append(MASTER_LOCAL[i]);
                mBuf.append("List = ");
                mBuf.append(tblInfo.getName());
                mBuf.append(".list(");
                mBuf.append(MASTER_LOCAL[i]);
                mBuf.append("Stmt);\n");
            } else {
                mBuf.append(bodyIndent);
                mBuf.append(tblInfo.getName());
                mBuf.append("[] ");
                mBuf.append(MASTER_LOCAL[i]);
                mBuf.append("List;\n");

                mBuf.append(bodyIndent);
                mBuf.append("if (fullSync) {\n");

                mBuf.append(nextIndent);
                mBuf.append(MASTER_LOCAL[i]);
                mBuf.append("List = ");
                mBuf.append(tblInfo.getName());
                mBuf.append(".list(");
                mBuf.append(MASTER_LOCAL[i]);
                mBuf.append("Stmt);\n");

                mBuf.append(bodyIndent);
                mBuf.append("} else {\n");

                String listName = null;
                // The last attribute whose table equals syncParent supplies the list; no match
                // raises an Error while generating.
                for (int j = 0; j < extraAttr.length; j++) {
                    if (syncParent.equals(extraAttr[j].getTable())) {
                        listName = extraAttr[j].getName() + "List";
                    }
                }
                if (listName == null) {
                    throw new Error("Unknown parent table \"" + syncParent +
                                    " for sync class " + syncClass);
                }

                StringBuffer listFront = new StringBuffer(nextIndent);
                listFront.append(MASTER_LOCAL[i]);
                listFront.append("List = ");
                listFront.append(tblInfo.getName());
                listFront.append(".listNew(");

                String[] listParams = new String[] {
                    MASTER_LOCAL[i] + "Stmt",
                    listName,
                    isMasterStr,
                    };

                wrapMethodParams(mBuf, listFront.toString(), listParams,
                                 ");\n");

                mBuf.append(bodyIndent);
                mBuf.append("}\n");
            }

            // checkList receives the side's list, its isMaster literal, each attribute list, then
            // verbose; with one attribute run the master call is checkList(masterList, true,
            // runList, verbose).
            String[] chkList = new String[3 + extraAttr.length];
            chkList[0] = MASTER_LOCAL[i] + "List";
            chkList[1] = isMasterStr;
            for (int j = 0; j < extraAttr.length; j++) {
                chkList[2 + j] = extraAttr[j].getName() + "List";
            }
            chkList[chkList.length - 1] = "verbose";

            wrapMethodParams(mBuf, bodyIndent +
                             "boolean[] " + MASTER_LOCAL[i] +
                             "Good = checkList(", chkList, ");\n");

            mBuf.append(bodyIndent);
            mBuf.append("if (extraVerbose) {\n");

            String[] descList = new String[] {
                isMasterStr,
                    "TABLE_NAME",
                    MASTER_LOCAL[i] + "List.length",
                    MASTER_LOCAL[i] + "Good",
                    };
            wrapMethodParams(mBuf, nextIndent +
                             "describeSyncList(", descList, ");\n");

            mBuf.append(bodyIndent);
            mBuf.append("}\n\n");
        }

        // Attribute lists are sorted for master-side lookups first and re-sorted for the local
        // side before the second pass.
        buildSortLists(mBuf, bodyIndent, "true");

        buildSortAttributes(mBuf, bodyIndent);

        mBuf.append(bodyIndent);
        mBuf.append("ArrayList list = new ArrayList();\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("int numSynced = 0;\n");

        mBuf.append(bodyIndent);
        mBuf.append("int numCopied = 0;\n\n");

        mBuf.append(bodyIndent);
        // foundLocal marks local rows paired with a master row, so the second pass copies only
        // unpaired ones.
        mBuf.append("boolean[] foundLocal = new boolean[localList.length];\n");

        mBuf.append(bodyIndent);
        mBuf.append("for (int i = 0; i < masterList.length; i++) {\n");

        mBuf.append(nextIndent);
        mBuf.append("if (!masterGood[i]) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("continue;\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        // Resolves the master row's attributes; a failed lookup marks it bad and skips to the next
        // master row.
        buildSortFind(mBuf, nextIndent, "masterList", "master",
                      "masterGood", "true");

        // Key values of the master row are loaded into master-prefixed variables for the
        // comparison tokens.
        if (syncKeys != null) {
            addNonparameterAttributes(mBuf, syncKeys, nextIndent, "master",
                                      "masterList[i]");
        }

        mBuf.append(nextIndent);
        mBuf.append("boolean found = false;\n");

        mBuf.append(nextIndent);
        // The inner search runs only while the current master row is still good.
        mBuf.append("for (int j = 0; masterGood[i] && j < localList.length;" +
                    " j++) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("if (!localGood[j]) {\n");

        mBuf.append(fourthIndent);
        mBuf.append("continue;\n");

        mBuf.append(thirdIndent);
        mBuf.append("}\n\n");

        if (syncKeys == null) {
            mBuf.append("            XXX SYNC1\n\n");
        } else {
            buildSyncCompare(mBuf, thirdIndent);
        }

        mBuf.append(nextIndent);
        mBuf.append("}\n\n");

        int chkIndex;

        ArrayList list = new ArrayList();
        // Two passes: pass 0, still inside the master loop, copies each good unpaired master row
        // to local unless masterOnly; pass 1 re-sorts the attribute lists for the local side and
        // copies each good local row missing from foundLocal to master.
        for (int i = 0; i < MASTER_LOCAL.length; i++) {
            if (i == 1) {
                if (extraAttr.length > 0) {
                    mBuf.append(bodyIndent);
                    mBuf.append("syncCmp.setMaster(false);\n");
                    for (int j = 0; j < extraAttr.length; j++) {
                        mBuf.append(bodyIndent);
                        mBuf.append("syncCmp.sort(");
                        mBuf.append(extraAttr[j].getName());
                        mBuf.append("List);\n");
                    }
                    mBuf.append('\n');
                }

                mBuf.append(bodyIndent);
                mBuf.append("for (int i = 0; i < foundLocal.length; i++) {\n");
            }

            mBuf.append(nextIndent);
            mBuf.append("if (");
            mBuf.append(MASTER_LOCAL[i]);
            mBuf.append("Good[i] && !found");
            mBuf.append(i == 0 ? "" : "Local[i]");
            mBuf.append(i == 0 ? " && !masterOnly" : "");
            mBuf.append(") {\n");

            if (i == 1) {
                buildSortFind(mBuf, nextIndent + "    ", "localList", "local",
                              null, "false");
            }

            // checkCopy gets the opposite side's list and flags, that side's isMaster literal, the
            // row, its own literal, the attribute sync values and verbose; pass 0 gives
            // checkCopy(localList, localGood, false, masterList[i], true, ..., verbose).
            list.clear();
            list.add(MASTER_LOCAL[1 - i] + "List");
            list.add(MASTER_LOCAL[1 - i] + "Good");
            list.add(i == 0 ? "false" : "true");
            list.add(MASTER_LOCAL[i] + "List[i]");
            list.add(i == 0 ? "true" : "false");
            for (int j = 0; j < extraAttr.length; j++) {
                list.add(extraAttr[j].getName() + "Sync");
            }
            list.add("verbose");

            chkIndex = mBuf.length();
            wrapMethodParams(mBuf, nextIndent +
                             "    if (checkCopy(", list, "))");
            if (mBuf.indexOf("\n", chkIndex) < 0) {
                mBuf.append(" {\n");
            } else {
                mBuf.append("\n");
                mBuf.append(nextIndent);
                mBuf.append("    {\n");
            }

            // copy targets the opposite side's statement, with isMasterStmt false on pass 0
            // (master to local) and true on pass 1 (local to master).
            list.clear();
            list.add(MASTER_LOCAL[1 - i] + "Stmt");
            list.add(MASTER_LOCAL[i] + "List[i]");
            for (int j = 0; j < extraAttr.length; j++) {
                list.add(extraAttr[j].getName() + "Sync");
            }
            list.add(i == 0 ? "false" : "true");
            list.add("verbose");
            list.add("testOnly");
            wrapMethodParams(mBuf, nextIndent +
                             "        " + syncClass +
                             " copyObj = copy(", list, ");\n");

            mBuf.append(nextIndent);
            mBuf.append("        list.add(copyObj);\n");

            mBuf.append(nextIndent);
            mBuf.append("        numCopied++;\n");

            mBuf.append(nextIndent);
            mBuf.append("    }\n");

            mBuf.append(nextIndent);
            mBuf.append("}\n");

            mBuf.append(bodyIndent);
            mBuf.append("}\n\n");
        }

        // Paired and copied sync objects are returned together as one array, after a summary line
        // with both counts on standard error.
        mBuf.append(bodyIndent);
        mBuf.append(syncClass);
        mBuf.append("[] array = new ");
        mBuf.append(syncClass);
        mBuf.append("[list.size()];\n");

        mBuf.append(bodyIndent);
        mBuf.append("list.toArray(array);\n\n");

        final String front = "        System.err.println(";

        mBuf.append(bodyIndent);
        mBuf.append("System.err.println(\"-- \" + TABLE_NAME + ");
        mBuf.append("\": Synced \" + numSynced +\n");

        mBuf.append(getWhitespace(front.length()));
        mBuf.append("\" rows, copied \" +");
        mBuf.append(" numCopied + \" rows\");\n\n");

        mBuf.append(bodyIndent);
        mBuf.append("return array;\n");
    }

    /**
     * Add method fragment which compares the data in the parameter.
     *
     * @param mBuf StringBuffer for method fragment
     * @param bodyIndent whitespace string for top-level elements
     */
    private void buildSyncCompare(StringBuffer mBuf, String bodyIndent)
    {
        String nextIndent = bodyIndent + "    ";
        String thirdIndent = nextIndent + "    ";

        ArrayList list = new ArrayList();

        // Each key column adds its comparison tokens in COMPARE_SYNC form; joined with &&, they
        // require every key to match before rows pair.
        for (Iterator iter = syncKeys.columns(); iter.hasNext(); ) {
            ColInfo col = (ColInfo) iter.next();
            SyncUtil.addCompareTokens(tblInfo, col, list,
                                      SyncUtil.COMPARE_SYNC);
        }

        String[] ifParams = new String[list.size()];
        list.toArray(ifParams);

        String ifFront = bodyIndent + "if (";
        String ifWhite = getWhitespace(ifFront.length());

        int ifIndex = mBuf.length();
        wrapList(mBuf, ifFront, ifWhite, ifParams, " &&", ")");
        if (mBuf.indexOf("\n", ifIndex) < 0) {
            mBuf.append(" {\n");
        } else {
            mBuf.append("\n");
            mBuf.append(bodyIndent);
            mBuf.append("{\n");
        }

        mBuf.append(nextIndent);
        mBuf.append(syncClass);
        mBuf.append(" syncObj =\n");

        // The paired object holds masterList[i] as master and localList[j] as local.
        StringBuffer newFront = new StringBuffer(thirdIndent);
        newFront.append("new ");
        newFront.append(syncClass);
        newFront.append("(");

        list.clear();
        list.add("masterList[i]");
        list.add("localList[j]");
        for (int i = 0; i < extraAttr.length; i++) {
            list.add(extraAttr[i].getName() + "Sync");
        }

        wrapMethodParams(mBuf, newFront.toString(), list, ");\n\n");

        // Under masterOnly the local row is left untouched; either way the pair counts as synced,
        // is recorded in foundLocal, and ends the search for this master row, so each master row
        // pairs with at most one local row.
        mBuf.append(nextIndent);
        mBuf.append("if (!masterOnly) {\n");

        mBuf.append(thirdIndent);
        mBuf.append("syncObj.update(localStmt, localList,");
        mBuf.append(" verbose, testOnly);\n");

        mBuf.append(nextIndent);
        mBuf.append("}\n");

        mBuf.append(nextIndent);
        mBuf.append("numSynced++;\n\n");

        mBuf.append(nextIndent);
        mBuf.append("list.add(syncObj);\n");

        mBuf.append(nextIndent);
        mBuf.append("foundLocal[j] = true;\n");

        mBuf.append(nextIndent);
        mBuf.append("found = true;\n");

        mBuf.append(nextIndent);
        mBuf.append("break;\n");

        mBuf.append(bodyIndent);
        mBuf.append("}\n");
    }

    /**
     * Build sync() method
     *
     * @param mBuf StringBuffer to hold source
     * @param syncType flags which describe the type of method to construct
     */
    private void buildSyncStub(StringBuffer mBuf, int syncType)
    {
        // TableManager overloads need attributes to fetch, so tables without them get none.
        if ((syncType & SYNC_GEN_TBLMGR) == SYNC_GEN_TBLMGR &&
            (extraAttr == null || extraAttr.length == 0))
        {
            return;
        }

        final String indent = "    ";

        // Each flag is tested as a full mask; addAllBool needs the verbose, VPLUS and masterOnly
        // bits together.
        boolean addVerbose = ((syncType & SYNC_GEN_VERBOSE) == SYNC_GEN_VERBOSE);
        boolean addAllBool = ((syncType & SYNC_GEN_ALL) == SYNC_GEN_ALL);
        boolean addTblMgr = ((syncType & SYNC_GEN_TBLMGR) == SYNC_GEN_TBLMGR);
        boolean addFullSync = ((syncType & SYNC_GEN_CHILD) == SYNC_GEN_CHILD);
        boolean addMasterOnly = ((syncType & SYNC_GEN_MASTERONLY) == SYNC_GEN_MASTERONLY);

        ArrayList typeList = new ArrayList();
        ArrayList docList = new ArrayList();

        // Both statements lead every overload's parameter list, master first.
        typeList.add("Statement masterStmt");
        docList.add("masterStmt master SQL statement");

        typeList.add("Statement localStmt");
        docList.add("localStmt local SQL statement");

        // Attribute inputs arrive either as one TableManager or as one list per attribute, never
        // both.
        if (extraAttr != null && extraAttr.length > 0) {
            if (addTblMgr) {
                addImport("icecube.daq.db.sync.TableManager");

                typeList.add("TableManager tblMgr");
                docList.add("tblMgr database table manager");
            } else {
                for (int i = 0; i < extraAttr.length; i++) {
                    typeList.add(extraAttr[i].getType() + "[] " +
                                 extraAttr[i].getName() + "List");
                    docList.add(extraAttr[i].getName() + "List list of " +
                                extraAttr[i].getDescription());
                }
            }
        }

        // extraVerbose and testOnly appear only together with verbose, since the full mask
        // includes the verbose bit.
        if (addVerbose) {
            typeList.add("boolean verbose");
            docList.add("verbose <tt>true</tt> if the program should print" +
                        " a trace of its actions");

            if (addAllBool) {
                typeList.add("boolean extraVerbose");
                docList.add("extraVerbose <tt>true</tt> if the program should" +
                            " print even more details");

                typeList.add("boolean testOnly");
                docList.add("testOnly <tt>true</tt> if no changes should be" +
                            " made to the database");
            }
        }

        if (addFullSync) {
            typeList.add("boolean fullSync");
            docList.add("fullSync <tt>true</tt> if every row should be" +
                        " synchronized, not just those added to the parent" +
                        " table");
        }

        if (addMasterOnly) {
            typeList.add("boolean masterOnly");
            docList.add("masterOnly <tt>true</tt> to upload data from" +
                        " local database to master database without" +
                        " downloading all master data");
        }

        String methodDesc =
            "Synchronize " + tblInfo.getName() + " tables";

        String returnDesc =
            "list of synchronized master/local " + classDesc + " rows";

        String[] typeParams = new String[typeList.size()];
        typeList.toArray(typeParams);

        String[] docParams = new String[docList.size()];
        docList.toArray(docParams);

        // Every overload is public static, named sync, returns an array of the generated class and
        // declares DEFAULT_EXCEPTIONS.
        startMethod(mBuf, indent, "public static " + getName() + "[]", "sync",
                    methodDesc, returnDesc, typeParams, docParams,
                    DEFAULT_EXCEPTIONS);

        // Only the body overload holds the algorithm; the others build an argument list in the
        // body overload's parameter order and return its result.
        if ((syncType & SYNC_GEN_BODY) == SYNC_GEN_BODY) {
            buildSyncBody(mBuf);
        } else {
            ArrayList pList = new ArrayList();

            for (int i = 0; i < MASTER_LOCAL.length; i++) {
                pList.add(MASTER_LOCAL[i] + "Stmt");
            }

            // With a TableManager, each list is fetched by table name and cast to the attribute's
            // array type.
            if (extraAttr != null && extraAttr.length > 0) {
                for (int i = 0; i < extraAttr.length; i++) {
                    if (addTblMgr) {
                        String paramStr = "(" + extraAttr[i].getType() +
                            "[]) tblMgr.getData(\"" +
                            extraAttr[i].getTable() + "\")";
                        pList.add(paramStr);
                    } else {
                        pList.add(extraAttr[i].getName() + "List");
                    }
                }
            }

            // Missing flags are passed as false; for a top-level table the 0x0000 overload
            // forwards sync(masterStmt, localStmt, lists..., false, false, false, false).
            if (addVerbose) {
                pList.add("verbose");
            } else {
                pList.add("false");
            }

            if (addAllBool) {
                pList.add("extraVerbose");
                pList.add("testOnly");
            } else {
                pList.add("false");
                pList.add("false");
            }

            // fullSync is forwarded only for child tables, whose body overload has that parameter.
            if (syncParent != null) {
                if (addFullSync) {
                    pList.add("fullSync");
                } else {
                    pList.add("false");
                }
            }

            if (addMasterOnly) {
                pList.add("masterOnly");
            } else {
                pList.add("false");
            }

            wrapMethodParams(mBuf, indent + "    return sync(", pList, ");\n");
        }

        mBuf.append(indent);
        mBuf.append("}\n");
    }

    /**
     * Build update() method
     */
    private void buildUpdate()
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        ArrayList list = new ArrayList();

        StringBuffer mBuf = new StringBuffer();

        boolean includeDPTE = false;

        final String methodDesc =
            "Update the non-key portions of the local object";

        String[] typeParams = new String[4];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = "Statement lStmt";
        docParams[0] = "lStmt local SQL statement";

        typeParams[1] = tblInfo.getName() + "[] list";
        docParams[1] = "list local list of objects";

        typeParams[2] = "boolean verbose";
        docParams[2] = "verbose <tt>true</tt> if the program should print" +
            " a trace of its actions";

        typeParams[3] = "boolean testOnly";
        docParams[3] = "testOnly <tt>true</tt> if no changes should be" +
            " made to the database";

        final String[] methodExceptions;
        if (!includeDPTE)  {
            methodExceptions = DEFAULT_EXCEPTIONS;
        } else {
            methodExceptions = new String[DEFAULT_EXCEPTIONS.length + 1];
            System.arraycopy(DEFAULT_EXCEPTIONS, 0,
                             methodExceptions, 0, DEFAULT_EXCEPTIONS.length);
            methodExceptions[methodExceptions.length - 1] =
                "DOMProdTestException if there is a problem" +
                " with the supplied data";
        }

        // Generated as a private instance method; the sync body calls it on each paired object
        // with the local statement and local list.
        startMethod(mBuf, indent, "private void", "update", methodDesc,
                    null, typeParams, docParams, methodExceptions);

        // Priority: custom body first, then an Error-throwing body when there are no update
        // columns, otherwise the generated comparison and update.
        if (syncUpdate != null) {
            mBuf.append("        ");
            mBuf.append(syncUpdate);
            mBuf.append("\n");
        } else if (updateCols == null) {
            mBuf.append(indent);
            mBuf.append("    throw new Error(\"Unimplemented\");\n");
        } else {
            String nextIndent = "            ";
            String thirdIndent = "                ";

            ArrayList compareList = new ArrayList();
            // The condition tokens come from updateCols and are joined with single spaces.
            updateCols.addUpdateCompare(tblInfo, compareList);

            String[] ifParams = new String[compareList.size()];
            compareList.toArray(ifParams);

            String ifFront = bodyIndent + "if (";
            String ifWhite = getWhitespace(ifFront.length());

            int ifIndex = mBuf.length();
            wrapList(mBuf, ifFront, ifWhite, ifParams, " ", "", "", ")");
            if (mBuf.indexOf("\n", ifIndex) < 0) {
                mBuf.append(" {\n");
            } else {
                mBuf.append("\n");
                mBuf.append(indent);
                mBuf.append("    {\n");
            }

            // A single column yields one value argument; a container yields one per entry, each
            // cast to ParamColumn.
            final int extraParams;
            if (!updateCols.isContainer()) {
                extraParams = 1;
            } else {
                extraParams = ((ParamContainer) updateCols).size();
            }

            // Arguments are lStmt, one master getter call per column, then testOnly; two columns
            // give local.update(lStmt, master.getA(), master.getB(), testOnly).
            String[] upParams = new String[1 + extraParams + 1];

            upParams[0] = "lStmt";
            for (int i = 0; i < extraParams; i++) {
                final ColInfo col;
                if (!updateCols.isContainer()) {
                    col = ((ParamColumn) updateCols).getColumn();
                } else {
                    ParamEntry entry = ((ParamContainer) updateCols).get(i);
                    col = ((ParamColumn) entry).getColumn();
                }

                upParams[1 + i] = "master." +
                    SyncUtil.getGetter(tblInfo, col) + "()";
            }
            upParams[upParams.length - 1] = "testOnly";
            wrapMethodParams(mBuf, nextIndent + "local.update(",
                             upParams, ");\n\n");

            mBuf.append(nextIndent);
            mBuf.append("if (verbose) {\n");

            String descOuter = thirdIndent + "System.err.println(";
            String descFront = "\"Updated local \" +";
            String descCall = "getDescription(";

            list.clear();
            list.add("local");
            StringBuffer descMid = new StringBuffer(descCall);
            descMid.append("local");
            for (int i = 0; i < extraAttr.length; i++) {
                list.add(extraAttr[i].getName());
                descMid.append(", ");
                descMid.append(extraAttr[i].getName());
            }
            descMid.append(')');

            mBuf.append(thirdIndent);
            mBuf.append("System.err.println(");
            mBuf.append(descFront);
            // The message stays on one line when its full width is under LINE_LEN; otherwise the
            // getDescription call moves to the next line, aligned under the print's opening
            // parenthesis.
            if ((descOuter.length() + descFront.length() + 1 +
                 descMid.length() + 2) < LINE_LEN)
            {
                mBuf.append(' ');
                mBuf.append(descMid.toString());
                mBuf.append(");\n");
            } else {
                String descWhite = getWhitespace(descOuter.length());
                mBuf.append('\n');
                wrapMethodParams(mBuf, descWhite + "getDescription(", list,
                                 "));\n");
            }

            mBuf.append(nextIndent);
            mBuf.append("}\n");

            mBuf.append(indent);
            mBuf.append("    }\n");
        }

        mBuf.append(indent);
        mBuf.append("}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Dump source code
     *
     * @param out stream where code will be written
     * @param pkgName package name
     */
    void dump(PrintStream out, String pkgName)
    {
        // Imports are printed just below, so this import and every import added during build()
        // must be registered before dumpImports runs.
        addImport("icecube.daq.db.sync.GenericSync");

        out.println("package " + pkgName + ";");
        out.println();

        dumpImports(out, pkgName);
        dumpClassDoc(out, classDesc);

        out.println("public final class " + getName());
        out.println("    extends GenericSync");
        // Parent tables declare ParentSyncObject, whose isNew() build() generated for them.
        if (isParent) {
            out.println("    implements ParentSyncObject");
        }
        out.println("{");

        dumpDeclarations(out);
        dumpConstructor(out);
        dumpMethods(out);
        dumpToString(out);

        out.println("}");

        // The comparator class is printed after this class's closing brace, to the same stream and
        // package.
        cmpClass.dump(out, pkgName);
    }

    /**
     * Dump the class Javadocs.
     *
     * @param out stream where code will be written
     * @param classDesc class description
     */
    private void dumpClassDoc(PrintStream out, String classDesc)
    {
        out.println("/**");
        out.println(" * Synchronized " + classDesc + " data.");
        out.println(" */");
    }

    /**
     * Dump the class constructor.
     *
     * @param out stream where code will be written
     */
    private void dumpConstructor(PrintStream out)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        out.println();

        // The private constructor takes master, local and the attribute values in extraAttr order,
        // and stores each in the field of the same name written by dumpDeclarations.
        String[] typeParams = new String[2 + extraAttr.length];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = tblInfo.getName() + " master";
        docParams[0] = "master master " + classDesc + " data";

        typeParams[1] = tblInfo.getName() + " local";
        docParams[1] = "local local " + classDesc + " data";

        for (int i = 0; i < extraAttr.length; i++) {
            typeParams[2 + i] =
                extraAttr[i].getType() + " " +
                extraAttr[i].getName();
            docParams[2 + i] =
                extraAttr[i].getName() + " " +
                extraAttr[i].getDescription();
        }

        String methodDesc =
            "Create a synchronized " + classDesc + " object";

        StringBuffer buf = new StringBuffer();

        startMethod(buf, indent, "private", getName(), methodDesc,
                    null, typeParams, docParams, null);
        out.print(buf.toString());

        out.println(bodyIndent + "this.master = master;");
        out.println(bodyIndent + "this.local = local;");
        for (int i = 0; i < extraAttr.length; i++) {
            String attrName = extraAttr[i].getName();

            out.println(bodyIndent + "this." + attrName + " = " + attrName + ";");
        }

        out.println(indent + "}");
    }

    /**
     * Dump the class declarations.
     *
     * @param out stream where code will be written
     */
    private void dumpDeclarations(PrintStream out)
    {
        final String indent = "    ";

        // TABLE_NAME is what the generated sync body prints in its summary and passes to
        // describeSyncList.
        out.println("    /** table name. */");
        out.println("    private static final String TABLE_NAME = \"" +
                    tblInfo.getName() + "\";");
        out.println();

        out.println("    /** master " + classDesc + " data. */");
        out.println("    private " + tblInfo.getName() + " master;");

        out.println("    /** local " + classDesc + " data. */");
        out.println("    private " + tblInfo.getName() + " local;");

        for (int i = 0; i < extraAttr.length; i++) {
            String desc = extraAttr[i].getDescription();

            // The suffix from getPunctuation is appended to each attribute's description in its
            // field Javadoc.
            String punctuation = getPunctuation(desc, ".");

            out.println("    /** " + desc + punctuation + " */");

            out.println("    private " + extraAttr[i].getType() + " " +
                        extraAttr[i].getName() + ";");
        }
    }

    /**
     * Dump the toString() method
     *
     * @param out stream where code will be written
     */
    private void dumpToString(PrintStream out)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        out.println();

        StringBuffer buf = new StringBuffer();
        startMethod(buf, indent, "public String", "toString",
                    "Return debugging string", "debugging string", null, null, null);
        out.print(buf.toString());

        String prevEnd = "";

        // Two slots for master and local, then one per attribute; each piece closes the open
        // string literal and concatenates the value, as in master=" + master.
        String[] params =
            new String[extraAttr.length + 2];

        for (int i = 0; i < MASTER_LOCAL.length; i++) {
            params[i] = MASTER_LOCAL[i] + "=\" + " +
                MASTER_LOCAL[i];
        }
        for (int i = 0; i < extraAttr.length; i++) {
            params[i + 2] = extraAttr[i].getName() + "=\" + " +
                extraAttr[i].getName();
        }

        // The generated method returns the class name followed by bracketed name=value pairs for
        // master, local and each attribute.
        String front =
            bodyIndent + "return \"" + syncClass + "[";
        String nextFront =
            "            \",";

        StringBuffer line =
            new StringBuffer();
        wrapList(line, front, nextFront, params, " \",",
                 " +", "", " + \"]\";");
        out.println(line.toString());

        out.println(indent + "}");
    }

    /**
     * Fix description text.
     */
    private static String fixDesc(String desc)
    {
        // Null or empty text is returned unchanged.
        if (desc == null || desc.length() == 0) {
            return desc;
        }

        // Checks the characters from index 1 up to the first whitespace; if all are upper case, as
        // in an acronym, the text is kept. A one-character first word leaves the loop unrun, so it
        // also counts as all upper case.
        boolean allUpper = true;
        for (int i = 1; i < desc.length() &&
                 !Character.isWhitespace(desc.charAt(i)); i++)
        {
            if (!Character.isUpperCase(desc.charAt(i))) {
                allUpper = false;
                break;
            }
        }
        if (allUpper) {
            return desc;
        }

        // Otherwise the first letter is lowered and a trailing map word dropped, so Run map
        // becomes run while ABC map stays as it was.
        desc = desc.substring(0, 1).toLowerCase() + desc.substring(1);

        if (desc.endsWith(" map")) {
            desc = desc.substring(0, desc.length() - 4);
        }

        return desc;
    }

    /**
     * Get the source class name.
     *
     * @return source class name
     */
    String getName()
    {
        // Serves as the generated class name, constructor name and sync() return type, and as the
        // stem of the comparator's Cmp name.
        return syncClass;
    }
}
