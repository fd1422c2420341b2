/*
 * Tests the CSV log directly against Globals. It checks the file path built from the Init time,
 * the header and rows that LogPut writes, and the media scan after each row. It also checks that
 * nothing is written or scanned before Init or after IsInit(false).
 */
package org.renmelix.pocketgeigertype6.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renmelix.pocketgeigertype6.Globals;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CsvFileManagerTest {
    private final Globals globals = (Globals) RuntimeEnvironment.getApplication();

    @Test
    public void logPutWritesHeaderThenRowsAndScansEachRow() throws Exception {
        // The time is parsed in the default time zone, so the file name and the rows show the same
        // 015112 back.
        long t = new SimpleDateFormat("yyyyMMdd HHmmss").parse("20261216 015112").getTime();
        globals.cpm = 12.5;
        globals.doseRate = 0.081;
        globals.doseRate_theta = 0.0149;
        CsvFileManager csv = new CsvFileManager(globals);
        csv.Init(t);
        // The path is the data directory, then a yyyyMMdd folder, then yyyyMMdd_HHmmss.csv.
        assertEquals(globals.ApplicationDataDir + "20261216/20261216_015112.csv", csv.FilePath());

        assertTrue(csv.LogPut(t));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(csv.FilePath()));
        ShadowMediaScannerConnection.reset();
        assertTrue(csv.LogPut(t + 1000));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(csv.FilePath()));

        // The header is written once, before the first row. The second row, at t + 1000 ms, reads
        // 01:51:13. The values 0.081 and 0.0149 print with two decimals as 0.08 and 0.01.
        assertEquals("DATE,TIME,Latitude,Longitude,cpm,uSv/h,Err\r\n"
                + "2026/12/16,01:51:12,,,12.50,0.08,0.01\r\n"
                + "2026/12/16,01:51:13,,,12.50,0.08,0.01\r\n",
                new String(Files.readAllBytes(Paths.get(csv.FilePath())), "SJIS"));
    }

    @Test
    public void nothingIsWrittenOrScannedBeforeInitOrAfterReset() {
        CsvFileManager csv = new CsvFileManager(globals);
        assertFalse(csv.LogPut(0));
        csv.Init(0);
        String path = csv.FilePath();
        csv.IsInit(false);
        assertFalse(csv.LogPut(0));
        csv.ReIndexEntry();
        // Init alone creates no file, and only LogPut writes it. After the reset, ReIndexEntry
        // scans nothing.
        assertFalse(new File(path).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
