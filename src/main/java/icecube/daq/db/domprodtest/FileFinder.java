package icecube.daq.db.domprodtest;

import java.io.File;

/**
 * Find a file in a list of directories.
 */
public final class FileFinder
{
    private FileFinder()
    {
    }

    /**
     * Expand a leading environment variable (<tt>$VAR</tt> or
     * <tt>${VAR}</tt>) in a directory name.
     *
     * @param dir directory name
     *
     * @return expanded name, or <tt>null</tt> if the variable is not set
     */
    private static String expand(String dir)
    {
        if (!dir.startsWith("$")) {
            return dir;
        }

        int end = dir.indexOf('/');
        if (end < 0) {
            end = dir.length();
        }

        String var = dir.substring(1, end);
        if (var.startsWith("{") && var.endsWith("}")) {
            var = var.substring(1, var.length() - 1);
        }

        String val = System.getenv(var);
        if (val == null && var.equals("HOME")) {
            val = System.getProperty("user.home");
        }
        if (val == null) {
            return null;
        }

        return val + dir.substring(end);
    }

    /**
     * Find the first readable file in the list of directories.
     *
     * @param dirs directories to search, in order
     * @param fileNames names of files to look for, in order
     *
     * @return first file found, or <tt>null</tt> if none was found
     */
    public static File findFile(String[] dirs, String[] fileNames)
    {
        for (int d = 0; dirs != null && d < dirs.length; d++) {
            String dir = (dirs[d] == null ? null : expand(dirs[d]));
            if (dir == null) {
                continue;
            }

            for (int f = 0; fileNames != null && f < fileNames.length; f++) {
                if (fileNames[f] == null) {
                    continue;
                }

                File file = new File(dir, fileNames[f]);
                if (file.isFile() && file.canRead()) {
                    return file;
                }
            }
        }

        return null;
    }
}
