/*
 * Narrows the user audit detail report to denied visits in one category. buildSerialInfo starts a
 * fresh output buffer and arms a first-section flag. onSection then writes a navy rule between
 * sections, with none before the first, followed by the section label. The selected category is
 * looked up by name into categoryIndex, which isCategoryActive compares against.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Audit detail report of denied visits.
 */
public class DeniedDetailReport extends UserAuditDetailReport
{
    private static String reportKey = "rbDeniedDetail";
    /**
     * Constructor for DeniedDetailReport.
     * @param sess ReportContext
     * @param config cfsCfgMaster
     */
    public DeniedDetailReport(ReportContext sess, cfsCfgMaster config)
    {
            super(sess, config);
    }

    public void buildSerialInfo()
    {
        final String methodName = "resetBuffer";

        // faFlag marks that no section has been written yet, so the first onSection call skips the
        // divider.
        faFlag = true;
        reportBuffer = new StringBuffer();
    }

    public void onSection(String id)
    {
        if (faFlag == true)
        {
            faFlag = false;
        }
        else
        {
            reportBuffer.append("<HR COLOR=navy SIZE=1px>");
        }

        String sectionLabel = ListMatcher.getEntryDisplay(id);

        // The label is written only when the display lookup gives something other than the raw id;
        // an id "g1" that maps back to "g1" adds nothing.
        if (! sectionLabel.equals(id))
        {
            reportBuffer.append(sectionLabel);
            reportBuffer.append("<BR>");
        }
    }


    public String getReportTag()
    {
        return reportKey;
    }

    /**
     * Logs the file name at pmin level when that is enabled and returns true without touching the
     * file.
     */
    public boolean deleteTempFile(String fileName)
    {
        final String methodName = "deleteTempFile";

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(reportKey, methodName, "DO NOT DELETE YET(" +  FileUtils.getFilename(fileName) + ")");
        }

        return true;
    }

    public String createReportHeader(String heading)
    {
        // Slots hold the title, two empty strings and the line format. SingleLine is the default,
        // and multiple-line wins over text-only when both are set.
        Object[] params = new Object[]{"Audit Detail of Denied Visits", "", "", "SingleLine"};

        if (reportContext.getJobRequest().getDetailFormat().isMultipleLine())
        {
            params[3] = "MultipleLine";
        }
        else if (reportContext.getJobRequest().getDetailFormat().isTextOnly())
        {
            params[3] = "TextOnly";
        }

        return utilProperties.getPropValue(
                    "rbDeniedDetail", "header", "ERROR_rbDeniedVisits:header", params);
    }

    /**
     * True only for the index of the category this report was given.
     */
    public boolean isCategoryActive(int classIndex)
    {
        boolean rc = false;

        if (classIndex == categoryIndex)
        {
            rc = true;
        }

        return rc;
    }

    public void resetErrorIndex()
    {
        setErrorIndex(listhackInterface.getInstance().getIndexByCategoryName(categoryId));
    }

    /**
     * The index comes from a fresh lookup of this.categoryId.
     */
    public void setErrorIndex(int id)
    {
        categoryIndex = listhackInterface.getInstance().getIndexByCategoryName(this.
                categoryId);
    }
}
