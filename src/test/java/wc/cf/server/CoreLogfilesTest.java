package wc.cf.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.LocalCfgMaster;
import unnamed.LogfileData;
import unnamed.ProxyType;
import wc.utils.utilProductPaths;
import wc.utils.xml.xmlLogfiles;

/** A logfile configuration finding its logs and keeping their records in its logfiles.xml. */
class CoreLogfilesTest
{
    /**
     * Separate folders for the root and the logs, so the log folder holds only the two files
     * written below.
     */
    @Test
    void recordsFollowTheFolderAndAreReadBack(@TempDir Path root, @TempDir Path logs) throws Exception
    {
        CoreTestRoot.copy(root);
        utilProductPaths.reset(root.toString(), "cf");
        LocalCfgMaster master = new LocalCfgMaster(root.toString(), "cfs.cfg");
        master.checkConfiguration();
        Files.write(logs.resolve("access.log"), "1 2 3\n".getBytes());
        // other.txt lacks the "access" prefix and must not become a record.
        Files.write(logs.resolve("other.txt"), "x\n".getBytes());

        xmlLogfiles logfiles = new xmlLogfiles(master, ProxyType.getTypeOne(), logs.toString(), "access", Integer.valueOf(0));
        // The same uid "1" is given to the second configuration, so it reads the records this one
        // writes.
        logfiles.uidSet("1");
        logfiles.setXmlFile();
        assertNotNull(logfiles.getParser(), "parser of the built-in type");
        logfiles.updateLogfilesInformation(null);
        List<LogfileData> records = logfiles.getSortedUtilLogfileDataIterator();
        // access.log matches the prefix and other.txt does not, so there is 1 record.
        assertEquals(1, records.size(), "only the names with the prefix");
        assertTrue(records.get(0).isNew());
        assertEquals(1, logfiles.getLogsToImport().size());

        // read back from logfiles.xml by a configuration made as the logfile manager makes it
        xmlLogfiles again = new xmlLogfiles();
        again.typeOfProxySet(ProxyType.getTypeOne());
        again.pathSet(logs.toString());
        again.prefixSet("access");
        again.uidSet("1");
        // The type, path, prefix and uid are set before init, which reads the records with the
        // master.
        again.init(master);
        assertEquals(records.get(0).getFullName(), again.getSortedUtilLogfileDataIterator().get(0).getFullName());

        // a log that is gone and was not imported is dropped
        Files.delete(logs.resolve("access.log"));
        // The record was never imported, so the update drops it and the list is empty.
        again.updateLogfilesInformation(null);
        assertTrue(again.getSortedUtilLogfileDataIterator().isEmpty());
    }
}
