package icecube.daq.db.app;

import icecube.daq.db.domprodtest.Product;
import icecube.daq.db.domprodtest.ProductType;
import icecube.daq.db.orphan.DBUsage;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Hold Product table usage.
 */
class ProdUsage
    extends DBUsage
{
    /**
     * Filled by initialize; it must be set before any ProdUsage is built, since getProductType
     * reads its length.
     */
    private static ProductType[] typeList;

    private final ProductType type;
    private final String key;

    /**
     * Counts for these three tables are kept apart from the generic per-table counts; each add
     * replaces the stored count rather than summing.
     */
    private int assemCount;
    private int assemProdCount;
    private int prodCount;

    /**
     * Create product usage object.
     *
     * @param prod product
     */
    ProdUsage(Product prod)
    {
        super(prod);

        type = getProductType(prod, typeList);
        key = buildKey(prod, type);
    }

    /**
     * Add information about one use of this product.
     *
     * @param tblName name of table which is using this product
     * @param count number of times this product is used by this table
     */
    public void add(String tblName, int count)
    {
        // A null table name is ignored. Names match ignoring case, and any other table goes to the
        // generic DBUsage counts.
        if (tblName != null) {
            if (tblName.equalsIgnoreCase("Assembly")) {
                assemCount = count;
            } else if (tblName.equalsIgnoreCase("AssemblyProduct")) {
                assemProdCount = count;
            } else if (tblName.equalsIgnoreCase("Product")) {
                prodCount = count;
            } else {
                super.add(tblName, count);
            }
        }
    }

    /**
     * Build the key string used to uniquely identify this product
     * object.  Some product types use only a hardware serial string,
     * others only a tag serial string, and the rest use a combination
     * of the two strings.
     *
     * @param prod product
     * @param type product type (may be <tt>null</tt>)
     *
     * @return unique key string
     */
    private static String buildKey(Product prod, ProductType type)
    {
        // Examples with key name "K": hardware-only serial "123" gives "K#123"; combined with
        // hardware "123" and a blank tag gives "K#123/"; unknown type ID 7 gives "??7??#h/t". The
        // key is null when the single required serial is blank.
        String keyStr;
        String tmpStr;

        if (type != null && type.isHardwareSerialOnly()) {
            tmpStr = prod.getHardwareSerial();
            if (tmpStr == null || tmpStr.trim().length() <= 0) {
                System.err.println(type.getName() + "#" + prod.getId() +
                                   " has null hardware serial");
                keyStr = null;
            } else {
                keyStr = type.getKeyName() + "#" + tmpStr;
            }
        } else if (type != null && type.isTagSerialOnly()) {
            tmpStr = prod.getTagSerial();
            if (tmpStr == null || tmpStr.trim().length() <= 0) {
                System.err.println(type.getName() + "#" + prod.getId() +
                                   " has null tag serial");
                keyStr = null;
            } else {
                keyStr = type.getKeyName() + "#" + tmpStr;
            }
        } else {
            String hardStr = prod.getHardwareSerial();
            if (hardStr == null || hardStr.trim().length() == 0) {
                hardStr = "";
            }

            String tagStr = prod.getTagSerial();
            if (tagStr == null || tagStr.trim().length() == 0) {
                tagStr = "";
            }

            String s;

            if (type == null) {
                s = "??" + prod.getTypeId() + "??";
            } else {
                s = type.getKeyName();
            }

            keyStr = s + "#" + hardStr + "/" + tagStr;
        }

        return keyStr;
    }

    /**
     * Make sure this product has the required "Assembly" table rows.
     */
    void checkAssembly()
    {
        // DOMs need exactly one Assembly row and no AssemblyProduct rows; other types need no
        // Assembly row and at most one AssemblyProduct row. Mismatches are only reported.
        if (type != null && type.isDOM()) {
            if (assemCount != 1) {
                System.err.println(type.getName() + "#" + getId() + " has " +
                                   assemCount + " Assembly rows" +
                                   " (expected 1)");
            }

            if (assemProdCount > 0) {
                System.err.println(type.getName() + "#" + getId() + " has " +
                                   assemProdCount + " AssemblyProduct rows" +
                                   " (expected 0)");
            }
        } else {
            if (assemProdCount > 1) {
                System.err.println((type == null ?
                                    "??Type#" + getProduct().getTypeId() +
                                    "??" : type.getName()) + "#" + getId() +
                                   " has " + assemProdCount +
                                   " AssemblyProduct rows (expected 1)");
            }
            if (assemCount > 0) {
                System.err.println((type == null ?
                                    "??Type#" + getProduct().getTypeId() +
                                    "??" : type.getName()) + "#" + getId() +
                                   " has " + assemCount +
                                   " Assembly rows (expected 0)");
            }
        }
    }

    /**
     * Get Assembly row count.
     *
     * @return count
     */
    int getAssemblyCount()
    {
        return assemCount;
    }

    /**
     * Get AssemblyProduct row count.
     *
     * @return count
     */
    int getAssemblyProductCount()
    {
        return assemProdCount;
    }

    /**
     * Get unique key string used to identify this product.
     *
     * @return key string
     */
    String getKey()
    {
        return key;
    }

    /**
     * Get "Product" object associated with this object.
     *
     * @return product
     */
    Product getProduct()
    {
        return (Product) getDBObject();
    }

    /**
     * Get "Product" table row count.
     *
     * @return count
     */
    int getProductCount()
    {
        return prodCount;
    }

    /**
     * Find the "ProductType" object which corresponds to this product.
     *
     * @param prod product
     * @param list list of all "ProductType" objects
     *
     * @return matching ProductType object
     */
    private static ProductType getProductType(Product prod,
                                              ProductType[] list)
    {
        int typeId = prod.getTypeId();

        for (int i = 0; i < list.length; i++) {
            if (list[i].getId() == typeId) {
                return list[i];
            }
        }

        return null;
    }

    /**
     * Get "ProductType" object which corresponds to this product.
     *
     * @return product type
     */
    ProductType getType()
    {
        return type;
    }

    /**
     * Read list of Product types from database and cache the list
     * for use by future ProdUsage objects.
     *
     * @param stmt SQL statement object
     *
     * @exception SQLException if the type list could not be retrieved
     */
    static void initialize(Statement stmt)
        throws SQLException
    {
        typeList = ProductType.list(stmt);
    }

    /**
     * Is this product unused?
     * (Not referenced by other records in the database)
     *
     * @return <tt>true</tt> if this product is not referenced elsewhere
     */
    public boolean isUnused()
    {
        // Unused means exactly its own Product row, no AssemblyProduct rows and no other table
        // references; a DOM may still own its one Assembly row.
        if (assemProdCount > 0 || prodCount != 1 || getTableRowCount() > 0) {
            return false;
        }

        if (type != null && type.isDOM()) {
            return assemCount <= 1;
        }

        return assemCount == 0;
    }

    /**
     * Is the usage for this product valid?
     *
     * @return <tt>true</tt> if this product is referenced correctly
     */
    boolean isValid()
    {
        // A valid DOM also needs at least one reference from another table; other types need no
        // Assembly row and at most one AssemblyProduct row.
        if (prodCount != 1) {
            return false;
        }

        if (type != null && type.isDOM()) {
            return assemCount == 1 && assemProdCount == 0 &&
                getTableRowCount() > 0;
        }

        return assemCount == 0 && (assemProdCount == 0 || assemProdCount == 1);
    }

    /**
     * Generate a product-specific string describing this object.
     *
     * @return product string
     */
    public String toProductString()
    {
        // E.g. "T#5[hard \"ab\" tag \"cd\"]". Brackets are dropped when both serials are blank,
        // and a type's serial-only mode hides the other serial.
        String typeName = (type == null ?
                           "Unknown[" + getProduct().getTypeId() + "]" :
                           type.getName());

        String hardStr;
        if (type != null && type.isTagSerialOnly()) {
            hardStr = null;
        } else {
            hardStr = getProduct().getHardwareSerial();
            if (hardStr != null) {
                hardStr = hardStr.trim();
                if (hardStr.length() == 0) {
                    hardStr = null;
                }
            }
        }

        String tagStr;
        if (type != null && type.isHardwareSerialOnly()) {
            tagStr = null;
        } else {
            tagStr = getProduct().getTagSerial();
            if (tagStr != null) {
                tagStr = tagStr.trim();
                if (tagStr.length() == 0) {
                    tagStr = null;
                }
            }
        }

        return typeName + "#" + getId() +
            (hardStr == null && tagStr == null ? "" : "[") +
            (hardStr == null ? "" : "hard \"" + hardStr + "\"") +
            (hardStr == null || tagStr == null ? "" : " ") +
            (tagStr == null ? "" : "tag \"" + tagStr + "\"") +
            (hardStr == null && tagStr == null ? "" : "]");
    }

    /**
     * Create a descriptive string for this object.
     *
     * @return string
     */
    public String toString()
    {
        // E.g. "<T#5,A#1,AP#0,P#1,TBL=...>".
        return "<" + toProductString() +
            ",A#" + assemCount +
            ",AP#"  + assemProdCount +
            ",P#" + prodCount +
            ",TBL=" + toTableString() + ">";
    }
}
