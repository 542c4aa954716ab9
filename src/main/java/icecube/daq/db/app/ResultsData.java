/*
 * Holds one DT_Results row as ResultsTable reads it in listOldData and binds it in addToDB and
 * addExtra.
 */
package icecube.daq.db.app;

/**
 * Hold Results data.
 */
class ResultsData
    extends GenericData
{
    private int id;
    private String typeChar;
    /**
     * Filled from the dt_input_id column when old rows are read, and bound as dt_input_id in
     * addExtra.
     */
    private int inputId;
    private int prodId;
    private String data;
    private String name;

    ResultsData(int id, String typeChar, int inputId, int prodId,
                String data, String name)
    {
        this.id = id;
        this.typeChar = typeChar;
        this.inputId = inputId;
        this.prodId = prodId;
        this.data = data;
        this.name = name;
    }

    String getData()
    {
        return data;
    }

    int getId()
    {
        return id;
    }

    int getInputId()
    {
        return inputId;
    }

    String getName()
    {
        return name;
    }

    int getProductId()
    {
        return prodId;
    }

    String getTypeChar()
    {
        return typeChar;
    }
}
