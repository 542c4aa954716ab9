package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;

/**
 * Hold product name information.
 */
class ProdName
    implements DBObject
{
    /**
     * Returned by getId as this object's database identity.
     */
    private int prodId;
    private String name;
    private String explanation;
    private String theme;

    /**
     * Create product name object from database information.
     *
     * @param prodId product ID
     * @param name product name
     * @param explanation explanation string
     * @param theme theme
     */
    ProdName(int prodId, String name, String explanation,
             String theme)
    {
        this.prodId = prodId;
        this.name = name;
        this.explanation = explanation;
        this.theme = theme;
    }

    /**
     * Get product name explanation string.
     *
     * @return "explanation" string
     */
    String getExplanation()
    {
        return explanation;
    }

    /**
     * Get product ID.
     *
     * @return product ID
     */
    public int getId()
    {
        return prodId;
    }

    /**
     * Get product name.
     *
     * @return name
     */
    String getName()
    {
        return name;
    }

    /**
     * Get product name theme.
     *
     * @return theme
     */
    String getTheme()
    {
        return theme;
    }

    /**
     * Gives e.g. "ProdName[#12,name,explanation,theme]"; null fields print as "null".
     */
    public String toString()
    {
        return "ProdName[#" + prodId + "," + name + "," + explanation +
            "," + theme + "]";
    }
}
