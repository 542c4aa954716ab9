/*
 * Splits a parameter expression into name and operator tokens and builds a tree of parameter
 * entries from them. hasNext scans ahead one token and caches it with its kind in nextParam and
 * nextType, and next hands that token out and clears the cache. As a result, getType describes the
 * token last returned by next only until hasNext runs again. The static parse feeds tokens into a
 * ParamJoin root, recursing with a ParamNot for "!" and a ParamJoin("(") for "(". When a TblInfo
 * is given, each name is resolved to a table column.
 */
package icecube.daq.db.app;

import java.util.Iterator;

/**
 * Divide parameter string into words.
 * A word is either:<ul>
 *   <li>alphanumeric string which starts with a letter</li>
 *   <li>repeated operator (&& or ||)</li>
 *   <li>single operator</li>
 * </ul>
 */
class ParamParser
    implements Iterator
{
    /**
     * Token kinds kept in nextType; hasNext resets it to TYPE_UNKNOWN before scanning, so that
     * value remains when no token is left.
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_NAME = 1;
    private static final int TYPE_OPERATOR = 2;

    private String paramStr;
    /**
     * Index in paramStr where the next scan begins; it only moves forward.
     */
    private int offset;

    /**
     * True while a scanned token waits for next; if it is set and nextParam is null, the input is
     * exhausted.
     */
    private boolean gotNext;
    private String nextParam;
    private int nextType;

    ParamParser(String paramStr)
    {
        this.paramStr = paramStr;
    }

    int getType()
    {
        return nextType;
    }

    String getString()
    {
        return paramStr;
    }

    public boolean hasNext()
    {
        // Repeated calls return the cached answer without consuming more input.
        if (gotNext) {
            return nextParam != null;
        }

        nextParam = null;
        nextType = TYPE_UNKNOWN;

        if (paramStr == null || offset >= paramStr.length()) {
            gotNext = true;
            return false;
        }

        char[] pChars = paramStr.toCharArray();
        while (offset < pChars.length &&
               Character.isWhitespace(pChars[offset])) {
            offset++;
        }

        if (offset >= pChars.length) {
            gotNext = true;
            return false;
        }

        int endIdx = offset;
        // A name starts with a letter and continues over letters, digits and underscores, so
        // "a1_b&&c" yields "a1_b".
        if (Character.isLetter(pChars[endIdx])) {
            while (endIdx < pChars.length &&
                   (Character.isLetterOrDigit(pChars[endIdx]) ||
                    pChars[endIdx] == '_')) {
                endIdx++;
            }
            nextType = TYPE_NAME;
        } else {
            // Any other character, including a leading digit, is a one-character operator; only a
            // doubled & or | joins into one token, so "&|" gives "&" then "|", and "!!" gives "!"
            // twice.
            endIdx++;

            if (endIdx < pChars.length &&
                pChars[endIdx] == pChars[endIdx - 1] &&
                (pChars[endIdx] == '&' || pChars[endIdx] == '|')) {
                endIdx++;
            }
            nextType = TYPE_OPERATOR;
        }

        nextParam = paramStr.substring(offset, endIdx);
        offset = endIdx;

        gotNext = true;
        return true;
    }

    public Object next()
    {
        // At the end of input this returns null instead of throwing.
        if (!gotNext && !hasNext()) {
            return null;
        }

        gotNext = false;
        return nextParam;
    }

    public final static ParamEntry parse(TblInfo tblInfo, String paramStr)
    {
        return parse(tblInfo, new ParamParser(paramStr), new ParamJoin());
    }

    private static ParamEntry parse(TblInfo tblInfo, ParamParser parser,
                                    ParamContainer parent)
    {
        // Stops early once the container reports full, leaving the remaining tokens for the
        // caller's level.
        while (!parent.isFull() && parser.hasNext()) {
            String paramStr = (String) parser.next();
            if (parser.getType() == ParamParser.TYPE_NAME) {
                if (tblInfo == null) {
                    parent.add(new ParamName(paramStr));
                    continue;
                }

                ColInfo paramCol = null;
                // Linear search with a case-insensitive match; the first matching column wins, and
                // no match raises BadColumnException.
                Iterator iter = tblInfo.columns();
                while (iter.hasNext()) {
                    ColInfo tmpCol = (ColInfo) iter.next();

                    String attrName = tmpCol.getAttributeName();
                    if (attrName.equalsIgnoreCase(paramStr)) {
                        paramCol = tmpCol;
                        break;
                    }
                }

                if (paramCol == null) {
                    throw new BadColumnException("Unknown column" +
                                                 " \"" + paramStr + "\"" +
                                                 " for " + tblInfo.getName());
                }

                parent.add(new ParamColumn(paramCol));
            } else if (parser.getType() == ParamParser.TYPE_OPERATOR) {
                if (paramStr.equals("!")) {
                        // The ParamNot consumes the following tokens until it is full or they run
                        // out, and whatever parse returns for it becomes one entry here.
                        parent.add(parse(tblInfo, parser, new ParamNot()));
                } else if (paramStr.equals("&&") || paramStr.equals("||")) {
                    // "&&" and "||" add no entry; they only need to agree with the current
                    // container through matches, otherwise an Error is thrown.
                    if (!parent.matches(paramStr)) {
                        throw new Error("Huh? \"" + paramStr + "\""+
                                        " from \"" + parser.getString() +
                                        "\"");
                    }
                } else if (paramStr.equals("(")) {
                    parent.add(parse(tblInfo, parser, new ParamJoin("(")));
                } else if (paramStr.equals(")") && parent.matches(")")) {
                    // Returns null for empty parentheses, the container when it is full or holds
                    // several entries, and otherwise its lone entry, so "(a)" yields the entry for
                    // a itself.
                    return (parent.size() == 0 ? null :
                            (parent.isFull() || parent.size() != 1 ?
                             parent : parent.get(0)));
                } else {
                    throw new Error("Wha? \"" + paramStr + "\""+
                                    " from \"" + parser.getString() + "\"");
                }
            } else {
                throw new Error("Unknown param type#" + parser.getType() +
                                " for \"" + paramStr + "\"");
            }
        }

        if (parent.size() == 0) {
            return null;
        }

        // a lone entry in an unfilled container stands for itself
        if (!parent.isFull() && parent.size() == 1) {
            return parent.get(0);
        }

        return parent;
    }

    public void remove()
    {
        throw new Error("Unimplemented");
    }
}
