package icecube.daq.db.domprodtest;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A product which is part of an assembly.
 */
public final class AssemblyProduct
    extends DBLinkObject
{
    /** link used to create the list entries and new links. */
    static final AssemblyProduct CREATOR = new AssemblyProduct(0, 0);

    /**
     * Create an assembly/product link.
     *
     * @param assemId assembly ID
     * @param prodId product ID
     */
    private AssemblyProduct(int assemId, int prodId)
    {
        super("AssemblyProduct", "assem_id", assemId, "prod_id", prodId);
    }

    /**
     * Insert a link between an assembly and a product.
     *
     * @param stmt JDBC statement
     * @param assemId assembly ID
     * @param prodId product ID
     * @param testOnly if <tt>true</tt>, print the insert statement
     *                 instead of executing it
     *
     * @return the inserted link
     *
     * @throws SQLException if there is a problem
     */
    public AssemblyProduct copy(Statement stmt, int assemId, int prodId,
                                boolean testOnly)
        throws SQLException
    {
        return (AssemblyProduct) copyGeneric(stmt, assemId, prodId, testOnly);
    }

    /**
     * Create an array of links.
     *
     * @param len array length
     *
     * @return new array
     */
    public DBLinkObject[] createArray(int len)
    {
        return new AssemblyProduct[len];
    }

    /**
     * Create a link.
     *
     * @param assemId assembly ID
     * @param prodId product ID
     *
     * @return new link
     */
    public DBLinkObject createObject(int assemId, int prodId)
    {
        return new AssemblyProduct(assemId, prodId);
    }

    /**
     * Get the assembly ID.
     *
     * @return assembly ID
     */
    public int getAssemblyId()
    {
        return getLinkFromId();
    }

    /**
     * Get the product ID.
     *
     * @return product ID
     */
    public int getProductId()
    {
        return getLinkToId();
    }

    /**
     * List all assembly/product links.
     *
     * @param stmt JDBC statement
     *
     * @return array of links
     *
     * @throws SQLException if there is a problem
     */
    public static AssemblyProduct[] list(Statement stmt)
        throws SQLException
    {
        return (AssemblyProduct[]) listGeneric(stmt, CREATOR);
    }
}
