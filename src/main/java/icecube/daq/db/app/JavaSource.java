package icecube.daq.db.app;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Java source file information.
 */
abstract class JavaSource
{
    /** Indentation string */
    static final String TAB_SPACES = "    ";
    /** Desired length of generated lines */
    static final int LINE_LEN = 80;

    /** Default method exceptions */
    static final String[] DEFAULT_EXCEPTIONS = {
        "SQLException if there is a database problem",
    };

    /** Map of class names to package strings */
    private HashMap importHash = new HashMap();
    /** Map of method declarations to method text */
    private HashMap methodHash = new HashMap();

    /**
     * Add import string to list of imported classes.
     *
     * @param importStr fully-qualified class name
     */
    void addImport(String importStr)
    {
        addImport(importStr, false);
    }

    /**
     * Add import string to list of imported classes.
     *
     * @param importStr import string
     * @param useExistingDPT <tt>true</tt> if missing className should be
     *                       replaced with an existing DOMProdTest class
     */
    void addImport(String importStr, boolean useExistingDPT)
    {
        // The map is keyed by simple class name, so only one import per simple name is kept. A
        // name without a dot is only resolved, against the domprodtest package, when
        // useExistingDPT is set; otherwise it is dropped.
        int dot = importStr.lastIndexOf(".");
        if (dot < 0) {
            if (useExistingDPT) {
                String className = importStr;
                if (!importHash.containsKey(className)) {
                    String fullName =
                        "icecube.daq.db.domprodtest." + className;
                    try {
                        // The lookup only checks that the class exists, but Class.forName also
                        // loads and initializes it.
                        Class.forName(fullName);
                        importHash.put(className, fullName);
                    } catch (ClassNotFoundException cnfe) {
                        // unknown class is left out of the imports
                    }
                }
            }
        } else {
            String className = importStr.substring(dot + 1);
            if (!importHash.containsKey(className)) {
                importHash.put(className, importStr);
            } else {
                // The first full name stored for a simple name wins; a later, different one is
                // reported and dropped.
                String oldImport = (String) importHash.get(className);
                if (!importStr.equals(oldImport)) {
                    System.err.println("Found conflicting imports for \"" +
                                       className + "\"\n\t" + oldImport +
                                       "\n\t" + importStr);
                }
            }
        }
    }

    /**
     * Add method text to list of methods.
     *
     * @param methodText method code
     */
    void addMethod(String methodText)
    {
        boolean missingDoc = false;

        int docEnd = methodText.indexOf("*/");
        if (docEnd < 0) {
            missingDoc = true;
            docEnd = 0;
        }

        final String declText;
        int declEnd = methodText.indexOf(')', docEnd);
        if (declEnd < 0) {
            declText = null;
        } else {
            int declStart = methodText.lastIndexOf('(', declEnd);
            if (declStart < 0 || declStart > declEnd) {
                declText = null;
            } else {
                // The key runs from after the last space before the first '(' up to, but not
                // including, the first ')'. For example, "    void foo(int a)" gives "foo(int a".
                int nameStart = methodText.lastIndexOf(' ', declStart);
                if (nameStart < 0 || nameStart > declStart) {
                    declText = null;
                } else {
                    declText = methodText.substring(nameStart + 1, declEnd);
                }
            }
        }

        if (declText == null) {
            // Text with no ')' or no space before its '(' stops generation with an Error rather
            // than an exception.
            throw new Error("Bogus method text: " + methodText);
        }

        if (missingDoc) {
            System.err.println("Missing javadoc for " + declText);
        }

        // Text with the same name and parameter list replaces the earlier entry without a warning.
        // Overloads with different parameters are kept apart.
        methodHash.put(declText, methodText);
    }

    /**
     * Build source code files.
     * This is the final bit of work which will add imports and method code
     * to the class(es).
     */
    abstract void build();

    /**
     * Dump generated source code to the specified stream.
     *
     * @param out output stream
     * @param pkgName name of package for build files
     */
    abstract void dump(PrintStream out, String pkgName);

    /**
     * Dump imports to the specified stream.
     *
     * @param out output stream
     * @param pkgName name of package for build files
     */
    void dumpImports(PrintStream out, String pkgName)
    {
        if (importHash.size() == 0) {
            // no imports will be needed
            return;
        }

        // The values are full names, so sorting them groups imports by package.
        String[] imports = new String[importHash.size()];
        importHash.values().toArray(imports);

        Arrays.sort(imports);

        String prevPkg = null;
        for (int i = 0; i < imports.length; i++) {
            int dot = imports[i].lastIndexOf(".");
            String pkg;
            if (dot < 0) {
                pkg = "";
            } else {
                pkg = imports[i].substring(0, dot);
            }

            // Imports from the target package are skipped. A blank line separates package groups,
            // but none is printed before the first group.
            if (!pkg.equals(pkgName)) {
                if (prevPkg == null) {
                    prevPkg = pkg;
                } else if (!pkg.equals(prevPkg)) {
                    prevPkg = pkg;
                    out.println();
                }
                out.println("import " + imports[i] + ";");
            }
        }
        // This trailing blank line is printed even when every import was skipped.
        out.println();
    }

    /**
     * Dump methods to the specified stream.
     *
     * @param out output stream
     */
    void dumpMethods(PrintStream out)
    {
        String[] key = new String[methodHash.size()];
        methodHash.keySet().toArray(key);

        // Sorting the keys makes the output order alphabetical by declaration rather than
        // dependent on HashMap order.
        Arrays.sort(key);

        for (int i = 0; i < key.length; i++) {
            out.println();
            // The text is printed without a newline, so each method text must end with its own.
            out.print(methodHash.get(key[i]));
        }
    }

    abstract String getName();

    /**
     * Get "punctuation" if there's a previous item.
     * This method is used to build a list with comma-separation.
     *
     * @param str current string
     * @param punc punctuation string to be returned for previous string
     *
     * @return empty string or <tt>punc</tt>
     */
    static final String getPunctuation(String str, String punc)
    {
        // For example, "foo" gives punc, while "foo," or "" gives an empty string.
        if (str.length() > 0 &&
            Character.isLetterOrDigit(str.charAt(str.length() - 1)))
        {
            return punc;
        } else {
            return "";
        }
    }

    /**
     * Get a string containing the specified number of whitespace characters.
     *
     * @param len number of whitespace characters
     *
     * @return whitespace string
     */
    static final String getWhitespace(int len)
    {
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * Generate the initial method header.
     *
     * @param buf output buffer
     * @param indent leading whitespace
     * @param returnType method return type
     * @param methodName method name
     * @param description text description of method
     * @param returnDescription text description of method return value
     * @param typeParams list of parameters with types
     * @param docParams list of parameters with commented descriptions
     * @param methodExceptions list of thrown exceptions
     */
    static final void startMethod(StringBuffer buf, String indent,
                                  String returnType, String methodName,
                                  String description, String returnDescription,
                                  String[] typeParams, String[] docParams,
                                  String[] methodExceptions)
    {
        final String blankDoc = indent + " *\n";

        buf.append(indent + "/**\n");

        // An empty description throws StringIndexOutOfBoundsException here. A description ending
        // in a letter or digit gets a closing period.
        char lastChar = description.charAt(description.length() - 1);
        if (Character.isLetterOrDigit(lastChar)) {
            description = description + ".";
        }
        wrapJavadoc(buf, indent, null, description, false);

        // Count mismatches only print a warning and a stack trace, and generation carries on.
        if (typeParams == null) {
            if (docParams != null) {
                System.err.println("WARNING: null typeParams, but " +
                                   docParams.length + " docParams");
                Thread.dumpStack();
            }
        } else if (docParams == null) {
            System.err.println("WARNING: " + typeParams.length +
                               " typeParams, but null docParams");
            Thread.dumpStack();
        } else if (typeParams.length != docParams.length) {
            System.err.println("WARNING: " + typeParams.length +
                               " typeParams, but " + docParams.length +
                               " docParams");
            Thread.dumpStack();
        }

        if (docParams != null) {
            // Null, not an empty array, means there are no parameters to document.
            if (docParams.length == 0) {
                System.err.println("WARNING: docParams should be null");
                Thread.dumpStack();
            } else {
                buf.append(blankDoc);

                for (int i = 0; i < docParams.length; i++) {
                    wrapJavadoc(buf, indent, "param", docParams[i], true);
                }
            }
        }

        if (returnDescription != null) {
            buf.append(blankDoc);
            wrapJavadoc(buf, indent, "return", returnDescription, false);
        }

        if (methodExceptions != null) {
            if (methodExceptions.length == 0) {
                System.err.println("WARNING: methodExceptions should be null");
                Thread.dumpStack();
            } else {
                // This sorts the caller's array in place, so both the @throws lines and the throws
                // clause below follow the sorted order.
                Arrays.sort(methodExceptions);

                buf.append(blankDoc);
                for (int i = 0; i < methodExceptions.length; i++) {
                    wrapJavadoc(buf, indent, "throws",
                                methodExceptions[i], false);
                }
            }
        }

        buf.append(indent + " */\n");

        final String returnStr;

        // A null or empty return type produces a constructor-style declaration.
        if (returnType == null || returnType.length() == 0) {
            returnStr = "";
        } else {
            returnStr = returnType + " ";
        }

        wrapMethodParams(buf, indent + returnStr + methodName + "(",
                         typeParams, ")");
        buf.append("\n");

        if (methodExceptions != null) {
            final String excIndent = indent + TAB_SPACES;

            // The throws clause goes on its own line, one TAB_SPACES deeper than the method, and
            // is never wrapped.
            buf.append(excIndent);

            for (int i = 0; i < methodExceptions.length; i++) {
                final String sepStr;

                if (i == 0) {
                    sepStr = "throws ";
                } else {
                    sepStr = ", ";
                }

                // Entries are "Name description". Only the first word goes into the throws clause,
                // so "SQLException if there is a database problem" gives "throws SQLException".
                final int whiteIdx = methodExceptions[i].indexOf(' ');
                final String excName;
                if (whiteIdx < 0) {
                    excName = methodExceptions[i];
                } else {
                    excName = methodExceptions[i].substring(0, whiteIdx);
                }

                buf.append(sepStr).append(excName);
            }
            buf.append('\n');
        }

        buf.append(indent + "{\n");
    }

    /**
     * Generate a single javadoc line.
     *
     * @param buf output buffer
     * @param indent leading whitespace
     * @param paramName optional parameter name
     * @param docLine description
     * @param hasArg <tt>true</tt> if the description starts with a
     *               parameter name
     */
    private static void wrapJavadoc(StringBuffer buf, String indent,
                             String paramName, String docLine, boolean hasArg)
    {
        final String docFront;
        if (paramName == null) {
            docFront = " * ";
        } else {
            docFront = " * @" + paramName + " ";
        }

        // Lines that come to at most LINE_LEN - 1 characters are written unwrapped.
        if (indent.length() + docFront.length() + docLine.length() <
            LINE_LEN)
        {
            buf.append(indent + docFront + docLine + "\n");
            return;
        }

        buf.append(indent + docFront);

        final String nextPrefix;
        // Continuation lines line up under the text after the tag. Each continuation chunk starts
        // with the space it was split at, which supplies the final column. For example, " *
        // @return " is 11 characters, which gives " * " plus 7 spaces (10 characters); the leading
        // space then puts the text at column 11.
        if (!hasArg) {
            if (docFront.length() < 4) {
                nextPrefix = indent + " * ";
            } else {
                nextPrefix = indent + " * " +
                    getWhitespace(docFront.length() - 4);
            }
        } else {
            // For @param, continuation lines also skip past the parameter name. For "out output
            // stream" under " * @param ", the name length is 3, so the prefix is " * " plus 10
            // spaces.
            int nameLen = docLine.indexOf(' ');
            nextPrefix = indent + " * " +
                getWhitespace(docFront.length() - 3 + nameLen);
        }

        int curIdx = 0;
        while (curIdx < docLine.length()) {
            int curLen;
            if (curIdx == 0) {
                curLen = indent.length() + docFront.length();
            } else {
                buf.append(nextPrefix);
                curLen = nextPrefix.length();
            }

            // tmpIdx is the furthest index that keeps this line under LINE_LEN. The split happens
            // at the last space at or before it.
            final int tmpIdx =
                curIdx + (LINE_LEN - (curLen + 1));

            int idx;
            if (tmpIdx > docLine.length()) {
                idx = docLine.length();
            } else {
                idx = docLine.lastIndexOf(' ', tmpIdx);
                if (idx <= curIdx) {
                    // With no space to split at, the line runs on to the next space, or to the
                    // end of the text.
                    idx = docLine.indexOf(' ', curIdx + 1);
                    if (idx < 0) {
                        idx = docLine.length();
                    }
                }
            }

            buf.append(docLine.substring(curIdx, idx)).append('\n');
            curIdx = idx;
        }
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param initialFront starting text including open parenthesis
     * @param extraFront leading text for wrapped lines
     * @param list list of strings to join
     * @param joinStr string used to join list
     * @param finalStr string ending argument list
     *
     * @return method parameter text
     */
    static final String wrapList(String initialFront, String extraFront,
                                 String[] list, String joinStr, String finalStr)
    {
        StringBuffer buf = new StringBuffer();

        wrapList(buf, initialFront, extraFront, list, joinStr, finalStr);
        return buf.toString();
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param line output buffer
     * @param initialFront starting text including open parenthesis
     * @param extraFront leading text for wrapped lines
     * @param list list of strings to join
     * @param joinStr string used to join list
     * @param finalStr string ending argument list
     */
    static final void wrapList(StringBuffer line,
                               String initialFront, String extraFront,
                               String[] list, String joinStr, String finalStr)
    {
        wrapList(line, initialFront, extraFront, list, " ", joinStr, "",
                 finalStr);
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param line output buffer
     * @param initialFront starting text including open parenthesis
     * @param extraFront leading text for wrapped lines
     * @param list list of strings to join
     * @param joinStr string used to join list
     * @param finalStr string ending argument list
     */
    static final void wrapList(StringBuffer line,
                               String initialFront, String extraFront,
                               ArrayList list, String joinStr, String finalStr)
    {
        String[] params = new String[list.size()];
        list.toArray(params);

        wrapList(line, initialFront, extraFront, params, joinStr, finalStr);
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param line output buffer
     * @param initialFront starting text including open parenthesis
     * @param extraFront leading text for wrapped lines
     * @param list list of strings to join
     * @param entryPrefix string used to prefix each joined list element
     * @param joinStr string used to join list
     * @param lineEnd string ending every wrapped line
     * @param finalStr string ending argument list
     */
    static final void wrapList(StringBuffer line,
                               String initialFront, String extraFront,
                               String[] list, String entryPrefix, String joinStr,
                               String lineEnd, String finalStr)
    {
        line.append(initialFront);

        if (list != null && list.length > 0) {
            int finalStrLen;
            // Trailing newlines in finalStr and lineEnd do not count toward line width.
            for (finalStrLen = finalStr.length();
                 finalStrLen > 0 && finalStr.charAt(finalStrLen - 1) == '\n';
                 finalStrLen--) ;

            int lineEndLen;
            for (lineEndLen = lineEnd.length();
                 lineEndLen > 0 && lineEnd.charAt(lineEndLen - 1) == '\n';
                 lineEndLen--) ;

            int curLen = initialFront.length();
            for (int i = 0; i < list.length; i++) {
                if (i > 0) {
                    line.append(joinStr);
                    curLen += joinStr.length();
                }

                int newLen = curLen + entryPrefix.length() + list[i].length();
                // An entry stays on the current line if it fits with joinStr and lineEnd, and, for
                // the last entry, also with finalStr. It also stays if the line holds only
                // extraFront, since wrapping would gain nothing. When initialFront and extraFront
                // have the same length, the first entry therefore never wraps.
                if ((newLen + joinStr.length() + lineEndLen < LINE_LEN &&
                    (i != list.length - 1 || newLen + finalStrLen < LINE_LEN))
                    || curLen == extraFront.length())
                {
                    // entryPrefix goes only between entries on the same line. For example, with ",
                    // " the result is "a, b", but a wrapped entry gives "a,\n<extraFront>b".
                    if (i > 0) {
                        line.append(entryPrefix);
                        curLen += entryPrefix.length();
                    }
                } else {
                    // joinStr was already appended, so the separator ends the previous line,
                    // before lineEnd.
                    line.append(lineEnd);
                    line.append('\n');
                    line.append(extraFront);
                    curLen = extraFront.length();
                }
                line.append(list[i]);
                curLen += list[i].length();
            }
        }
        line.append(finalStr);
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param decl description preceding method arguments
     * @param params array of argument strings
     *
     * @return method parameter text
     */
    static final String wrapMethodParams(String decl, String[] params)
    {
        StringBuffer buf = new StringBuffer();

        wrapMethodParams(buf, decl, params, ")");
        return buf.toString();
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param buf output buffer
     * @param decl description preceding method arguments
     * @param list list of parameter descriptions
     * @param finalStr ending string
     */
    static final void wrapMethodParams(StringBuffer buf, String decl,
                                       ArrayList list, String finalStr)
    {
        String[] params = new String[list.size()];
        list.toArray(params);

        wrapMethodParams(buf, decl, params, finalStr);
    }

    /**
     * Generate a buffer containing a description followed by a comma-separated
     * list of method arguments.
     *
     * @param buf output buffer
     * @param decl description preceding method arguments
     * @param params array of argument strings
     * @param finalStr ending string
     */
    static final void wrapMethodParams(StringBuffer buf, String decl,
                                       String[] params, String finalStr)
    {
        // Wrapped parameters line up under the first one. For example, "    void foo(" is 13
        // characters, so continuation lines get 13 spaces.
        wrapList(buf, decl, getWhitespace(decl.length()), params, ",", finalStr);
    }

    /**
     * Return a string describing the contents of this object.
     *
     * @return debugging string
     */
    public String toString()
    {
        return getName() + ": " + importHash.size() + " imports, " +
            methodHash.size() + " methods";
    }
}
