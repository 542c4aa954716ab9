package icecube.daq.db.app;

import icecube.daq.db.domprodtest.DBObject;
import icecube.daq.db.domprodtest.Product;
import icecube.daq.db.meta.Database;
import icecube.daq.db.orphan.DBUsage;
import icecube.daq.db.orphan.Orphanage;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Find "Product" table entries which are not referenced
 * by other tables.
 */
class ProdOrphanage
    extends Orphanage
{
    /**
     * Each Product row gets its own ProdUsage; only Product objects may be passed.
     */
    public DBUsage createDBUsage(DBObject dbObj)
    {
        return new ProdUsage((Product) dbObj);
    }

    private static Product[] getList(Statement stmt)
        throws SQLException
    {
        return Product.list(stmt);
    }

    /**
     * Find orphaned entries in the database.
     *
     * @param db database catalog
     * @param stmt generic statement object for database queries
     *
     * @return HashMap mapping name to table row usage for all rows
     *
     * @throws java.sql.SQLException if there is a problem
     */
    HashMap findOrphans(Database db, Statement stmt)
        throws SQLException
    {
        // ProdUsage.initialize must have run first, because every ProdUsage looks up its type in
        // the cached type list.
        return findOrphans(db, stmt, getList(stmt), "prod_id");
    }
}
