/*
 * Takes a count of chart images posted as base64 parameters, decodes each one, writes it to its
 * own temporary PNG in the session's chart print directory and records its URL under
 * printUrlPrefix. initialize then fills an HTML template with those URLs plus a license status
 * value, writes the page to a temporary .html file and stores that page's URL. getContent turns
 * the outcome into JSON: a login error, the errorMessage set by a failed write, or the page URL.
 * errorMessage is shared by both write steps, so a later failure overwrites an earlier message.
 */
package wc.browser.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BrowserCache;
import unnamed.ChartTheme;
import unnamed.DateFormatter2;
import unnamed.PageLoader;
import unnamed.WebApplication;

import wc.browser.reports.dashboard.browserChartsMaster;
import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class browserChartPrinter extends browserChartsMaster {

    private static final String TAG = "browserChartPrinter";
    private String url = "";
    /**
     * Set from numcharts, with 0 passed as the default value.
     */
    private int chartCount;
    /**
     * The order of entries matches the positions of the template arguments built in
     * initComponents.
     */
    private List<String> imageUrls = new ArrayList<String>();
    //for controller 

    private String ajaxPath = "/ajax/charts/print/";
    //for file location
    private String chartPrintDir = "";
    /**
     * Holds the dashboard template unless exactly one chart is printed.
     */
    private String templateName;
    private String printUrlPrefix = "/files/charts/print/";
    /**
     * Stays null while every write succeeds; getContent checks it before it reports a URL.
     */
    private String errorMessage = null;

    /*  =========================================================================
     Purpose:    Constructor for Printer.
     * ========================================================================= */
    public browserChartPrinter() {
        super();
    }

    /*  =========================================================================
     Purpose:    Constructor for Printer.
    
     Parameter:  WebApplication
     * ========================================================================= */
    public browserChartPrinter(WebApplication _ctx) {
        context = _ctx;
        // The same directory is computed again in writeImageToTemp, so images and the page end up
        // side by side under one URL prefix.
        chartPrintDir = utilProductPaths.createChartPrintPath(context.threadData.getSession().getRootPath());
        // use the dashboard print template by default
        this.templateName = ChartTheme.getInstance().getValueOrDefault("printdashboard.html", "printdashboardtemplate");
    }

    /*  =========================================================================
     Purpose:    Reads the number of charts and the posted chart images,
     writes each image to a temp file and builds the print page
     from the template.
     * ========================================================================= */
    @Override
    public void initialize() {
        String methodName = "putData";
        String imageName;
        chartCount = DateFormatter2.parseInt(0, context.cgiParser.getParameter("numcharts"));

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(TAG, methodName, "Attempting to print " + chartCount + " chart(s).");
        }

        // Only a count of exactly 1 switches to the single-chart template. Counts of 0 or 2 and
        // more keep the dashboard template.
        if (chartCount == 1) {
            // a single chart uses the single chart print template
            this.templateName = ChartTheme.getInstance().getValueOrDefault("printchart.html", "printtemplate");
        }

        for (int index = 0; index < chartCount; index++) {
            imageName = "image" + index;
            // Spaces are turned back into "+" and newlines are removed before decoding. Form
            // decoding turns a base64 "+" into a space, so "ab+c" arrives as "ab c" and is
            // restored here.
            writeImageToTemp(utilBase64.decodeb(context.cgiParser.getParameter(imageName).replace(" ", "+").replace("\n", "")));
        }

        // If the page write fails, initComponents returns "" and url is only the prefix.
        // getContent then reports errorMessage instead of the URL.
        url = printUrlPrefix + initComponents();
    }

    /*  =========================================================================
     Purpose:    Returns a JSON string holding the print page url, or
     an authentication or error message.
     * ========================================================================= */
    @Override
    public String getContent() {
        String methodName = "build";
        JSONObject json = null;
        String jsonString = "";
        String urlForJson = url;

        try {
            json = new JSONObject();

            // The login check comes first and takes priority over any errorMessage.
            if (PageLoader.requiresAuthentication(ajaxPath) && this.context.threadData.getSession().getUser() == null) {
                json.put("authError", "Login required");
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(TAG, methodName, "ERROR: Cannot print charts. User not logged in.");
                }
            } else if (errorMessage != null) {
                json.put("errorMsg", errorMessage);
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(TAG, methodName, "ERROR: Cannot print charts. Message:(" + errorMessage + ")");
                }
            } else {
                json.put(
                        "url", urlForJson);
            }
            // If a JSONException is thrown, jsonString keeps its initial empty value.
            jsonString = json.toString();
        } catch (JSONException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(TAG, methodName, "JSON Exception:(" + e + ")");
            } if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(TAG, methodName, "ERROR: JSON String could not be created.");
            }
        }
        return jsonString;
    }

    private void writeImageToTemp(byte[] imageData) {
        final String methodName = "writeImageToTemp";
        FileOutputStream fos = null;
        File chartTempDir = new File(utilProductPaths.createChartPrintPath(context.threadData.getSession().getRootPath()));
        try {
            // createTempFile picks a unique name such as chart_tmp_<random>.png, so separate print
            // requests do not overwrite each other's images.
            File tempChart = File.createTempFile("chart_tmp_", ".png", chartTempDir);
            fos = new FileOutputStream(tempChart);
            // The URL is recorded once the file exists, before its bytes are written.
            imageUrls.add(printUrlPrefix + tempChart.getName());
            fos.write(imageData);
            fos.close();
        } catch (IOException e) {
            // A failure does not stop the loop in initialize; the images after it are still tried.
            errorMessage = "ERROR: Unable to create chart images at this time. Try again.";
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(TAG, methodName, "ERROR:(" + e + ")");
            }
        }
    }

    private String initComponents() {

        final String methodName = "buildHtmlPage";

        // The array has one slot per image plus one. With 3 images, slots 0 to 2 hold the URLs and
        // slot 3 holds the license status.
        Object[] templateArgs = new Object[imageUrls.size() + 1];

        for (int i = 0; i < imageUrls.size(); i++) {
            templateArgs[i] = imageUrls.get(i);
        }

        templateArgs[imageUrls.size()] = cfsCfgMaster.licenseFeatures.collectLocalStatus();

        String printUrl = "";

        // Build HTML code for the report
        try {
            // Loads the template bytes from BrowserCache under /include/, formats them with the
            // arguments and writes the result out as the print page.
            printUrl = writeHtmlToTemp(utilProperties.format((new String(BrowserCache.getInstance().getContent("/include/" + templateName))), templateArgs));
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(TAG, methodName, "Print response url:(" + printUrl + ")");
            }
        } catch (IOException e) {
            errorMessage = "ERROR: Unable to create the print page. Try again.";
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(TAG, methodName, "ERROR:(" + e + ")");
            }
        }
        return printUrl;
    }

    public String writeHtmlToTemp(String pageContent) throws IOException {
        // Uses the license-provided temp prefix and writes into chartPrintDir. Only the file name
        // is returned, and the caller adds printUrlPrefix to it.
        File chartPrintFile = File.createTempFile(cfsCfgMaster.licenseFeatures.getTempPrefix(), ".html", new File(chartPrintDir));
        FileWriter chartPrintWriter = new FileWriter(chartPrintFile);
        chartPrintWriter.write(pageContent);
        chartPrintWriter.close();
        return chartPrintFile.getName();
    }

    @Override
    public boolean isEnabled() {
        // Always enabled; the login check happens in getContent instead.
        return true;
    }
}
