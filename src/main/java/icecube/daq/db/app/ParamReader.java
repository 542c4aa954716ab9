/*
 * Reads answers typed on standard input and settings from a "<baseName>.params" file. The
 * constructor opens one reader on System.in, which every get call shares. setParameters replaces
 * the stored map with the file's contents and leaves it null if the file is missing or unreadable.
 * getBoolean and getParameter look keys up in that map and fall back to false or null for absent
 * keys, and clearParameters drops the map.
 */
package icecube.daq.db.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Prompt user for answers and read parameter files.
 */
class ParamReader
{
    private File paramFile;
    /**
     * When set, get reads answers without printing a prompt.
     */
    private boolean quiet;

    private BufferedReader inRdr;
    private HashMap params;

    ParamReader()
    {
        this(false);
    }

    ParamReader(boolean quiet)
    {
        this.quiet = quiet;

        inRdr = new BufferedReader(new InputStreamReader(System.in));
    }

    void clearParameters()
    {
        params = null;
    }

    String get(String prompt)
    {
        String str = null;
        // Prompts again after a read error or a blank answer.
        while (str == null) {
            if (!quiet) {
                System.out.print(prompt + ": ");
                System.out.flush();
            }

            try {
                str = inRdr.readLine();
            } catch (IOException ioe) {
                System.err.println("Bad answer: " + ioe.getMessage());
                str = null;
                continue;
            }

            // End of input returns "???" instead of prompting forever.
            if (str == null) {
                str = "???";
                break;
            }

            str = str.trim();

            if (str.length() == 0) {
                System.err.println("Please enter a string!");
                str = null;
            }
        }

        return str;
    }

    boolean getBoolean(String key)
    {
        if (params != null && params.containsKey(key)) {
            String val = (String) params.get(key);

            // Matching ignores case; any value other than these six words raises an Error,
            // prefixed with the parameter file's path once setParameters has run.
            if (val.equalsIgnoreCase("false") ||
                val.equalsIgnoreCase("no") ||
                val.equalsIgnoreCase("off")) {
                return false;
            }

            if (val.equalsIgnoreCase("true") ||
                val.equalsIgnoreCase("yes") ||
                val.equalsIgnoreCase("on")) {
                return true;
            }

            String prefix;
            if (paramFile == null) {
                prefix = "";
            } else {
                prefix = paramFile.toString() + ": ";
            }

            throw new Error(prefix + "Bad boolean value \"" + val + "\"" +
                            " for parameter \"" + key + "\"");
        }

        // An absent key, or having no parameter file, counts as false.
        return false;
    }

    String getParameter(String key)
    {
        if (params != null && params.containsKey(key)) {
            return (String) params.get(key);
        }

        return null;
    }

    private static HashMap readParameters(BufferedReader rdr, File rdrFile)
        throws IOException
    {
        HashMap map = new HashMap();

        while (true) {
            String line = rdr.readLine();
            if (line == null) {
                break;
            }

            line = line.trim();

            // After trimming, lines starting with "#" are skipped; blank lines have no colon, so
            // they are reported as bad lines.
            if (line.startsWith("#")) {
                continue;
            }

            // Splits at the first colon, so "a: b:c" gives key "a" and value "b:c"; a later line
            // with the same key overwrites the earlier one.
            int colon = line.indexOf(':');
            if (colon < 0) {
                System.err.println(rdrFile.toString() + ": Bad line \"" +
                                   line + "\"");
                continue;
            }

            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();

            map.put(key, value);
        }

        return map;
    }

    void setParameters(File paramDir, String baseName)
    {
        final String suffix = ".params";

        // Cleared first, so a missing or unreadable file leaves no values from an earlier call.
        params = null;

        paramFile = new File(paramDir, baseName + suffix);
        if (paramFile.exists()) {
            try {
                BufferedReader pRdr = new BufferedReader(new FileReader(paramFile));
                try {
                    params = readParameters(pRdr, paramFile);
                } finally {
                    try {
                        pRdr.close();
                    } catch (IOException iox) {
                    }
                }
            } catch (IOException ioe) {
                System.err.println("Couldn't read \"" + paramFile + "\": " +
                                   ioe.getMessage());
            }
        }
    }
}
