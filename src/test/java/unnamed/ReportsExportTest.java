package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The export file of a report's records: a CSV file with its header line and one line per
 * record, the values in the order of the header; or an XML file of one element per record.
 */
class ReportsExportTest
{
    @TempDir
    Path dir;

    @Test
    void exportWritesTheRecordsAsCsvLines() throws Exception
    {
        ExportFileWriter writer = new ExportFileWriter(dir.toString(), "audit", "CSV");
        // a value holding a comma or a quote is one quoted field, its quotes doubled
        for (String login : new String[] {"alice", "Smith, \"John\""})
        {
            ExportRecord record = new ExportRecord(writer.getRowTemplate());
            record.setLogin(login);
            record.setIpAddress("10.0.0.1");
            record.setCategoryName("News");
            record.setClassification(1);
            record.setVisitOrHit(true);
            record.setDateTime(writer.formatTimestamp(1_700_000_000_000L));
            record.setDomain("www.example.com");
            record.setUrl("http://www.example.com/a");
            record.setBytes(2048);
            record.setResultCode("200");
            writer.writeRecord(record);
        }
        writer.finishWriting();

        Path csv = Path.of(writer.getFilePath());
        List<String> lines = List.of();
        for (int i = 0; i < 100 && lines.size() < 3; i++)
        {
            Thread.sleep(50);
            lines = Files.exists(csv) ? Files.readAllLines(csv) : List.of();
        }
        assertTrue(csv.toString().endsWith("audit.csv"));
        assertEquals("login name,ip,category,classification,visit_or_hit,datetime,website,url,bytes,resultcode", lines.get(0));
        assertEquals("alice,10.0.0.1,News,Acceptable,Visit," + writer.formatTimestamp(1_700_000_000_000L) + ",www.example.com,http://www.example.com/a,2048.0,200", lines.get(1));
        assertEquals("\"Smith, \"\"John\"\"\",10.0.0.1,News,Acceptable,Visit," + writer.formatTimestamp(1_700_000_000_000L) + ",www.example.com,http://www.example.com/a,2048.0,200", lines.get(2));
    }

    @Test
    void exportWritesAnUrlWithAQueryAsXml() throws Exception
    {
        ExportFileWriter writer = new ExportFileWriter(dir.toString(), "audit", "XML");
        ExportRecord record = new ExportRecord(writer.getRowTemplate());
        record.setUrl("http://www.example.com/a?b=1&c=2");
        writer.writeRecord(record);
        writer.finishWriting();

        Path xml = Path.of(writer.getFilePath());
        for (int i = 0; i < 100 && !(Files.exists(xml) && Files.readString(xml).contains("</web>")); i++)
        {
            Thread.sleep(50);
        }
        assertEquals("http://www.example.com/a?b=1&c=2", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(xml.toFile()).getElementsByTagName("u").item(1).getTextContent());
    }
}
