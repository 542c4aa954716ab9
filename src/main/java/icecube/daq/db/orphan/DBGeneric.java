/*
 * DBObject that carries only a numeric id, with Object's identity equality.
 */
package icecube.daq.db.orphan;

import icecube.daq.db.domprodtest.DBObject;

class DBGeneric
    implements DBObject
{
    private int id;

    DBGeneric(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
