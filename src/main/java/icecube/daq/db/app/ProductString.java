package icecube.daq.db.app;

/**
 * Hold product ID and associated string.
 */
class ProductString
{
    private int prodId;
    private String str;

    ProductString(int prodId, String str)
    {
        this.prodId = prodId;
        this.str = str;
    }

    /**
     * Get product ID.
     *
     * @return product ID
     */
    int getProductId()
    {
        return prodId;
    }

    /**
     * Get string associated with product.
     *
     * @return string
     */
    String getString()
    {
        return str;
    }

    /**
     * Gives e.g. "#42:abc"; a null string prints as "null".
     */
    public String toString()
    {
        return "#" + prodId + ":" + str;
    }
}
