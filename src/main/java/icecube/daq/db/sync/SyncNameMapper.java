/*
 * Turns a table name into a synchronization class name by replacing each listed long word with its
 * short form and then appending "Sync"; for example "LaboratoryTechnician" becomes "LabTechSync",
 * while "STFTest" has no listed word and becomes "STFTestSync".
 */
package icecube.daq.db.sync;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Maps table names to synchronization class names.
 */
public abstract class SyncNameMapper
{
    /**
     * List of substrings which need to be shortened
     */
    private static final HashMap ALIAS_MAP;
    static {
        // LinkedHashMap keeps insertion order, so keys are tried in the order put below;
        // "BenchMachineJig" becomes "BMJ" before "Machine" could shorten its middle.
        ALIAS_MAP = new LinkedHashMap();

        ALIAS_MAP.put("Assembly",   "Assem");
        ALIAS_MAP.put("BenchMachineJig", "BMJ");
        ALIAS_MAP.put("Calibration", "Cal");
        ALIAS_MAP.put("Description", "Desc");
        ALIAS_MAP.put("Dependency", "Dep");
        ALIAS_MAP.put("Laboratory", "Lab");
        ALIAS_MAP.put("Machine",    "Mach");
        ALIAS_MAP.put("Parameter",  "Param");
        ALIAS_MAP.put("Product",    "Prod");
        ALIAS_MAP.put("Technician", "Tech");
    }

    public static String map(String name)
    {
        Iterator iter = ALIAS_MAP.keySet().iterator();
        while (iter.hasNext()) {
            String substr = (String) iter.next();

            String repl = null;

            int pos = 0;
            while (true) {
                int idx = name.indexOf(substr, pos);
                if (idx < 0) {
                    break;
                }

                if (repl == null) {
                    repl = (String) ALIAS_MAP.get(substr);
                }

                name = (name.substring(0, idx) + repl +
                        name.substring(idx + substr.length()));
                // Resuming the search just past the inserted short form keeps the scan from
                // matching text it just wrote.
                pos = idx + repl.length();
            }
        }

        return name + "Sync";
    }
}
