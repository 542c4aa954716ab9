/*
 * Holds one named statistic: its id, value, separate plus and minus errors, and units. All of
 * these are set once in the constructor and are only read through getters.
 */
package icecube.daq.db.app;

/**
 * Statistic data
 */
class DecStatData
    extends GenericData
{
    private int id;
    private String name;
    private double value;
    /**
     * Keeping the two errors separate allows an asymmetric uncertainty, such as 5.0 +0.2 -0.1, to
     * be stored as value 5.0, errorPlus 0.2 and errorMinus 0.1.
     */
    private double errorPlus;
    private double errorMinus;
    private String units;

    DecStatData(int id, String name, double value, double errorPlus,
                double errorMinus, String units)
    {
        this.id = id;
        this.name = name;
        this.value = value;

        this.errorPlus = errorPlus;
        this.errorMinus = errorMinus;

        this.units = units;
    }

    double getErrorMinus()
    {
        return errorMinus;
    }

    double getErrorPlus()
    {
        return errorPlus;
    }

    int getId()
    {
        return id;
    }

    String getName()
    {
        return name;
    }

    String getUnits()
    {
        return units;
    }

    double getValue()
    {
        return value;
    }
}
