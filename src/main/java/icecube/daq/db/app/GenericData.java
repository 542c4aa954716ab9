package icecube.daq.db.app;

import java.io.Serializable;

/**
 * One row of a DT_ table, saved to a temporary object file while its
 * table is rebuilt.
 */
abstract class GenericData
    implements Serializable
{
}
