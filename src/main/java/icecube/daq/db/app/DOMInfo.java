package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Information about a DOM object.
 */
class DOMInfo
    implements DBObject
{
    /** mainboard of this DOM (if only one mainboard) */
    private MBInfo mbInfo;
    /** mainboards of this DOM (if more than one mainboard) */
    private ArrayList mbList;

    /** DOM production ID */
    private int domProdId;
    /** DOM ID */
    private String domId;
    /** DOM name */
    private String name;
    /** DOM explanation */
    private String explanation;
    /** DOM theme */
    private String theme;
    /** max HV value (-1 for unset) */
    private int maxHV;
    /** Local Coincidence mode (-1 for unset) */
    private int lcMode;
    /** DOM's DOMHub name */
    private String domhub;
    /** DOR card number */
    private int dorCard;
    /** DOR wire pair number */
    private int wirePair;
    /** DOR wire position */
    private char wirePos;

    /**
     * Create a DOM data object.
     *
     * @param mbId mainboard ID
     * @param domId DOM ID
     * @param name DOM name
     */
    DOMInfo(String mbId, String domId, String name)
    {
        // These short forms pass -1 for both production IDs and a null timestamp.
        this(-1, mbId, null, -1, domId, name);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbId mainboard ID
     * @param domId DOM ID
     * @param pn DOM name and theme
     */
    DOMInfo(String mbId, String domId, ProdName pn)
    {
        this(-1, mbId, null, -1, domId, pn);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbProdId mainboard production ID
     * @param mbId mainboard ID
     * @param dateTime mainboard timestamp
     * @param domProdId DOM production ID
     * @param domId DOM ID
     */
    DOMInfo(int mbProdId, String mbId, Timestamp dateTime,
            int domProdId, String domId)
    {
        this(mbProdId, mbId, dateTime, domProdId, domId, null, null, null);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbProdId mainboard production ID
     * @param mbId mainboard ID
     * @param dateTime mainboard timestamp
     * @param domProdId DOM production ID
     * @param domId DOM ID
     * @param name DOM name
     */
    DOMInfo(int mbProdId, String mbId, Timestamp dateTime,
            int domProdId, String domId, String name)
    {
        this(mbProdId, mbId, dateTime, domProdId, domId, name, null, null);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbProdId mainboard production ID
     * @param mbId mainboard ID
     * @param dateTime mainboard timestamp
     * @param domProdId DOM production ID
     * @param domId DOM ID
     * @param pn DOM name and theme
     */
    DOMInfo(int mbProdId, String mbId, Timestamp dateTime,
            int domProdId, String domId, ProdName pn)
    {
        this(mbProdId, mbId, dateTime, domProdId, domId,
             pn == null ? null : pn.getName(),
             pn == null ? null : pn.getExplanation(),
             pn == null ? null : pn.getTheme());
    }

    /**
     * Create a DOM data object.
     *
     * @param mbId mainboard ID
     * @param domId DOM ID
     * @param name DOM name
     * @param explanation DOM explanation
     * @param theme DOM theme
     */
    DOMInfo(String mbId, String domId, String name, String explanation,
            String theme)
    {
        this(-1, mbId, null, -1, domId, name, explanation, theme);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbProdId mainboard production ID
     * @param mbId mainboard ID
     * @param dateTime mainboard timestamp
     * @param domProdId DOM production ID
     * @param domId DOM ID
     * @param name DOM name
     * @param explanation DOM explanation
     * @param theme DOM theme
     */
    DOMInfo(int mbProdId, String mbId, Timestamp dateTime, int domProdId,
            String domId, String name, String explanation, String theme)
    {
        // Configuration defaults: -1 marks maxHV, lcMode, dorCard and wirePair as unset, as do a
        // null hub and a (char)0 wire position; toString omits fields left at these values.
        this(mbProdId, mbId, dateTime, domProdId, domId, name, explanation, theme,
             -1, -1, null, -1, -1, (char)0);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbId mainboard ID
     * @param domId DOM ID
     * @param name DOM name
     * @param explanation DOM explanation
     * @param theme DOM theme
     * @param maxHV max HV value (-1 for unset)
     * @param lcMode Local Coincidence mode (-1 for unset)
     * @param domhub DOM's DOMHub name
     * @param dorCard DOR card number
     * @param wirePair DOR wire pair number
     * @param wirePos DOR wire position
     */
    DOMInfo(String mbId, String domId, String name, String explanation,
            String theme, int maxHV, int lcMode, String domhub, int dorCard,
            int wirePair, char wirePos)
    {
        this(-1, mbId, null, -1, domId, name, explanation, theme,
             maxHV, lcMode, domhub, dorCard, wirePair, wirePos);
    }

    /**
     * Create a DOM data object.
     *
     * @param mbProdId mainboard production ID
     * @param mbId mainboard ID
     * @param dateTime mainboard timestamp
     * @param domProdId DOM production ID
     * @param domId DOM ID
     * @param name DOM name
     * @param explanation DOM explanation
     * @param theme DOM theme
     * @param maxHV max HV value (-1 for unset)
     * @param lcMode Local Coincidence mode (-1 for unset)
     * @param domhub DOM's DOMHub name
     * @param dorCard DOR card number
     * @param wirePair DOR wire pair number
     * @param wirePos DOR wire position
     */
    DOMInfo(int mbProdId, String mbId, Timestamp dateTime, int domProdId,
            String domId, String name, String explanation, String theme,
            int maxHV, int lcMode, String domhub,
            int dorCard, int wirePair, char wirePos)
    {
        // No mainboard is recorded only when the production ID is -1 and the ID is null together;
        // otherwise one is created even from partial data.
        if (mbProdId == -1 && mbId == null) {
            mbInfo = null;
        } else {
            mbInfo = new MBInfo(mbProdId, mbId, dateTime);
        }
        mbList = null;

        this.domProdId = domProdId;
        this.domId = domId;
        this.name = name;
        this.explanation = explanation;
        this.theme = theme;
        this.maxHV = maxHV;
        this.lcMode = lcMode;
        this.domhub = domhub;
        this.dorCard = dorCard;
        this.wirePair = wirePair;
        this.wirePos = wirePos;
    }

    /**
     * Add mainboard to DOM.
     *
     * @param prodId mainboard production ID
     * @param hardSerial mainboard hardware serial number
     * @param dateTime mainboard timestamp
     */
    void addMainBoard(int prodId, String hardSerial, Timestamp dateTime)
    {
        addMainBoard(new MBInfo(prodId, hardSerial, dateTime));
    }

    /**
     * Add mainboard to DOM.
     *
     * @param hardSerial mainboard hardware serial number
     */
    void addMainBoard(String hardSerial)
    {
        addMainBoard(new MBInfo(hardSerial));
    }

    /**
     * Add mainboard to DOM.
     *
     * @param newInfo information about this mainboard
     */
    private void addMainBoard(MBInfo newInfo)
    {
        // Mainboards are held in mbInfo while there is one and in mbList once there are more; at
        // most one of the two is non-null. A board equal to one already held is ignored. The first
        // board goes to mbInfo; a second distinct board moves the first into a new list and is
        // then appended.
        boolean addInfo = true;
        if (mbInfo != null) {
            if (mbInfo.equals(newInfo)) {
                addInfo = false;
            } else {
                mbList = new ArrayList();
                mbList.add(mbInfo);
                mbInfo = null;
            }
        } else if (mbList != null) {
            Iterator iter = mbList.iterator();
            while (addInfo && iter.hasNext()) {
                MBInfo info = (MBInfo)iter.next();
                if (info.equals(newInfo)) {
                    addInfo = false;
                }
            }
        } else {
            mbInfo = newInfo;
            addInfo = false;
        }

        if (addInfo) {
            mbList.add(newInfo);
        }
    }

    /**
     * Add name to DOM.
     */
    public void addName(String name)
    {
        // The first name set is kept; a different name, ignoring case, is only logged and does not
        // replace it.
        if (this.name == null) {
            this.name = name;
        } else if (!this.name.equalsIgnoreCase(name)) {
            System.err.println("DOM " + domId + " is named both " +
                               this.name + " and " + name);
        }
    }

    /**
     * Add name to DOM.
     */
    public void addName(ProdName pn)
    {
        // With no name yet, name, theme and explanation all come from pn. When the names match
        // ignoring case, pn only fills a missing theme or explanation.
        if (name == null) {
            name = pn.getName();
            theme = pn.getTheme();
            explanation = pn.getExplanation();
        } else if (!name.equalsIgnoreCase(pn.getName())) {
            System.err.println("DOM " + domId + " is named both " +
                               name + " and " + pn.getName());
        } else {
            if (theme == null) {
                theme = pn.getTheme();
            }
            if (explanation == null) {
                explanation = pn.getExplanation();
            }
        }
    }

    /**
     * Get the DOMHub name for this DOM
     *
     * @return DOMHub name
     */
    public String getDOMHub()
    {
        return domhub;
    }

    /**
     * Get this DOM's ID.
     *
     * @return DOM ID
     */
    public String getDOMId()
    {
        return domId;
    }

    /**
     * Get this DOM's production ID.
     *
     * @return production ID
     */
    public int getDOMProductId()
    {
        return domProdId;
    }

    /**
     * Get the DOR card number
     *
     * @return DOR card
     */
    public int getDorCard() {
        return dorCard;
    }

    /**
     * Get description for this DOM.
     *
     * @return description
     */
    String getExplanation()
    {
        return explanation;
    }

    /**
     * Get this DOM's production ID.
     *
     * @return production ID
     */
    public int getId()
    {
        // Returns the same production ID as getDOMProductId.
        return domProdId;
    }

    /**
     * Get the Local Coincidence mode
     *
     * @return Local Coincidence mode
     */
    public int getLCMode()
    {
        return lcMode;
    }

    /**
     * Get the max HV value.
     *
     * @return max HV value
     */
    public int getMaxHV()
    {
        return maxHV;
    }

    /**
     * Get this DOM's name.
     *
     * @return name
     */
    String getName()
    {
        return name;
    }

    /**
     * Get theme for this DOM.
     *
     * @return theme
     */
    String getTheme()
    {
        return theme;
    }

    /**
     * Get the DOR wire pair number
     *
     * @return wire pair
     */
    public int getWirePair()
    {
        return wirePair;
    }

    /**
     * Get the DOR wire position
     *
     * @return wire position
     */
    public char getWirePosition()
    {
        return wirePos;
    }

    /**
     * Does the DOM contain the specified main board?
     *
     * @param id main board ID
     *
     * @return <tt>true</tt> if this DOM's mainboard ID matches
     */
    boolean hasMainBoardId(String id)
    {
        // Matches the hardware serial ignoring case; a DOM with no mainboard always answers false.
        if (mbInfo != null) {
            return id.equalsIgnoreCase(mbInfo.getHardwareSerial());
        } else if (mbList != null) {
            Iterator iter = mbList.iterator();
            while (iter.hasNext()) {
                MBInfo info = (MBInfo)iter.next();
                if (id.equalsIgnoreCase(info.getHardwareSerial())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * List this DOM's mainboards.
     *
     * @return <tt>ArrayList</tt> of mainboard data
     */
    ArrayList listMainBoards()
    {
        // With several boards the DOM's own list is returned, so changes to it change this DOM; a
        // single board gets a fresh one-element list, and no board yields null.
        if (mbList != null) {
            return mbList;
        } else if (mbInfo == null) {
            return null;
        }

        ArrayList list = new ArrayList();
        list.add(mbInfo);
        return list;
    }

    /**
     * Get an <tt>Iterator</tt> for all mainboards in this DOM.
     *
     * @return mainboard <tt>Iterator</tt>
     */
    Iterator mainboardIterator()
    {
        // Several boards are listed in the order they were added; a single board is wrapped in an
        // MBIterator.
        if (mbList != null) {
            return mbList.iterator();
        }

        return new MBIterator(mbInfo);
    }

    /**
     * Update this DOM's description and theme.
     *
     * @param explanation DOM explanation
     * @param theme DOM theme
     */
    void update(String explanation, String theme)
    {
        // Both values are overwritten unconditionally, including with null, unlike addName, which
        // fills only missing ones.
        this.explanation = explanation;
        this.theme = theme;
    }

    /**
     * Update this DOM's configuration.
     *
     * @param maxHV max HV value (-1 for unset)
     * @param lcMode Local Coincidence mode (-1 for unset)
     * @param domhub DOM's DOMHub name
     * @param dorCard DOR card number
     * @param wirePair DOR wire pair number
     * @param wirePos DOR wire position
     */
    void update(int maxHV, int lcMode, String domhub, int dorCard, int wirePair,
                char wirePos)
    {
        // Replaces the whole configuration; pass -1, null or (char)0 to mark a field unset again.
        this.maxHV = maxHV;
        this.lcMode = lcMode;
        this.domhub = domhub;
        this.dorCard = dorCard;
        this.wirePair = wirePair;
        this.wirePos = wirePos;
    }

    /**
     * Return this object as a String
     *
     * @return String version of this object
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        // For example, production ID 12, name "Foo", theme "T" and ID "abc" give "#12=Foo(T):abc";
        // '=' follows the production ID only when one is set.
        if (domProdId >= 0) {
            buf.append('#');
            buf.append(domProdId);
        }
        if (name != null) {
            if (domProdId >= 0) buf.append('=');
            buf.append(name);
            if (theme != null) {
                buf.append('(');
                buf.append(theme);
                buf.append(')');
            }
        }
        if (domId != null) {
            if (name != null) {
                buf.append(':');
            } else if (domProdId >= 0) {
                buf.append('=');
            }
            buf.append(domId);
        }

        if (mbInfo != null) {
            buf.append('/');
            buf.append(mbInfo);
        } else if (mbList != null) {
            buf.append("/[");
            boolean first = true;
            Iterator iter = mbList.iterator();
            while (iter.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    buf.append(',');
                }

                buf.append(iter.next());
            }
            buf.append(']');
        }

        if (maxHV >= 0) {
            buf.append(",maxHV=");
            buf.append(maxHV);
        }
        if (lcMode >= 0) {
            buf.append(',');
            buf.append(LCMode.get(lcMode));
        }
        if (domhub != null) {
            buf.append(",hub=");
            buf.append(domhub);
        }
        // When all three location parts are set they are packed together, e.g. card 3, pair 2 and
        // position 'A' give ",loc=32A"; otherwise each set part is printed on its own.
        if (dorCard >= 0 && wirePair >= 0 && wirePos > 0) {
            buf.append(",loc="); buf.append(dorCard);
            buf.append(wirePair); buf.append(wirePos);
        } else {
            if (dorCard >= 0) { buf.append(",dor="); buf.append(dorCard); }
            if (wirePair >= 0)
            { buf.append(",pair="); buf.append(wirePair); }
            if (wirePos >  0) { buf.append(",pos="); buf.append(wirePos); }
        }

        return buf.toString();
    }
}
