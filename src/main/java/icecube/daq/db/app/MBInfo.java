package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;

import java.sql.Timestamp;

/**
 * Motherboard information.
 */
class MBInfo
    implements DBObject
{
    /** DOM_Production_Test key/ID */
    private int prodId;
    /** board hardware serial number */
    private String hardSerial;
    /** test date/time */
    private Timestamp dateTime;

    /**
     * Create a motherboard info object.
     *
     * @param hardSerial hardware serial number
     */
    MBInfo(String hardSerial)
    {
        // A prodId of -1 means no ID; toString leaves it out.
        this(-1, hardSerial, null);
    }

    /**
     * Create a motherboard info object.
     *
     * @param prodId DOM_Production_Test key/ID
     * @param hardSerial hardware serial number
     * @param dateTime test date/time
     */
    MBInfo(int prodId, String hardSerial, Timestamp dateTime)
    {
        this.prodId = prodId;
        this.hardSerial = hardSerial;
        this.dateTime = dateTime;
    }

    /**
     * Compare the motherboard info to the specified object.
     *
     * @param obj second object
     *
     * @return comparison value
     */
    public int compareTo(Object obj)
    {
        // Null sorts before every MBInfo. Other types are ordered by class name.
        if (obj == null) {
            return 1;
        } else if (!(obj instanceof MBInfo)) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }

        return compareTo((MBInfo) obj);
    }

    /**
     * Compare the motherboard info to the motherboard info.
     *
     * @param info second info object
     *
     * @return comparison value
     */
    public int compareTo(MBInfo info)
    {
        // Ordering and equality use only hardSerial, so prodId and dateTime are ignored. A null
        // serial sorts before any non-null serial.
        if (hardSerial == null) {
            if (info.hardSerial == null) {
                return 0;
            } else {
                return -1;
            }
        } else if (info.hardSerial == null) {
            return 1;
        }

        return hardSerial.compareTo(info.hardSerial);
    }

    /**
     * Is this motherboard info identical to the specified object?
     *
     * @param obj second object
     *
     * @return <tt>true</tt> if this object is equal to the other
     */
    public boolean equals(Object obj)
    {
        return compareTo(obj) == 0;
    }

    /**
     * Get DOM_Production_Test key/ID.
     *
     * @return ID
     */
    public int getId()
    {
        return prodId;
    }

    /**
     * Get hardware serial number
     *
     * @return hardware serial number
     */
    public String getHardwareSerial()
    {
        return hardSerial;
    }

    /**
     * Get hash code for this object.
     *
     * @return hash code
     */
    public int hashCode()
    {
        if (hardSerial == null) {
            return 0;
        }
        return hardSerial.hashCode();
    }

    /**
     * Get a printable version of this object.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // The possible outputs are "#12=ABC", "#12", "ABC", or an empty string when there is
        // neither an ID nor a serial.
        if (prodId >= 0) {
            buf.append('#');
            buf.append(prodId);
        }

        if (hardSerial != null) {
            if (prodId >= 0) {
                buf.append('=');
            }
            buf.append(hardSerial);
        }

        return buf.toString();
    }
}
