/*
 * Wraps either a Product or only its ID; exists tells which, and toString falls back to a
 * "??Product#id??" marker when no Product was given.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.Product;

/**
 * Hold Product data.
 */
class ProdData
{
    private int prodId;
    private Product prod;

    ProdData(Product prod)
    {
        prodId = prod.getId();
        this.prod = prod;
    }

    ProdData(int prodId)
    {
        this.prodId = prodId;
        this.prod = null;
    }

    boolean exists()
    {
        return prod != null;
    }

    int getId()
    {
        return prodId;
    }

    public String toString()
    {
        if (prod == null) {
            return "??Product#" + prodId + "??";
        }

        return prod.toString();
    }
}
