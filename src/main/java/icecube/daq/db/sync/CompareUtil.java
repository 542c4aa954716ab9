package icecube.daq.db.sync;

/**
 * Holds only static helpers and is abstract, so it is never instantiated.
 */
public abstract class CompareUtil
{
    /**
     * If two doubles when rounded to the number of significant digits
     * specified, are equal, return 0, otherwise return -1 or 1 if first
     * is less than or greater than the second double.
     */
    public static final int compareDoubles(double first, double second,
                                           int sigDigits)
    {
	// The tolerance is 10 to the minus sigDigits. With 2 digits it is 0.01, so 1.004 and 1.012
	// compare equal while 1.004 and 1.02 do not. Zero or negative sigDigits give a tolerance of
	// 1.0.
	double offset = 1.0;
	for (int i = 0; i < sigDigits; i++) {
	    offset /= 10.0;
	}

	if (first + offset < second) {
	    return -1;
	} else if (first - offset > second) {
	    return 1;
	} else {
	    return 0;
	}
    }

    /**
     * Compare an ID number with a <tt>GenericSync</tt> object.
     *
     * @param id - ID number
     * @param syncObj - <tt>GenericSync</tt> object
     * @param isMaster - <tt>true</tt> if master index should be used
     *
     * @return 0 if IDs are now equal
     */
    public static final int compareIds(int id, GenericSync syncObj,
                                       boolean isMaster)
    {
	// A missing sync object never matches an ID, so equalsId returns false for null.
	if (syncObj == null) {
	    return -1;
	}

	int syncId;
	if (isMaster) {
	    syncId = syncObj.getMasterId();
	} else {
	    syncId = syncObj.getLocalId();
	}

	// Positive when the sync object's ID is the larger.
	return syncId - id;
    }

    /**
     * Compare two generic objects.
     *
     * @param first - first object to compare
     * @param second - second object to compare
     *
     * @return 0 if objects are identical
     */
    public static final int compareObjects(Object first, Object second)
    {
        // Nulls sort last here and in the string comparisons. A non-null first argument must be
        // Comparable, or the cast throws ClassCastException.
        if (first == null) {
            if (second == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (second == null) {
            return -1;
        }

	return ((Comparable) first).compareTo(second);
    }

    /**
     * Compare two strings.
     *
     * @param first - first string to compare
     * @param second - second string to compare
     *
     * @return 0 if objects are identical
     */
    public static final int compareStrings(String first, String second)
    {
        if (first == null) {
            if (second == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (second == null) {
            return -1;
        }

	return first.compareTo(second);
    }

    /**
     * Compare two strings without regard to case.
     *
     * @param first - first string to compare
     * @param second - second string to compare
     *
     * @return 0 if objects are identical
     */
    public static final int compareStringsCaseless(String first, String second)
    {
        if (first == null) {
            if (second == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (second == null) {
            return -1;
        }

	// Characters are lowered one at a time up to the shorter length. When one string is a prefix
	// of the other, the shorter sorts first: "ab" against "ABC" gives 2 - 3 = -1.
	int len = first.length();
	if (second.length() < len) {
	    len = second.length();
	}

	for (int i = 0; i < len; i++) {
	    char ch1 = Character.toLowerCase(first.charAt(i));
	    char ch2 = Character.toLowerCase(second.charAt(i));

	    int cmp = ((int) ch1) - ((int) ch2);
	    if (cmp != 0) {
		return cmp;
	    }
	}

	return first.length() - second.length();
    }

    /**
     * If two doubles when rounded to the number of significant digits
     * specified, are equal, return <tt>true</tt>
     */
    public static final boolean equalsDouble(double first, double second,
                                             int sigDigits)
    {
        return (compareDoubles(first, second, sigDigits) == 0);
    }

    /**
     * Compare an ID number with a <tt>GenericSync</tt> object.
     *
     * @param id - ID number
     * @param syncObj - <tt>GenericSync</tt> object
     * @param isMaster - <tt>true</tt> if master index should be used
     *
     * @return if IDs are now equal
     */
    public static final boolean equalsId(int id, GenericSync syncObj,
                                         boolean isMaster)
    {
	return (compareIds(id, syncObj, isMaster) == 0);
    }

    /**
     * Are both strings the same, ignoring case?
     *
     * @param first - first string to compare
     * @param second - second string to compare
     *
     * @return <tt>true</tt> if objects are identical, ignoring case
     */
    public static final boolean equalsIgnoreCase(String first, String second)
    {
        // Two nulls count as equal, and one null never equals a string.
        if (first == null) {
            if (second == null) {
                return true;
            } else {
                return false;
            }
        } else if (second == null) {
            return false;
        }

    	return first.equalsIgnoreCase(second);
    }

    public static final boolean equalsObject(Object oldObj, Object newObj)
    {
	// A null equals only another null; otherwise oldObj's equals decides.
	if (oldObj == null) {
            return newObj == null;
        } else if (newObj != null) {
            return oldObj.equals(newObj);
        } else {
	    return false;
        }
    }
}
