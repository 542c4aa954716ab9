/*
 * Holds one decision row's five values, set once by the constructor and only read back through
 * getters by the code that writes rows or restores saved ones.
 */
package icecube.daq.db.app;

class DecisionData
    extends GenericData
{
    private int id;
    private int inputId;
    private int prodId;
    private String decision;
    private String errMsg;

    /**
     * decision and errMsg may be null, since the columns holding them accept nulls.
     */
    DecisionData(int id, int inputId, int prodId, String decision,
                 String errMsg)
    {
        this.id = id;
        this.inputId = inputId;
        this.prodId = prodId;
        this.decision = decision;
        this.errMsg = errMsg;
    }

    String getDecision()
    {
        return decision;
    }

    String getErrorMessage()
    {
        return errMsg;
    }

    int getId()
    {
        return id;
    }

    int getInputId()
    {
        return inputId;
    }

    int getProductId()
    {
        return prodId;
    }
}

// end DecisionData
