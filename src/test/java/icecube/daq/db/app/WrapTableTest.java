/*
 * Checks WrapTable by having it write Java sources for three tables from .params files in a
 * temporary directory, then compiling them with the system Java compiler. Each params file gives a
 * class description, key columns joined by &&, and column descriptions. The compile uses the
 * classes WrapTable was loaded from.
 */
package icecube.daq.db.app;

import icecube.daq.db.domprodtest.test.LocalDB;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import junit.framework.TestCase;

public class WrapTableTest
    extends TestCase
{
    private static void write(File file, String text)
        throws Exception
    {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    public void testGenerateAndCompile()
        throws Throwable
    {
        // The schema must exist before the run, but the connection is not needed, so it is closed
        // at once.
        LocalDB.create("domprodtest", new String[] { "domprodtest.sql" }).close();

        File dir = Files.createTempDirectory("wrap").toFile();
        write(new File(dir, "Laboratory.params"),
              "*class: laboratory\n*keys: name\nname: lab name\n" +
              "abbreviation: lab letter\noffset: first ID\nrange: ID count\n");
        write(new File(dir, "Technician.params"),
              "*class: technician\n*keys: labId && name\nname: tech name\n");
        write(new File(dir, "LabMachine.params"),
              "*class: lab machine\n*keys: labId && machine\nmachine: name" +
              " of a host at the lab, as returned by a lookup through " +
              "InetAddress.getLocalHost().getCanonicalHostName().toLowerCase()" +
              "\n");

        // -p names the params directory and -d the output directory; the unknown table Nope must
        // be reported on stderr, and the compile below needs the sources for the other three
        // tables.
        String err = LocalDB.run(WrapTable.class, new String[] {
                "-P", "icecube.daq.db.sync", "-p", dir.getPath(),
                "-d", dir.getPath(), "Laboratory", "Technician", "LabMachine",
                "Nope",
            });
        assertTrue(err, err.indexOf("Table \"Nope\" does not exist") >= 0);

        // Each table must yield two sources, the table class and a sync class, named as listed
        // here.
        String[] names = { "Laboratory", "LabSync", "Technician", "TechSync",
                           "LabMachine", "LabMachSync" };
        String[] args = new String[4 + names.length];
        args[0] = "-d";
        args[1] = dir.getPath();
        args[2] = "-cp";
        // The directory or jar that WrapTable was loaded from goes on the compiler's class path so
        // the generated sources can use its classes.
        args[3] = new File(WrapTable.class.getProtectionDomain().
                           getCodeSource().getLocation().toURI()).getPath();
        for (int i = 0; i < names.length; i++) {
            args[4 + i] = new File(dir, names[i] + ".java").getPath();
        }
        // A return of 0 means every generated file compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().
                     run(null, null, null, args));
    }
}
