/*
 * Generates the Java source text of one wrapper class for a single database table, driven by the
 * column metadata in a TblInfo. The constructor records the options and collects the imports that
 * the column types need. build() produces the text of each generated method (getters, the copy()
 * overloads, an optional add() and isNew(), list()/listNew() and the update() overloads) and hands
 * each one to addMethod. dump() then prints the package line, the imports, the class javadoc and
 * header, the fields, the constructors, the stored methods and toString(). build() must run before
 * dump(), because the builders register imports that dumpImports prints.
 */
package icecube.daq.db.app;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Build the source code for one Wrapper class.
 */
class WrapSource
    extends JavaSource
{
    /**
     * Table metadata behind every generated member; its name is also the generated class name, and
     * its column order fixes the order of constructor arguments and select lists.
     */
    private TblInfo tblInfo;
    /**
     * Human-readable noun used in the class javadoc, the list method descriptions and the
     * constructor descriptions.
     */
    private String classDesc;
    /**
     * When set, primary columns become copy() parameters, the laboratory-range overloads are
     * skipped, copy() always goes through add(), and toString() gains a static helper that takes
     * all column values.
     */
    private boolean forceAdd;
    /**
     * Passed to addImport when importing the classes that stand in for ID columns.
     */
    private boolean useExistingDPT;
    /**
     * Parent tables get a newRow field, an isNew() accessor, a second constructor and a trailing
     * true argument when copy() builds the new object.
     */
    private boolean isParent;
    /**
     * A non-null value makes build() also emit listNew(), which filters rows by a set of new
     * parent objects.
     */
    private String parentTbl;
    /**
     * Columns that update() may change: null means none, a non-container entry is one ParamColumn,
     * and a container holds ParamColumn entries.
     */
    private ParamEntry updateCols;

    /**
     * Create source code builder.
     *
     * @param tblInfo table information
     * @param classDesc class description
     * @param forceAdd <tt>true</tt> if all entries should be added
     * @param useExistingDPT <tt>true</tt> if all classes come from
     *                       <tt>domprodtest</tt> module
     * @param isParent <tt>true</tt> if this is a parent table
     * @param parentTbl parent table name
     * @param updateCols columns which may be modified after the row
     *                   is created
     */
    WrapSource(TblInfo tblInfo, String classDesc, boolean forceAdd,
               boolean useExistingDPT, boolean isParent, String parentTbl,
               ParamEntry updateCols)
    {
        // Only the fields are set here; the source text is produced later by build() and dump().
        this.tblInfo = tblInfo;
        this.classDesc = classDesc;
        this.forceAdd = forceAdd;
        this.useExistingDPT = useExistingDPT;
        this.isParent = isParent;
        this.parentTbl = parentTbl;
        this.updateCols = updateCols;

        // Matches the "implements DBObject" clause that getImplements produces for the same
        // condition.
        if (tblInfo.isDBObject()) {
            addImport("icecube.daq.db.domprodtest.DBObject");
        }

        // Each column whose type lives in another package contributes its import now, so the
        // generated fields and parameters compile.
        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();
            if (col.getTypeImport() != null) {
                addImport(col.getTypeImport());
            }
        }
    }

    /**
     * Build source file.
     */
    void build()
    {
        // The calls here decide which methods exist: getters, copy, list and update are built
        // every time, while isNew depends on isParent and listNew on parentTbl. buildCopy may also
        // call buildAdd.
        buildGetters();

        buildCopy();

        if (isParent)  {
            buildIsNew();
        }

        buildList(false);

        if (parentTbl != null) {
            buildList(true);
        }

        buildUpdate();
    }

    /**
     * Build add() method
     */
    private void buildAdd()
    {
        final String indent = "    ";

        // add direct imports
        //
        addImport("java.sql.Statement");
        addImport("java.sql.SQLException");

        StringBuffer mBuf = new StringBuffer();

        // Two slots beyond the columns hold the Statement first and testOnly last; with 3 columns
        // the array has 5 entries, stmt, col1, col2, col3, testOnly.
        String[] typeParams = new String[tblInfo.getNumberOfColumns() + 2];
        String[] docParams = new String[typeParams.length];
        // insCols, insVals and params run parallel to the table's columns: SQL column name, the
        // expression that puts the value into SQL, and the bare attribute name.
        String[] insCols = new String[tblInfo.getNumberOfColumns()];
        String[] insVals = new String[tblInfo.getNumberOfColumns()];
        String[] params = new String[tblInfo.getNumberOfColumns()];

        // build parameter lists
        //
        final String methodDesc = "Add an entry to the database";
        typeParams[0] = "Statement stmt";
        docParams[0] = "stmt SQL statement";
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            typeParams[i+1] = col.getAttributeType() + " " +
                col.getAttributeName();
            docParams[i+1] = col.getAttributeName() + " " +
                col.getDescription();
            insCols[i] = col.getColumnName();
            insVals[i] = col.getQuotedName();
            params[i] = col.getAttributeName();

            // A quoting expression that calls DOMProdTestUtil only compiles if the generated class
            // imports it.
            if (insVals[i].startsWith("DOMProdTestUtil")) {
                addImport("icecube.daq.db.domprodtest.DOMProdTestUtil");
            }
        }

        typeParams[typeParams.length - 1] = "boolean testOnly";
        docParams[docParams.length - 1] =
            "testOnly <tt>true</tt> if no changes should be made to the" +
            " database";

        final String returnDesc = "new object";
        // Emitted as private static, so only code inside the generated class, such as the copy()
        // body, calls add().
        startMethod(mBuf, indent,
                    "private static " + getName(),
                    "add", methodDesc, returnDesc,
                    typeParams, docParams, DEFAULT_EXCEPTIONS);

        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        // The generated statement is a single string concatenation of the form "insert into
        // T(c1,c2)values(" + v1 + "," + v2 + ")".
        mBuf.append(bodyIndent + "final String iStr =\n");

        StringBuffer tmpBuf = new StringBuffer();
        // The column list is wrapped into tmpBuf first, ending with ")values(" +, and that text is
        // then used as the lead-in when the value expressions are wrapped into mBuf, so both lists
        // form one expression.
        wrapList(tmpBuf, nextIndent + "\"insert into " + tblInfo.getName() +
                 "(", nextIndent + "\"", insCols, "", ",",
                 "\" +", ")values(\" + ");
        wrapList(mBuf, tmpBuf.toString(),
                 nextIndent, insVals, " ", " + \",\" +", "", " + \")\";\n\n");

        // In test mode the generated code only prints the SQL to standard error and skips
        // executeUpdate, yet it still returns a new wrapper.
        mBuf.append(bodyIndent + "if (testOnly) {\n");
        mBuf.append(nextIndent + "System.err.println(\"SQL: \" + iStr);\n");
        mBuf.append(bodyIndent + "} else {\n");
        mBuf.append(nextIndent + "int rows = stmt.executeUpdate(iStr);\n");
        // The generated code expects exactly one inserted row; any other count throws an
        // SQLException whose message comes from a toString call over all the column values.
        mBuf.append(nextIndent + "if (rows != 1) {\n");

        wrapMethodParams(mBuf, nextIndent + indent + "throw new SQLException" +
                         "(toString(", params, "));\n");

        mBuf.append(nextIndent + "}\n");
        mBuf.append(bodyIndent + "}\n\n");
        // The new object is built from the same values that were inserted, passed in column order
        // to the constructor that takes every column.
        wrapMethodParams(mBuf, bodyIndent + "return new " + getName() + "(",
                         params, ");\n");

        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build copy() method
     */
    private void buildCopy()
    {
        final String indent = "    ";

        // add direct imports
        //
        addImport("java.sql.Statement");
        addImport("java.sql.SQLException");

        String tblName = tblInfo.getName();

        // Laboratory and LabMachine, and every table when forceAdd is set, skip the laboratory
        // ID-range overloads.
        boolean useLabRange = !tblName.equals("Laboratory") &&
            !tblName.equals("LabMachine") && !forceAdd;

        // Cleared when one of the ID columns already turns into a parameter named localLab, so no
        // separate Laboratory parameter is added.
        boolean needLabParam = true;

        HashMap pHash = new HashMap();
        // pHash maps each ID column that becomes a copy() parameter to its parameter name and
        // type; primary columns get in only with forceAdd, and non-ID columns never do.
        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();

            if (forceAdd || !col.isPrimary()) {
                if (col.isId()) {
                    // For example, an attribute labId becomes localLabId, and a primary ID column
                    // becomes localId.
                    String fixedName = prependAttributeName(col, "local");

                    String typeStr = col.getAttributeClass();
                    if (typeStr == null) {
                        typeStr = col.getAttributeType();
                    } else {
                        // A column with an attribute class is passed as that object rather than a
                        // raw ID, so the trailing two characters are dropped: localLabId becomes
                        // localLab of that class.
                        fixedName =
                            fixedName.substring(0, fixedName.length() - 2);
                        if (typeStr.equals("IDNamePair")) {
                            addImport("icecube.daq.db.sync.IDNamePair");
                        } else {
                            addImport(typeStr, useExistingDPT);
                        }
                    }

                    // needLabParam is cleared only when useLabRange holds, so for Laboratory,
                    // LabMachine or forceAdd it stays true, and labNum is still 0 because
                    // useLabRange is false.
                    if (useLabRange && fixedName.equals("localLab")) {
                        needLabParam = false;
                    }

                    pHash.put(col, new String[] { fixedName, typeStr });
                }
            }
        }

        final String bodyIndent = indent + "    ";

        StringBuffer mBuf = new StringBuffer();

        // labNum is 1 only when the generated copy() must take an explicit Laboratory to read the
        // maximum ID from.
        int labNum = (!useLabRange || !needLabParam ? 0 : 1);

        // Layout: stmt, one slot per pHash entry, an optional Laboratory, then testOnly; two ID
        // parameters plus a laboratory give 5 slots.
        String[] typeParams = new String[pHash.size() + labNum + 2];
        String[] docParams = new String[typeParams.length];

        // Same layout as typeParams except that the optional Laboratory slot always exists and
        // holds "int maxId"; with two ID parameters it is stmt, p1, p2, int maxId, boolean
        // testOnly.
        String[] maxIdParams = new String[pHash.size() + 1 + 2];
        String[] maxDocParams = new String[maxIdParams.length];

        // recallParams is the argument list that the delegating overloads pass on; its entries are
        // rewritten before each overload is emitted.
        String[] recallParams = new String[typeParams.length];

        typeParams[0] = "Statement stmt";
        docParams[0] = "stmt SQL statement";
        recallParams[0] = "stmt";
        int pIdx = 1;
        // The second pass walks the table's columns, not the HashMap, so parameters come out in
        // column order.
        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();
            if (pHash.containsKey(col)) {
                String[] pEntry = (String[]) pHash.get(col);

                String localName = pEntry[0];
                String localType = pEntry[1];

                String description = col.getDescription();
                // For an object parameter the trailing " ID" is removed from its description, so
                // "lab ID" documents localLab as "local lab".
                if (description.endsWith(" ID") && !localName.endsWith("Id")) {
                    description =
                        description.substring(0, description.length() - 3);
                }

                typeParams[pIdx] = localType + " " + localName;
                docParams[pIdx] = localName + " local " + description;
                recallParams[pIdx] = localName;

                pIdx++;
            }
        }

        if (!useLabRange || !needLabParam) {
            // nothing to do
        } else {
            typeParams[typeParams.length - 2] = "Laboratory localLab";
            docParams[docParams.length - 2] = "localLab local lab";
            // The delegating call replaces the Laboratory argument by its maximum ID, which lines
            // up with the int maxId slot of the maxId overload.
            recallParams[recallParams.length - 2] =
                "localLab.getMaximumId()";

            addImport("Laboratory", useExistingDPT);
        }

        // Copies stmt and the pHash parameters, pHash.size() + 1 entries, leaving the last two
        // slots for maxId and testOnly.
        System.arraycopy(typeParams, 0, maxIdParams, 0,
                         maxIdParams.length - 2);
        System.arraycopy(docParams, 0, maxDocParams, 0,
                         maxDocParams.length - 2);

        maxIdParams[maxIdParams.length - 2] = "int maxId";
        maxDocParams[maxDocParams.length - 2] = "maxId maximum ID value";

        typeParams[typeParams.length - 1] = "boolean testOnly";
        docParams[docParams.length - 1] =
            "testOnly <tt>true</tt> if no changes should be made to the" +
            " database";

        maxIdParams[maxIdParams.length - 1] = typeParams[typeParams.length - 1];
        maxDocParams[maxDocParams.length - 1] =
            docParams[docParams.length - 1];
        // Overloads without a testOnly parameter pass false, so they change the database.
        recallParams[recallParams.length - 1] = "false";

        // shortParams is the full signature without testOnly; in the lab-range case its last slot
        // is the Laboratory.
        String[] shortParams = new String[typeParams.length - 1];
        String[] shortDocParams = new String[docParams.length - 1];
        System.arraycopy(typeParams, 0, shortParams, 0, shortParams.length);
        System.arraycopy(docParams, 0, shortDocParams, 0,
                         shortDocParams.length);

        // First overload: without the lab range it forwards to the full signature with testOnly
        // false; with the lab range it forwards localLab.getMaximumId() and false to the maxId
        // overload.
        startCopyMethod(mBuf, tblName, indent, shortParams, shortDocParams);
        wrapMethodParams(mBuf, bodyIndent + "return copy(",
                         recallParams, ");\n");
        mBuf.append(indent + "}\n");
        addMethod(mBuf.toString());
        mBuf.setLength(0);

        // Opens the full-signature overload; its body is either the delegation below or, outside
        // the lab-range case, the real body built after the column loop.
        startCopyMethod(mBuf, tblName, indent, typeParams, docParams);

        // Same condition as useLabRange && needLabParam, since useLabRange already implies
        // !forceAdd.
        if (!forceAdd && useLabRange && needLabParam) {
            // The full overload passes the laboratory's maximum ID and its own testOnly to the
            // maxId overload.
            recallParams[recallParams.length - 2] = "localLab.getMaximumId()";
            recallParams[recallParams.length - 1] = "testOnly";

            wrapMethodParams(mBuf, bodyIndent + "return copy(",
                             recallParams, ");\n");
            mBuf.append(indent + "}\n");
            addMethod(mBuf.toString());
            mBuf.setLength(0);

            // Pass 0 emits a form whose last parameter is the Laboratory and which forwards its
            // maximum ID with testOnly false; pass 1 swaps that slot for boolean testOnly and
            // forwards Integer.MAX_VALUE as maxId.
            for (int i = 0; i < 2; i++) {
                mBuf.setLength(0);

                if (i == 0) {
                    shortParams[shortParams.length - 1] = "Laboratory localLab";
                    shortDocParams[shortDocParams.length - 1] =
                        "localLab local lab";
                    recallParams[recallParams.length - 2] =
                        "localLab.getMaximumId()";
                    recallParams[recallParams.length - 1] = "false";
                } else {
                    shortParams[shortParams.length - 1] = "boolean testOnly";
                    shortDocParams[shortDocParams.length - 1] =
                        "testOnly <tt>true</tt> if no changes should be made" +
                        " to the database";
                    recallParams[recallParams.length - 2] = "Integer.MAX_VALUE";
                    recallParams[recallParams.length - 1] = "testOnly";
                }

                startCopyMethod(mBuf, tblName, indent,
                                shortParams, shortDocParams);
                wrapMethodParams(mBuf, bodyIndent + "return copy(",
                                 recallParams, ");\n");
                mBuf.append(indent + "}\n");
                addMethod(mBuf.toString());
            }
            mBuf.setLength(0);

            // The shortest form has only stmt and the ID parameters and forwards Integer.MAX_VALUE
            // as maxId and false as testOnly.
            String newShortParams[] = new String[shortParams.length - 1];
            String newShortDocParams[] = new String[shortDocParams.length - 1];
            System.arraycopy(shortParams, 0,
                             newShortParams, 0, newShortParams.length);
            System.arraycopy(shortDocParams, 0,
                             newShortDocParams, 0, newShortDocParams.length);

            recallParams[recallParams.length - 2] = "Integer.MAX_VALUE";
            recallParams[recallParams.length - 1] = "false";
            startCopyMethod(mBuf, tblName, indent,
                            newShortParams, newShortDocParams);
            wrapMethodParams(mBuf, bodyIndent + "return copy(",
                             recallParams, ");\n");
            mBuf.append(indent + "}\n");
            addMethod(mBuf.toString());
            mBuf.setLength(0);

            // In the lab-range case the real copy body that follows belongs to this maxId
            // overload; every other overload delegates to it.
            startCopyMethod(mBuf, tblName, indent, maxIdParams, maxDocParams);
        }

        String[] colNames;
        String[] valObjs;
        // colNames and valObjs feed DOMProdTestUtil.addId; for a DBObject table without forceAdd
        // one entry is left out for the primary column, whose value addId supplies.
        if (!tblInfo.isDBObject() || forceAdd) {
            colNames = new String[tblInfo.getNumberOfColumns()];
            valObjs = new String[tblInfo.getNumberOfColumns()];
        } else {
            colNames = new String[tblInfo.getNumberOfColumns() - 1];
            valObjs = new String[tblInfo.getNumberOfColumns() - 1];
        }

        // Constructor arguments in column order; parents get an extra slot for the newRow flag.
        String newParams[];
        if (isParent) {
            newParams = new String[tblInfo.getNumberOfColumns() + 1];
        } else {
            newParams = new String[tblInfo.getNumberOfColumns()];
        }

        // With a primary ID (and no forceAdd) the generated copy() gets a fresh ID from
        // DOMProdTestUtil.addId; otherwise it inserts every value through add().
        boolean hasPrimaryId = (!forceAdd &&  tblInfo.hasPrimaryId());

        ColInfo primaryCol = tblInfo.getPrimaryColumn();

        int idx = 0;
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            // The primary column is left out of the insert lists and replaced in the constructor
            // call by the newId that addId returns.
            if (hasPrimaryId && tblInfo.isPrimaryColumn(col)) {
                newParams[i] = "newId";
            } else {
                colNames[idx] = "\"" + col.getColumnName() + "\"";

                String attrName;
                if (pHash.containsKey(col)) {
                    attrName = ((String[]) pHash.get(col))[0];
                    // An object parameter is turned back into its ID, so localLab becomes
                    // localLab.getId(); names ending in Id, such as localId, are used as they are.
                    if (col.isId() && !attrName.endsWith("Id")) {
                        attrName += ".getId()";
                    }
                } else {
                    attrName = col.getAttributeName();
                }

                // getAttributeObject supplies the expression for this attribute in the generated
                // Object[] vals array.
                valObjs[idx++] = col.getAttributeObject(attrName);
                newParams[i] = attrName;
            }
        }

        if (isParent) {
            // Copied rows of a parent table go to the two-argument-tail constructor with newRow
            // set to true.
            newParams[newParams.length - 1] = "true";
        }

        final String nextIndent = bodyIndent + "    ";

        if (!hasPrimaryId) {
            // add() is only generated on this path, because this body is the only caller.
            buildAdd();

            // Same shape as add()'s signature: stmt, one argument per column, and testOnly; the
            // loop below fills the column slots.
            String[] addParams = new String[tblInfo.getNumberOfColumns() + 2];

            addParams[0] = "stmt";
            for (int i = 0; i < addParams.length - 2; i++) {
                ColInfo col = tblInfo.getColumn(i);

                String attrName;
                if (pHash.containsKey(col)) {
                    attrName = ((String[]) pHash.get(col))[0];
                    if (col.isId() && !attrName.endsWith("Id")) {
                        attrName += ".getId()";
                    }
                } else {
                    attrName = col.getAttributeName();
                }

                addParams[i+1] = attrName;
            }
            addParams[addParams.length - 1] = "testOnly";

            wrapMethodParams(mBuf, bodyIndent + "return add(", addParams,
                             ");\n");

        } else {
            // Generated as two parallel arrays of column names and value objects that are passed
            // to addId.
            mBuf.append(bodyIndent + "String[] cols = new String[] {\n");
            wrapList(mBuf, nextIndent, nextIndent, colNames, ",", ",");
            mBuf.append("\n" + bodyIndent + "};\n\n");

            mBuf.append(bodyIndent + "Object[] vals = new Object[] {\n");
            wrapList(mBuf, nextIndent, nextIndent, valObjs, ",", ",");
            mBuf.append("\n" + bodyIndent + "};\n\n");

            mBuf.append(bodyIndent + "final int newId =\n");
            // Inside the maxId overload the parameter is used; otherwise Laboratory reads its own
            // getMaximumId(), and other tables rely on a localLab parameter taken from an ID
            // column.
            String maxIdValue;
            if (!useLabRange || !needLabParam) {
                if (tblName.equals("Laboratory")) {
                    maxIdValue = "getMaximumId()";
                } else {
                    maxIdValue = "localLab.getMaximumId()";
                }
            } else {
                maxIdValue = "maxId";
            }
            // Argument order for DOMProdTestUtil.addId: statement, table name, primary column
            // name, cols, vals, the primary attribute, the maximum ID, true, and testOnly.
            String[] addParams = new String[] {
                "stmt",
                "\"" + tblInfo.getName() + "\"",
                "\"" + primaryCol.getColumnName() + "\"",
                "cols",
                "vals",
                primaryCol.getAttributeName(),
                maxIdValue,
                "true",
                "testOnly",
            };
            // The generated result is stored in newId, which the constructor call below uses for
            // the primary column.
            wrapMethodParams(mBuf, nextIndent + "DOMProdTestUtil.addId(",
                             addParams, ");\n\n");
            addImport("icecube.daq.db.domprodtest.DOMProdTestUtil");

            wrapMethodParams(mBuf, bodyIndent + "return new " + getName() + "(",
                             newParams, ");\n");
        }

        mBuf.append(indent + "}\n");
        addMethod(mBuf.toString());
    }

    /**
     * Build getters for each attribute.
     */
    private void buildGetters()
    {
        final String indent = "    ";

        StringBuffer mBuf = new StringBuffer();
        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();

            mBuf.setLength(0);

            String desc = col.getDescription();

            final String getDesc;
            // Boolean attributes get an "Is ..." description without repeating a leading "is ", so
            // "is active" and "active" both become "Is active"; other types get "Get ...".
            if (col.getAttributeType().equals("boolean")) {
               final String prefix = "is";

                if (!desc.startsWith("is ")) {
                    getDesc = "Is " + desc;
                } else {
                    getDesc = "Is " + desc.substring(3);
                }
            } else {
                final String prefix = "get";

                getDesc = "Get " + desc;
            }

            // The method name comes from SyncUtil.getGetter, so the description prefixes above
            // only shape the javadoc.
            String methodName = SyncUtil.getGetter(tblInfo, col);

            startMethod(mBuf, indent, "public " + col.getAttributeType(),
                        methodName, getDesc, col.getDescription(),
                        null, null, null);
            mBuf.append(indent + "    return " + col.getAttributeName() +
                        ";\n");
            mBuf.append(indent + "}\n");

            addMethod(mBuf.toString());
        }

        // Laboratory wrappers also get getMinimumId and getMaximumId, the method that the
        // generated copy() code calls on a Laboratory.
        if (tblInfo.getName().equals("Laboratory")) {
            String[] minMax = new String[] { "inimum", "aximum" };
            for (int i = 0; i < minMax.length; i++) {
                mBuf.setLength(0);

                startMethod(mBuf, indent, "public int", "getM" +
                            minMax[i] + "Id", "Get m" + minMax[i] +
                            " id for this laboratory", "m" + minMax[i] + " id",
                            null, null, null);
                mBuf.append(indent + "    throw new Error(\"Unimplemented\");\n");
                mBuf.append(indent + "}\n");

                addMethod(mBuf.toString());
            }
        }
    }

    /**
     * Build isNew() method, which only appears in parent wrappers.
     */
    private void buildIsNew()
    {
        final String indent = "    ";

        StringBuffer mBuf = new StringBuffer();

        final String desc = "Is this a new row?";
        final String rtnDesc = "<tt>true</tt> if this is a newly created row";

        startMethod(mBuf, indent, "public boolean", "isNew", desc, rtnDesc,
                    null, null, null);
        // newRow is declared by dumpDeclarations only for parent tables, which matches the
        // isParent check in build().
        mBuf.append(indent + "    return newRow;\n");
        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build methods which list objects
     *
     * @param isChild <tt>true</tt> if results should be limited to only
     *                entries which are children of the most recent parent list
     */
    private void buildList(boolean isChild)
    {
        final String indent = "    ";

        // add direct imports
        //
        addImport("java.sql.ResultSet");
        addImport("java.sql.Statement");
        addImport("java.sql.SQLException");
        addImport("java.util.ArrayList");

        StringBuffer mBuf = new StringBuffer();

        String[] typeParams;
        String[] docParams;
        // list(stmt) has one parameter; listNew(stmt, syncList, isMaster) adds the parent objects
        // and a flag that picks which database's IDs to use.
        if (!isChild) {
            typeParams = new String[1];
            docParams = new String[1];
        } else {
            typeParams = new String[3];
            docParams = new String[3];
        }

        typeParams[0] = "Statement stmt";
        docParams[0] = "stmt SQL statement";

        if (isChild) {
            typeParams[1] = "ParentSyncObject[] syncList";
            docParams[1] = "syncList list of synchronized parent objects";

            typeParams[2] = "boolean isMaster";
            docParams[2] =
                "isMaster <tt>true</tt> if <tt>stmt</tt> is for master" +
                " database";
        }

        final String methodName;
        final String newStr;
        if (!isChild) {
            methodName = "list";
            newStr = "";
        } else {
            methodName = "listNew";
            newStr = "new ";
        }
        final String methodDesc = "List " + newStr + classDesc + " objects";
        final String returnDesc = "list of " + classDesc + " objects";
        startMethod(mBuf, indent, "public static " + getName() + "[]",
                    methodName, methodDesc, returnDesc,
                    typeParams, docParams, DEFAULT_EXCEPTIONS);

        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";

        // Order columns are those that are neither primary nor ID columns; they are counted first
        // so the array can be sized and then filled.
        int numOrderCols = 0;
        String[] colNames = new String[tblInfo.getNumberOfColumns()];
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            colNames[i] = col.getColumnName();

            if (!col.isPrimary() && !col.isId()) {
                numOrderCols++;
            }
        }

        String[] orderCols = new String[numOrderCols];
        int orderIdx = 0;
        // For columns id (primary), labId (ID), name and value this yields "order by name,value".
        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();

            if (!col.isPrimary() && !col.isId()) {
                orderCols[orderIdx++] = col.getColumnName();
            }
        }

        String qryStr;
        if (!isChild) {
            // The generated list query is a constant string "select c1,c2,... from T" plus the
            // order-by clause when one exists.
            mBuf.append(bodyIndent + "final String qStr =\n");

            String wrapIndent = nextIndent + "\"";
            wrapList(mBuf, nextIndent + "\"select ", wrapIndent, colNames,
                     "", ",", "\" +", "\" +\n");

            // With no sortable column the query ends right after the table name.
            if (orderCols.length == 0) {
                mBuf.append(nextIndent + "\" from " + tblInfo.getName() +
                            "\";\n");
            } else {
                wrapList(mBuf, nextIndent + "\" from " + tblInfo.getName() +
                         " order by ", wrapIndent, orderCols,
                         "", ",", "\" +", "\";\n\n");
            }
            qryStr = "qStr";
        } else {
            // listNew builds its query in a StringBuffer at run time, because the where clause
            // depends on which parents are new.
            final String bufAppend = bodyIndent + "buf.append(\"";
            final String endStr = "\");\n";
            final String bufInit = bodyIndent + "StringBuffer buf = new" +
                " StringBuffer(\"select ";

            wrapList(mBuf, bufInit, bufAppend, colNames, "", ",", endStr, endStr);

            mBuf.append(bufAppend + " from " + tblInfo.getName() + endStr);
            mBuf.append('\n');

            // startIdx records the length of the bare select, so the generated code can tell later
            // whether any where clause was appended.
            mBuf.append(bodyIndent + "final int startIdx = buf.length();\n");
            mBuf.append('\n');

            mBuf.append(bodyIndent + "boolean allNew = true;\n");

            // In the generated loop, each parent that is not new clears allNew and is skipped;
            // each new one adds " where domcal_id=" the first time and " or domcal_id=" after
            // that, followed by its ID for the chosen database.
            mBuf.append(bodyIndent + "for (int i = 0; i < syncList.length; i++) {\n");

            mBuf.append(nextIndent + "if (!syncList[i].isNew()) {\n");
            mBuf.append(nextIndent + "    allNew = false;\n");
            mBuf.append(nextIndent + "    continue;\n");
            mBuf.append(nextIndent + "}\n\n");

            mBuf.append(nextIndent + "if (buf.length() == startIdx) {\n");
            mBuf.append(nextIndent + indent + "buf.append(\" where domcal_id=\");\n");
            mBuf.append(nextIndent + "} else {\n");
            mBuf.append(nextIndent + indent + "buf.append(\" or domcal_id=\");\n");
            mBuf.append(nextIndent + "}\n\n");

            mBuf.append(nextIndent + "buf.append(syncList[i].getId(isMaster));\n");

            mBuf.append(bodyIndent + "}\n\n");

            // If no parent was new, including an empty syncList, the generated method returns an
            // empty array without querying; if every parent was new, the where clause is cut off
            // and all rows are listed.
            mBuf.append(bodyIndent + "if (buf.length() == startIdx) {\n");
            mBuf.append(nextIndent + "// no new rows\n");
            mBuf.append(nextIndent + "return new " + getName() + "[0];\n");
            mBuf.append(bodyIndent + "} else if (allNew) {\n");
            mBuf.append(nextIndent + "// all entries are new ... list everything\n");
            mBuf.append(nextIndent + "buf.setLength(startIdx);\n");
            mBuf.append(bodyIndent + "}\n\n");

            // The order-by clause is appended after any where clause, so it is the last part of
            // the query.
            if (orderCols.length > 0) {
                wrapList(mBuf, bodyIndent + "buf.append(\" order by ",
                         bufAppend, orderCols, "", ",", endStr, endStr);
                mBuf.append('\n');
            }

            qryStr = "buf.toString()";
        }

        mBuf.append(bodyIndent + "ResultSet rs = stmt.executeQuery(" +
                    qryStr + ");\n");
        mBuf.append('\n');

        mBuf.append(bodyIndent + "ArrayList list = new ArrayList();\n");
        mBuf.append(bodyIndent + "while (rs.next()) {\n");

        // Each value is read by its 1-based position, i + 1, which matches the column order of the
        // select list.
        String[] params = new String[tblInfo.getNumberOfColumns()];
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            mBuf.append(nextIndent + "final " + col.getAttributeType() +
                        " " + col.getAttributeName() + " = " +
                        col.getResultSetMethod("rs", Integer.toString(i + 1)) +
                        ";\n");

            params[i] = col.getAttributeName();
        }
        mBuf.append('\n');

        final String newObjStr =
            nextIndent + "list.add(new " + getName() + "(";
        // Each row becomes a wrapper through the constructor that takes all columns in the same
        // order.
        wrapMethodParams(mBuf, newObjStr, params, "));\n");

        mBuf.append(bodyIndent + "}\n\n");

        // The generated code swallows errors from closing the ResultSet, so a failed close does
        // not lose the rows already read.
        mBuf.append(bodyIndent + "try {\n");
        mBuf.append(nextIndent + "rs.close();\n");
        mBuf.append(bodyIndent + "} catch (SQLException se) {\n");
        mBuf.append(nextIndent + "// ignore errors on close\n");
        mBuf.append(bodyIndent + "}\n\n");

        // The untyped list is copied into an array of the wrapper type for the return value.
        mBuf.append(bodyIndent + getName() + "[] array = new " + getName() +
                    "[list.size()];\n");
        mBuf.append(bodyIndent + "list.toArray(array);\n\n");

        mBuf.append(bodyIndent + "return array;\n");
        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Build update() method.
     */
    private void buildUpdate()
    {
        final String indent = "    ";

        // add direct imports
        //
        addImport("java.sql.Statement");
        addImport("java.sql.SQLException");

        final String bodyIndent = indent + "    ";
        final String nextIndent = bodyIndent + "    ";
        final String thirdIndent = nextIndent + "    ";

        StringBuffer mBuf = new StringBuffer();

        // Number of columns update() takes: 0 for null, 1 for a single column, otherwise the
        // container's size.
        int extraParams;
        if (updateCols == null) {
            extraParams = 0;
        } else if (!updateCols.isContainer()) {
            extraParams = 1;
        } else {
            extraParams = ((ParamContainer) updateCols).size();
        }

        ColInfo[] cols = new ColInfo[extraParams];
        String[] colAttr = new String[extraParams];

        // build parameter lists
        //
        String[] typeParams = new String[2 + extraParams];
        String[] docParams = new String[typeParams.length];
        // The no-test overload omits only the trailing testOnly slot, so its parameters are
        // typeParams without the last entry.
        String[] noTestParams = new String[typeParams.length - 1];
        String[] noTestDocParams = new String[noTestParams.length];
        String[] recallParams = new String[typeParams.length];

        typeParams[0] = "Statement stmt";
        docParams[0] = "stmt SQL statement";
        noTestParams[0] = typeParams[0];
        noTestDocParams[0] = docParams[0];
        recallParams[0] = "stmt";

        for (int i = 0; i < extraParams; i++) {
            if (!updateCols.isContainer()) {
                cols[i] = ((ParamColumn) updateCols).getColumn();
            } else {
                ParamEntry entry = ((ParamContainer) updateCols).get(i);
                cols[i] = ((ParamColumn) entry).getColumn();
            }

            String attrName = cols[i].getAttributeName();
            // Each new value gets a parameter named "new" plus the capitalised attribute, so
            // temperature becomes newTemperature.
            colAttr[i] = "new" + attrName.substring(0, 1).toUpperCase() +
                attrName.substring(1);

            typeParams[i+1] = cols[i].getAttributeType() + " " +
                colAttr[i];

            docParams[i+1] = colAttr[i] +
                " new " + cols[i].getDescription();

            noTestParams[i + 1] = typeParams[i + 1];
            noTestDocParams[i + 1] = docParams[i + 1];

            recallParams[i+1] = colAttr[i];
        }

        typeParams[typeParams.length - 1] = "boolean testOnly";
        docParams[docParams.length - 1] =
            "testOnly <tt>true</tt> if no changes should be made to the" +
            " database";

        // The no-test overload passes false, so it writes to the database.
        recallParams[recallParams.length - 1] = "false";

        // Both overloads go into the same buffer and are registered with one addMethod call.
        startUpdateMethod(mBuf, indent, noTestParams, noTestDocParams);
        wrapMethodParams(mBuf, bodyIndent + "update(", recallParams, ");\n");
        mBuf.append(indent + "}\n\n");

        startUpdateMethod(mBuf, indent, typeParams, docParams);

        // create update string list
        //
        ColInfo primaryCol = tblInfo.getPrimaryColumn();

        // Without updatable columns or a primary column, the generated update() throws
        // SQLException every time it is called.
        if (cols.length == 0 || primaryCol == null) {
            if (primaryCol == null) {
                mBuf.append(bodyIndent + "// no primary column\n");
            }
            mBuf.append(bodyIndent + "throw new SQLException(\"Cannot update " +
                        tblInfo.getName() + " rows\");\n");
        } else {
            ArrayList list = new ArrayList();

            // Fragments alternate between literal SQL text and value expressions; one column temp
            // gives "update T set temp=" + quoted + " where id=" + id.
            String prefix = "\"update " + tblInfo.getName() + " set ";
            for (int i = 0; i < cols.length; i++) {
                String quoted = cols[i].getQuotedName(colAttr[i]);

                list.add(prefix + cols[i].getColumnName() + "=\"");
                list.add(quoted);

                // After the first column each literal starts by closing the previous string and
                // adding a comma.
                prefix = "\",";

                if (quoted.startsWith("DOMProdTestUtil")) {
                    addImport("icecube.daq.db.domprodtest.DOMProdTestUtil");
                }
            }

            // The row is chosen by the current value of the primary attribute held by the object.
            list.add("\" where " + primaryCol.getColumnName() + "=\"");
            list.add(primaryCol.getAttributeName());

            mBuf.append(bodyIndent + "final String uStr =\n");
            wrapList(mBuf, nextIndent, nextIndent, list, " +", ";\n\n");

            mBuf.append(bodyIndent + "if (testOnly) {\n");
            mBuf.append(nextIndent + "System.err.println(\"SQL: \" + uStr);\n");
            mBuf.append(bodyIndent + "} else {\n");
            mBuf.append(nextIndent + "final int rows = stmt.executeUpdate(uStr);\n");
            mBuf.append(nextIndent + "if (rows != 1) {\n");
            // The generated code throws when the statement changes any number of rows other than
            // one.
            mBuf.append("                throw new SQLException(\"Expected to insert 1 row, not \" +\n");
            mBuf.append("                                       rows);\n");
            mBuf.append(nextIndent + "}\n");
            mBuf.append(bodyIndent + "}\n");

            // The generated field assignments follow the if/else, so the object's fields take the
            // new values in test mode as well as after a real update.
            if (cols.length > 0) {
                mBuf.append('\n');

                for (int i = 0; i < cols.length; i++) {
                    mBuf.append(bodyIndent + cols[i].getAttributeName() +
                                " = " + colAttr[i] + ";\n");
                }
            }
        }

        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    /**
     * Dump source code
     *
     * @param out output stream
     * @param pkgName package name
     */
    void dump(PrintStream out, String pkgName)
    {
        // Sections are printed in a fixed order: package, imports, class javadoc, class header,
        // fields, constructors, collected methods, toString.
        out.println("package " + pkgName + ";");
        out.println();

        // Decided from tblInfo alone, regardless of forceAdd, and before dumpImports prints the
        // import list.
        if (tblInfo.hasPrimaryId()) {
            addImport("icecube.daq.db.domprodtest.DOMProdTestUtil");
        }

        dumpImports(out, pkgName);
        dumpClassDoc(out, classDesc);
        out.println("public final class " + getName());

        // Only DBObject tables get an implements clause.
        final String impl = getImplements();
        if (impl != null) {
            out.println(impl);
        }

        out.println("{");

        dumpDeclarations(out);
        dumpConstructor(out);
        dumpMethods(out);
        dumpToString(out);

        out.println("}");
    }

    /**
     * Dump the class comment
     *
     * @param out output stream
     * @param classDesc class description
     */
    private void dumpClassDoc(PrintStream out, String classDesc)
    {
        String tmpDesc;
        // Reads charAt(0), so classDesc must be non-empty; a lowercase first letter is
        // capitalised, turning "lab machine" into "Lab machine".
        if (!Character.isLowerCase(classDesc.charAt(0))) {
            tmpDesc = classDesc;
        } else {
            tmpDesc = classDesc.substring(0, 1).toUpperCase() +
                classDesc.substring(1);
        }

        out.println("/**");
        out.println(" * " + tmpDesc + ".");
        out.println(" */");
    }

    /**
     * Dump the constructor
     *
     * @param out output stream
     */
    private void dumpConstructor(PrintStream out)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        out.println();

        // Parent tables get two constructors: one with just the columns and one that also takes
        // newRow.
        final int numCTORs;
        if (!isParent) {
            numCTORs = 1;
        } else {
            numCTORs = 2;
        }

        for (int i = 0; i < numCTORs; i++) {
            if (i > 0) {
                out.println();
            }

            // Constructor i takes the columns plus i extra slots; the second one's extra slot is
            // boolean newRow.
            String[] typeParams = new String[tblInfo.getNumberOfColumns() +
                                             i];
            String[] docParams = new String[typeParams.length];
            for (int j = 0; j < tblInfo.getNumberOfColumns(); j++) {
                ColInfo col = tblInfo.getColumn(j);

                typeParams[j] = col.getAttributeType() + " " +
                    col.getAttributeName();
                docParams[j] = col.getAttributeName() + " " +
                    col.getDescription();
            }
            if (i == 1) {
                typeParams[typeParams.length - 1] = "boolean newRow";
                docParams[docParams.length - 1] =
                    "newRow <tt>true</tt> if this is a new row";
            }

            final String methodDesc = "Create a fully initialized " + classDesc;
            StringBuffer buf = new StringBuffer();
            startMethod(buf, indent, "private", getName(), methodDesc, null,
                        typeParams, docParams, null);
            out.print(buf.toString());

            // Only the last constructor assigns the fields; in a parent class the first one
            // delegates to it.
            if (i == numCTORs - 1) {
                for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
                    ColInfo col = (ColInfo) cols.next();

                    out.println(bodyIndent + "this." + col.getAttributeName() +
                                " = " + col.getAttributeName() + ";");
                }

                if (i == 1) {
                    out.println(bodyIndent + "this.newRow = newRow;");
                }
            } else {
                String[] thisParams = new String[tblInfo.getNumberOfColumns() +
                                                 1];
                for (int j = 0; j < tblInfo.getNumberOfColumns(); j++) {
                    ColInfo col = tblInfo.getColumn(j);
                    thisParams[j] = col.getAttributeName();
                }

                // The short constructor delegates with newRow set to false, so objects built from
                // existing rows report isNew() as false.
                thisParams[thisParams.length - 1] = "false";

                final String thisFront = bodyIndent + "this(";
                // Thirteen spaces, the width of bodyIndent plus "this(", so wrapped arguments line
                // up under the first one.
                final String thisWhite = "             ";

                StringBuffer thisBuf = new StringBuffer();
                wrapList(thisBuf, thisFront, thisWhite, thisParams, ",", ");");
                out.println(thisBuf.toString());
            }

            out.println(indent + "}");
        }
    }

    /**
     * Dump data fields.
     *
     * @param out output stream
     */
    private void dumpDeclarations(PrintStream out)
    {
        final String indent = "    ";

        for (Iterator cols = tblInfo.columns(); cols.hasNext(); ) {
            ColInfo col = (ColInfo) cols.next();

            String desc = col.getDescription();
            // The field javadoc is the column description followed by whatever getPunctuation
            // returns for it.
            String punctuation = getPunctuation(desc, ".");

            out.println(indent + "/** " + desc + punctuation + " */");

            String illegal;
            // Primary-column fields start at DOMProdTestUtil.ILLEGAL_ID; the import is added here
            // for that reference.
            if (!col.isPrimary()) {
                illegal = "";
            } else {
                illegal = " = DOMProdTestUtil.ILLEGAL_ID";
                addImport("icecube.daq.db.domprodtest.DOMProdTestUtil");
            }

            out.println(indent + "private " + col.getAttributeType() + " " +
                        col.getAttributeName() + illegal + ";");
        }

        if (isParent) {
            out.println();
            out.println(indent + "/** <tt>true</tt> if this is a new row. */");
            out.println(indent + "private boolean newRow;");
        }
    }

    /**
     * Dump toString() method
     *
     * @param out output stream
     */
    private void dumpToString(PrintStream out)
    {
        final String indent = "    ";
        final String bodyIndent = indent + "    ";

        out.println();

        StringBuffer buf = new StringBuffer();
        startMethod(buf, indent, "public String", "toString",
                    "Return debugging string",  "debugging string",
                    null, null, null);
        out.print(buf.toString());

        String prevEnd = "";
        String params[] = new String[tblInfo.getNumberOfColumns()];
        String typeParams[] = new String[tblInfo.getNumberOfColumns()];
        // Two entries per column, a quoted label and the attribute, plus one closing entry; two
        // columns give 5 entries.
        String elem[] = new String[tblInfo.getNumberOfColumns() * 2 + 1];

        int elemIndex = 0;
        for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
            ColInfo col = tblInfo.getColumn(i);

            params[i] = col.getAttributeName();
            typeParams[i] = col.getAttributeType() + " " +
                col.getAttributeName();

            String textStr;
            if (elemIndex == 0) {
                textStr = "\"" + getName() + "[";
            } else {
                textStr = "\"" + prevEnd + ",";
                prevEnd = "";
            }

            String colName = col.getAttributeName();
            // An ID attribute ending in Id is shown with the suffix dropped and a #, so columns
            // labId and name print as T[lab#3,name=x].
            if (!col.isId() || !colName.endsWith("Id")) {
                textStr += colName + "=";
            } else {
                textStr += colName.substring(0, colName.length() - 2) + "#";
            }

            elem[elemIndex++] = textStr + "\"";
            elem[elemIndex++] = colName;
        }

        elem[elem.length - 1] = prevEnd + "\"]\"";

        // With forceAdd the instance toString() forwards every field to a private static
        // toString(...), and the concatenation below becomes the body of that static method.
        if (forceAdd) {
            out.println(wrapMethodParams(bodyIndent + "return toString(",
                                         params) + ";");
            out.println(indent + "}");
            out.println();

            String[] docParams = new String[typeParams.length];
            for (int i = 0; i < tblInfo.getNumberOfColumns(); i++) {
                ColInfo col = tblInfo.getColumn(i);
                docParams[i] = col.getAttributeName() + " " +
                    col.getDescription();
            }

            buf.setLength(0);
            startMethod(buf, indent, "private static String", "toString",
                        "Return debugging string", "debugging string",
                        typeParams, docParams, null);
            out.print(buf.toString());
        }

        final String rtnStart = bodyIndent + "return ";
        // Continuation lines of the return expression are indented by 4 + 2 * 8 = 20 spaces.
        final String filler = getWhitespace(indent.length() +
                                            bodyIndent.length() * 2);

        out.println(wrapList(rtnStart, filler, elem, " +", ";"));
        out.println(indent + "}");
    }

    /**
     * Get the appropriate "implements ..." string.
     *
     * @return indented "implements DBObject" line, or <tt>null</tt> if
     *         the class implements no interfaces
     */
    private String getImplements()
    {
        // DBObject is the only possible interface; the list is sorted and comma-joined, and null
        // is returned when it is empty.
        ArrayList ifaces = new ArrayList();

        if (tblInfo.isDBObject()) {
            ifaces.add("DBObject");
        }

        if (ifaces.size() == 0) {
            return null;
        }

        Collections.sort(ifaces);

        StringBuffer buf = new StringBuffer();
        for (Iterator iter = ifaces.iterator(); iter.hasNext(); ) {
            if (buf.length() == 0) {
                buf.append("    ");
                buf.append("implements ");
            } else {
                buf.append(", ");
            }
            buf.append(iter.next());
        }

        return buf.toString();
    }

    /**
     * Get name for this class
     *
     * @return name
     */
    String getName()
    {
        // The generated class is named exactly like the table.
        return tblInfo.getName();
    }

    /**
     * Prepend the attribute name with the specified prefix.
     *
     * @param col column information
     * @param prefix attribute prefix
     *
     * @return attribute name
     */
    private static String prependAttributeName(ColInfo col, String prefix)
    {
        // Checks run in order: a primary ID column always becomes prefix + "Id", so it yields
        // localId.
        String attrName = col.getAttributeName();

        if (col.isPrimary() && col.isId()) {
            return prefix + "Id";
        } else if (attrName.startsWith("dc")) {
            // Known abbreviations are upper-cased after the prefix, so dcFoo becomes localDCFoo.
            return prefix + "DC" + attrName.substring(2);
        } else if (attrName.startsWith("dt")) {
            return prefix + "DT" + attrName.substring(2);
        } else if (attrName.startsWith("fat")) {
            return prefix + "FAT" + attrName.substring(3);
        } else if (attrName.startsWith("stf")) {
            return prefix + "STF" + attrName.substring(3);
        } else if (attrName.startsWith(prefix) &&
                   attrName.length() > prefix.length() &&
                   Character.isUpperCase(attrName.charAt(prefix.length())))
        {
            // A name that already starts with the prefix followed by an uppercase letter, such as
            // localLab, is kept; locale becomes localLocale because 'e' is lowercase.
            return attrName;
        } else {
            // Otherwise the first letter is capitalised after the prefix, so labId becomes
            // localLabId.
            return prefix + attrName.substring(0, 1).toUpperCase() +
                attrName.substring(1);
        }
    }

    /**
     * Create copy() method javadoc and generic signatures
     * (no method body)
     *
     * @param buf string buffer
     * @param className class name
     * @param indent indentation
     * @param typeParams parameter types
     * @param docParams parameter javadoc descriptions
     */
    private static void startCopyMethod(StringBuffer buf, String className,
                                        String indent, String[] typeParams,
                                        String[] docParams)
    {
        // Every copy() overload gets the same description, return text and DEFAULT_EXCEPTIONS;
        // only the parameter lists differ.
        startMethod(buf, indent, "public " + className, "copy",
                    "Copy the specified object to the database",
                    "copied object", typeParams, docParams,
                    DEFAULT_EXCEPTIONS);
    }

    /**
     * Create update() method javadoc and generic signatures
     * (no method body)
     *
     * @param buf string buffer
     * @param indent indentation
     * @param typeParams parameter types
     * @param docParams parameter javadoc descriptions
     */
    private static void startUpdateMethod(StringBuffer buf, String indent,
                                          String[] typeParams,
                                          String[] docParams)
    {
        // Both update() overloads share this void signature with DEFAULT_EXCEPTIONS and differ
        // only in whether testOnly is a parameter.
        startMethod(buf, indent, "public void", "update",
                    "Update the non-key data for this object", null,
                    typeParams, docParams, DEFAULT_EXCEPTIONS);
    }
}
