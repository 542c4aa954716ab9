/*
 * Helpers that emit fragments of Java source text for generated wrapper and sync classes, working
 * from column and table metadata in ColInfo and TblInfo. getGetter derives the accessor name that
 * generated code calls for a column. addCompareTokens builds on it, appending expression strings
 * to a caller-supplied collection in one of four comparison styles chosen by the COMPARE_
 * constants. makeSyncName picks the sync class name for a referenced table and sends every wrapped
 * lookup table to one shared class. All members are static and the class is abstract, so it holds
 * no instance state.
 */
package icecube.daq.db.app;

import icecube.daq.db.sync.SyncNameMapper;
import icecube.daq.db.sync.WrappedTable;

import java.util.Collection;
import java.util.HashMap;

/**
 * Utilities.
 */
abstract class SyncUtil
{
    /** Token for comparisons of old and new objects. */
    public static final int COMPARE_OVERLAP = 1;
    /** Token for sync comparisons. */
    public static final int COMPARE_SYNC = 2;
    /** Token for comparisons when updating the database. */
    public static final int COMPARE_UPDATE = 3;
    /**
     * Token for comparator bodies, which yield an ordering integer rather than a boolean test.
     */
    public static final int COMPARE_COMPARATOR = 4;

    /** Package containing sync classes. */
    public static final String SYNC_PACKAGE = "icecube.daq.db.sync";
    /**
     * Packages that WrapTable probes with Class.forName to find tables that already have a class,
     * in this package or in STF_PACKAGE below.
     */
    public static final String DPT_PACKAGE = "icecube.daq.db.domprodtest";
    public static final String STF_PACKAGE = "icecube.daq.db.stftest";

    /** Class name for wrapped table without synchronization. */
    public static final String WRAPPED_PLAIN_CLASS = "IDNamePair";
    /** Class name for wrapped table with synchronization. */
    public static final String WRAPPED_SYNC_CLASS = "LookupSync";

    /**
     * Object and master name prefixes for the overlap case of addCompareTokens; their order sets
     * the order of the generated equalsId terms.
     */
    private static final String[] OLD_NEW = new String[] { "old", "new" };

    /** Map table names to Java names. */
    private static final HashMap ALIAS_MAP = new HashMap();

    static {
        ALIAS_MAP.put("Assembly", "Assem");
        ALIAS_MAP.put("BenchMachineJig", "BMJ");
        ALIAS_MAP.put("Calibration", "Cal");
        ALIAS_MAP.put("Description", "Desc");
        ALIAS_MAP.put("Dependency", "Dep");
        ALIAS_MAP.put("Laboratory", "Lab");
        ALIAS_MAP.put("Machine", "Mach");
        ALIAS_MAP.put("Parameter", "Param");
        ALIAS_MAP.put("Product", "Prod");
        ALIAS_MAP.put("Technician", "Tech");
    }

    /**
     * Return method name to get specified column,
     * factoring the associated class into the name if necessary.
     *
     * @param tblInfo current table
     * @param col column object
     */
    static final String getGetter(TblInfo tblInfo, ColInfo col)
    {
        // if there's a class name for this column
        //
        String attrClass = col.getAttributeClass();
        // A column that points at the plain wrapped-id class is named after the table it
        // references instead, so the naming below works from that table name.
        if (attrClass != null && attrClass.equals(WRAPPED_PLAIN_CLASS)) {
            attrClass = col.getAttributeTable();
        }

        String getter;
        // Boolean columns are read through an "is" accessor and all others through "get"; the Id
        // forms below use the same prefix.
        if (col.getAttributeType().equals("boolean")) {
            getter = "is";
        } else {
            getter = "get";
        }

        String getStr;
        // A primary id column is always read with getId, which DBObject requires.
        if (attrClass == null && !(col.isPrimary() && col.isId())) {
            String name = col.getAttributeName();
            // An attribute name that already carries the prefix is used as is, so a boolean
            // "isActive" stays "isActive" while a String "serialNum" becomes "getSerialNum".
            if (name.startsWith(getter)) {
                getStr = name;
            } else {
                getStr = getter + name.substring(0, 1).toUpperCase() +
                    name.substring(1);
            }
        } else if (col.isPrimary() || !col.isId() ||
                   tblInfo.getName().equals("LabMachine") ||
                   tblInfo.getName().equals("ProductName")) {
            // Reached by the primary column, by any non-id column that has an attribute class, and
            // by id columns of LabMachine and ProductName; all of them read through getId.
            getStr = getter + "Id";
        } else {
            // strip the table name prefix from the class name
            // so the getter fits the pattern "'get' + name + 'Id'"
            //
            String getName;
            if (attrClass.equals("Laboratory")) {
                getName = "Lab";
            } else if (attrClass.startsWith(tblInfo.getName())) {
                // A class named after the current table loses that prefix, e.g. table "Product"
                // with class "ProductType" gives "getTypeId".
                getName = attrClass.substring(tblInfo.getName().length());
            } else if (tblInfo.getName().startsWith("STF") &&
                       attrClass.startsWith("STF")) {
                // Two STF tables share only the three-letter prefix, so only that is dropped:
                // table "STFResult" with class "STFTest" gives "getTestId".
                getName = attrClass.substring(3);
            } else {
                getName = attrClass;
            }

            getStr = getter + getName + "Id";
        }

        return getStr;
    }

    /**
     * Append comparison expressions for specified column.
     *
     * @param tblInfo current table being processed
     * @param col current column being processed
     * @param list list of comparision expressions
     * @param compareType how fields should be compared
     */
    static void addCompareTokens(TblInfo tblInfo, ColInfo col, Collection list,
                                 int compareType)
    {
        // Every expression below calls this accessor on the objects being compared.
        final String getter = getGetter(tblInfo, col);

        String first, second;
        boolean doNeg;
        // Fixes the two operand expressions and whether the generated test checks for a difference
        // (doNeg) instead of equality; an unknown type throws here, before anything is added to
        // the list.
        switch (compareType) {
        case COMPARE_OVERLAP:
            first = "oldObj." + getter + "()";
            second = "newObj." + getter + "()";
            doNeg = false;
            break;
        case COMPARE_SYNC:
            String name = col.getAttributeName();
            // In sync code the master value sits in a variable named after the attribute, e.g.
            // "serialNum" becomes "masterSerialNum", and is compared with element j of localList.
            first = "master" + name.substring(0, 1).toUpperCase() +
                    name.substring(1);
            second = "localList[j]." + getter + "()";
            doNeg = false;
            break;
        case COMPARE_UPDATE:
            first = "local." + getter + "()";
            second = "master." + getter + "()";
            doNeg = true;
            break;
        case COMPARE_COMPARATOR:
            // Operands are d2 then d1, so subtraction forms produce d2 - d1, while the helper
            // calls below pass second before first and so receive (d1, d2).
            first = "d2." + getter + "()";
            second = "d1." + getter + "()";
            doNeg = true;
            break;
        default:
            throw new Error("Unknown compare type #" + compareType);
        }

        final String primary = col.getAttributeName();
        // Attribute names ending in "Id" are compared through id-specific forms regardless of the
        // attribute type.
        if (primary.endsWith("Id")) {
            String cmp = doNeg ? "!=" : "==";

            String oldName;

            switch (compareType) {
            case COMPARE_OVERLAP:
                // Drops the trailing "Id" and capitalizes, e.g. "productId" gives "oldProduct".
                oldName = "old" +
                    primary.substring(0, 1).toUpperCase() +
                    primary.substring(1, primary.length() - 2);

                if (doNeg) {
                    list.add("!(");
                } else {
                    list.add("(");
                }

                // One equalsId term per OLD_NEW entry, joined by "&&"; for getProductId the tokens
                // are "(", "equalsId(oldObj.getProductId(), oldProduct, oldMaster)", "&&", the
                // same with newObj and newMaster, then ")".
                for (int j = 0; j < OLD_NEW.length; j++) {
                    if (j > 0) {
                        list.add("&&");
                    }

                    list.add("equalsId(" + OLD_NEW[j] + "Obj." + getter +
                             "(), " + oldName + ", " + OLD_NEW[j] +
                             "Master)");
                }

                list.add(")");
                break;
            case COMPARE_SYNC:
                // The name without "Id" selects a sync helper variable, e.g. "productId" with
                // getter getProductId yields "productSync.getLocalId() ==
                // localList[j].getProductId()".
                String objName = primary.substring(0,
                                                   primary.length() - 2);
                list.add(objName + "Sync.getLocalId() " + cmp + " " +
                         second);
                break;
            case COMPARE_UPDATE:
                list.add(first + " " + cmp + " " + second);
                break;
            case COMPARE_COMPARATOR:
                list.add(first + " - " + second);
                break;
            default:
                throw new Error("Should have been caught above");
            }
        } else if (col.getAttributeType().equals("String")) {
            if (compareType == COMPARE_COMPARATOR) {
                // Strings compare without regard to case in every style; the comparator form
                // passes d1 then d2.
                list.add("CompareUtil.compareStringsCaseless(" + second +
                         ", " + first + ")");
            } else {
                String cmp = doNeg ? "!" : "";
                list.add(cmp + "equalsIgnoreCase(" + first + ", " + second + ")");
            }
        } else if (col.getAttributeType().equals("int") ||
                   col.getAttributeType().equals("char"))
        {
            if (compareType == COMPARE_COMPARATOR) {
                // For int and char, d2 - d1 serves as the comparator result.
                list.add(first + " - " + second);
            } else {
                String cmp = doNeg ? "!=" : "==";
                list.add(first + " " + cmp + " " + second);
            }
        } else if (col.getAttributeType().equals("boolean")) {
            if (compareType == COMPARE_COMPARATOR) {
                // Equal values give 0; otherwise the result is -1 when d1 is true and 1 when it is
                // false.
                list.add(first + " == " + second + " ? 0 : (" + second +
                         " ? -1 : 1)");
            } else {
                String cmp = doNeg ? "!=" : "==";
                list.add(first + " " + cmp + " " + second);
            }
        } else if (col.getAttributeType().equals("double")) {
            if (compareType == COMPARE_COMPARATOR) {
                // Doubles go through helpers that take a third argument of 9 in both forms; the
                // equality form also passes second before first.
                list.add("CompareUtil.compareDoubles(" + second + ", " +
                         first + ", 9)");
            } else {
                String cmp = doNeg ? "!" : "";
                list.add(cmp + "equalsDouble(" + second + ", " + first +
                         ", 9)");
            }
        } else {
            if (compareType == COMPARE_COMPARATOR) {
                // Any other attribute type falls back to generic object helpers.
                list.add("CompareUtil.compareObjects(" + second + ", " +
                         first + ")");
            } else {
                String cmp = doNeg ? "!" : "";
                list.add(cmp + "equalsObject(" + first + ", " + second +
                         ")");
            }
        }
    }

    static final String makeSyncName(String table)
    {
        // A null table name yields null instead of a class name.
        if (table == null) {
            return null;
        }

        // The plain wrapped class and any table registered in WrappedTable share the one lookup
        // sync class; other tables get whatever name SyncNameMapper produces.
        if (table.equals(WRAPPED_PLAIN_CLASS) ||
            WrappedTable.get(table) != null)
        {
            return WRAPPED_SYNC_CLASS;
        }

        return SyncNameMapper.map(table);
    }
}
