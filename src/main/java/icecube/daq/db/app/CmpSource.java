/*
 * Generates the Java source for a Comparator class named after a sync name plus "Cmp", which
 * compares objects of the table class named by tblInfo. build() assembles the text of two methods
 * and hands each to the inherited addMethod: a compare method and an identity-only equals method.
 * The generated compare puts nulls and objects of other types after table objects, then chains
 * field comparisons that syncOverlap supplies. dump() prints the class Javadoc, the header, an
 * isMaster field and a constructor that sets it, and then calls dumpMethods. All fields are set
 * once in the constructor and only read afterwards.
 */
package icecube.daq.db.app;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Build a 'cmp' comparator source file.
 */
class CmpSource
    extends JavaSource
{
    public static final boolean INCLUDE_SYNC_OBJS = false;

    /**
     * Set to syncName plus "Cmp", e.g. "FooSync" gives "FooSyncCmp"; it is used as both the
     * generated class name and the constructor name.
     */
    private String name;
    private String syncName;
    private String classDesc;
    private SyncAttribute[] extraAttr;
    private TblInfo tblInfo;
    /**
     * Fills the list of comparison expressions, through addComparatorCompare, that addCompareBody
     * chains together.
     */
    private ParamEntry syncOverlap;

    CmpSource(String syncName, String classDesc,
              SyncAttribute[] extraAttr, TblInfo tblInfo,
              ParamEntry syncOverlap)
    {
        name = syncName + "Cmp";
        this.syncName = syncName;
        this.classDesc = classDesc;
        this.extraAttr = extraAttr;
        this.tblInfo = tblInfo;
        this.syncOverlap = syncOverlap;
    }

    /**
     * Emits a guard for one test. If o1 fails it, the result is 1 when o2 passes and 0 when both
     * fail; if only o2 fails, the result is -1. For the null test this gives: both null 0, o1 null
     * 1, o2 null -1, so nulls sort last. When both objects pass, nothing returns and execution
     * falls through to the code emitted next.
     */
    private static final void addCompare(StringBuffer mBuf, String bodyIndent,
                                         String notO1, String isO2,
                                         String notO2)
    {
        String nextIndent = bodyIndent + "    ";
        String thirdIndent = nextIndent + "    ";

        mBuf.append(bodyIndent + "if (" + notO1 + ") {\n");
        mBuf.append(nextIndent + "if (" + isO2 + ") {\n");
        mBuf.append(thirdIndent + "return 1;\n");
        mBuf.append(nextIndent + "}\n\n");
        mBuf.append(nextIndent + "return 0;\n");
        mBuf.append(bodyIndent + "} else if (" + notO2 + ") {\n");
        mBuf.append(nextIndent + "return -1;\n");
        mBuf.append(bodyIndent + "}\n\n");
    }

    /**
     * The expressions come from syncOverlap in list order. With three expressions a, b and c, the
     * output is "cmp = a;" followed by nested "if (cmp == 0) {" blocks holding "cmp = b;" and then
     * "cmp = c;", so each later field only breaks ties left by the earlier ones.
     */
    private void addCompareBody(StringBuffer mBuf, String indent)
    {
        String bodyIndent = indent + "    ";
        String nextIndent = bodyIndent + "    ";

        ArrayList list = new ArrayList();
        syncOverlap.addComparatorCompare(tblInfo, list);

        mBuf.append(indent + "int cmp;\n\n");

        // level counts the assignments already written; every assignment after the first opens one
        // more nested block and adds four spaces of indent.
        int level = 0;
        String curIndent = indent;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            if (level > 0) {
                mBuf.append(curIndent + "if (cmp == 0) {\n");
                curIndent += "    ";
            }

            mBuf.append(curIndent + "cmp = " + iter.next() + ";\n");
            level++;
        }

        // One closing brace is written per nested block by removing four spaces at a time until
        // the indent returns to its starting width; three expressions therefore close two blocks,
        // with the innermost closed first.
        while (curIndent.length() > indent.length()) {
            curIndent = curIndent.substring("    ".length());
            mBuf.append(curIndent + "}\n");
        }

        mBuf.append('\n');
    }

    private void addCompareFind(StringBuffer mBuf, String indent)
    {
        String bodyIndent = indent + "    ";
        String nextIndent = bodyIndent + "    ";

        ArrayList list = new ArrayList();

        for (int j = 0; j < extraAttr.length; j++) {
            String name = extraAttr[j].getName();
            String curName = "cur" + name.substring(0, 1).toUpperCase() +
                name.substring(1) + "Sync";

            mBuf.append(indent + "if (" + curName + " == null ||\n");
            mBuf.append(indent + "    d1." + extraAttr[j].getGetter() +
                        "() != (isMaster ? " + curName + ".getMasterId() : " +
                        curName + ".getLocalId()))\n");
            mBuf.append(indent + "{\n");

            mBuf.append(bodyIndent + curName + " =\n");

            String[] findArgs = new String[] {
                extraAttr[j].getName() + "List",
                "d1." + extraAttr[j].getGetter() + "()"
            };

            wrapMethodParams(mBuf, nextIndent + "(" + extraAttr[j].getType() +
                             ") idCmp.find(", findArgs, ");\n");

            mBuf.append(bodyIndent + "if (" + curName + " == null) {\n");

            String front = nextIndent + "System.err.println(";
            String white = getWhitespace(front.length());

            list.clear();
            list.add("\"Couldn't find \"");
            list.add("(isMaster ? \"master\" : \"local\")");
            list.add("\" " + extraAttr[j].getName() +
                     " ID#\"");
            list.add("d1." + extraAttr[j].getGetter() + "()");
            list.add("\" for \"");

            String[] params = new String[list.size()];
            list.toArray(params);

            wrapList(mBuf, front, white, params, " +", " +\n");

            list.clear();
            list.add("d1");
            for (int k = 0; k < extraAttr.length; k++) {
                if (k < j) {
                    list.add(extraAttr[k].getName());
                } else {
                    list.add("null");
                }
            }

            wrapMethodParams(mBuf, white + syncName + ".getDescription(",
                             list, "));\n");

            mBuf.append(nextIndent + "return -1;\n");

            mBuf.append(bodyIndent + "}\n");
            mBuf.append(indent + "}\n\n");

            String varFront = indent + "final int " + extraAttr[j].getName() +
                "Id = (";
            mBuf.append(varFront + "isMaster ? " + curName + ".getMasterId() :\n");
            mBuf.append(getWhitespace(varFront.length()) + curName +
                        ".getLocalId());\n\n");
        }
    }

    /**
     * Build the source code from the various parts.
     */
    public void build()
    {
        // compare is handed to addMethod before equals.
        buildCompare();
        buildEquals();
    }

    /**
     * Builds compare(Object, Object) with four spaces of class indent and eight spaces of body
     * indent; null and type checks come first, then the casts and the chained field comparisons.
     */
    private void buildCompare()
    {
        String indent = "    ";
        String bodyIndent = indent + indent;
        String nextIndent = bodyIndent + indent;
        String thirdIndent = nextIndent + indent;

        StringBuffer mBuf = new StringBuffer();

        // start 'compare' method
        String[] typeParams = new String[2];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = "Object o1";
        docParams[0] = "o1 first object";
        typeParams[1] = "Object o2";
        docParams[1] = "o2 second object";

        String methodDesc = "Compare two objects";
        String returnDesc = "result of comparison";

        startMethod(mBuf, indent, "public int", "compare", methodDesc,
                    returnDesc, typeParams, docParams, null);

        // handle null objects
        addCompare(mBuf, bodyIndent, "o1 == null", "o2 != null", "o2 == null");

        // Applies the same guard to objects that are not of the table class, placing them after
        // table objects; code only reaches the casts below when both objects are table objects, so
        // the casts cannot fail.
        addCompare(mBuf, bodyIndent,
                   "!(o1 instanceof " + tblInfo.getName() + ")",
                   "o2 instanceof " + tblInfo.getName(),
                   "!(o2 instanceof " + tblInfo.getName() + ")");

        // Writes "T d1 = (T) o1;" and "T d2 = (T) o2;" for the table class T.
        String setFront = bodyIndent + tblInfo.getName() + " d";
        String setMiddle = " = (" + tblInfo.getName() + ") o";
        for (int i = 1; i <= 2; i++) {
            mBuf.append(setFront + i + setMiddle + i + ";\n");
        }
        mBuf.append('\n');

        // compare object fields
        addCompareBody(mBuf, bodyIndent);

        // cmp ends up holding the first nonzero comparison reached, or 0 when every field ties.
        mBuf.append(bodyIndent + "return cmp;\n");

        // end 'compare' method
        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    /**
     * The generated equals is true only for the same comparator instance, so two comparators built
     * with the same isMaster value are still unequal.
     */
    private void buildEquals()
    {
        String indent = "    ";
        String bodyIndent = indent + indent;

        StringBuffer mBuf = new StringBuffer();

        // start 'equals' method
        String[] typeParams = new String[1];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = "Object obj";
        docParams[0] = "obj object being checked";

        String methodDesc = "Is the specified object this comparator object?";
        String returnDesc =
            "<tt>true</tt> if specified object is this comparator object";

        startMethod(mBuf, indent, "public boolean", "equals", methodDesc,
                    returnDesc, typeParams, docParams, null);

        // no extra fields to confirm equality
        mBuf.append(bodyIndent + "return (obj == this);\n");

        // end 'equals' method
        mBuf.append(indent + "}\n");

        addMethod(mBuf.toString());
    }

    private void buildSetters()
    {
        String indent = "    ";
        String bodyIndent = indent + indent;

        StringBuffer mBuf = new StringBuffer();

        String[] typeParams = new String[1];
        String[] docParams = new String[typeParams.length];

        for (int i = 0; i < extraAttr.length; i++) {
            mBuf.setLength(0);

            typeParams[0] = extraAttr[i].getType() + " " +
                extraAttr[i].getName() + "Sync";
            docParams[0] = extraAttr[i].getName() +
                "Sync current " + extraAttr[i].getDescription();

            String methodDesc = "Set the current " +
                extraAttr[i].getDescription();

            startMethod(mBuf, indent, "public void",
                        "set" + extraAttr[i].getType(), methodDesc, null,
                        typeParams, docParams, null);

            String name = extraAttr[i].getName();
            String upName = name.substring(0, 1).toUpperCase() +
                name.substring(1);

            mBuf.append(bodyIndent + "cur" + upName + "Sync = " +
                        extraAttr[i].getName() + "Sync;\n");

            // end 'set' method
            mBuf.append(indent + "}\n");

            addMethod(mBuf.toString());
        }
    }

    /**
     * Dump generated source code.
     *
     * @param out stream to which sources code is written
     * @param pkgName name of package containing this class
     */
    public void dump(PrintStream out, String pkgName)
    {
        // Writes the class frame straight to out: the Javadoc, the header, the isMaster field and
        // the constructor, and then whatever dumpMethods writes, before the closing brace.
        out.println();

        dumpClassDoc(out, classDesc);

        out.println("class " + getName());
        out.println("    implements Comparator");
        out.println("{");

        dumpDeclarations(out);

        dumpConstructor(out);
        dumpMethods(out);

        out.println("}");
    }

    private void dumpClassDoc(PrintStream out, String classDesc)
    {
        out.println("/**");
        out.println(" * Synchronized " + classDesc + " comparator.");
        out.println(" */");
    }

    /**
     * Passes an empty return type and the class name as the method name to startMethod, which
     * yields a constructor header with its Javadoc; the isMaster assignment and the closing brace
     * are then printed directly.
     */
    private void dumpConstructor(PrintStream out)
    {
        String indent = "    ";
        String bodyIndent = indent + indent;

        out.println();

        String[] typeParams = new String[1];
        String[] docParams = new String[typeParams.length];

        typeParams[0] = "boolean isMaster";
        docParams[0] = "isMaster <tt>true</tt> if list is from master database";

        String methodDesc = "Create a synchronized " + classDesc +
            " comparator";

        StringBuffer buf = new StringBuffer();

        startMethod(buf, "    ", "", getName(), methodDesc, null, typeParams,
                    docParams, null);

        out.print(buf.toString());

        out.println(bodyIndent + "this.isMaster = isMaster;");

        out.println(indent + "}");
    }

    /**
     * Declares the generated class's isMaster field, which the generated constructor assigns from
     * its one argument.
     */
    private void dumpDeclarations(PrintStream out)
    {
        String indent = "    ";

        out.println(indent + "/** <tt>true</tt> if data is from master database. */");
        out.println(indent + "private boolean isMaster;");
    }

    /**
     * Get the class name.
     *
     * @return classname
     */
    public String getName()
    {
        return name;
    }
}
