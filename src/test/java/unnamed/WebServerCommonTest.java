package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.utils.wfw.wfwButton;
import wc.utils.wfw.wfwButtonOk;
import wc.utils.wfw.wfwForm;
import wc.utils.wfw.wfwHidden;

/**
 * The menu and the common pieces: the group and ID dialogs (their popups submit as a GET
 * with the form in the query), the finder, the suggest and lookup AJAX calls, the array call, the
 * chart printer, the form and button markup of the page framework.
 */
class WebServerCommonTest {

    static WebServerTestServer.Browser admin;

    @BeforeAll
    static void start() throws Exception {
        WebServerTestServer.start();
        admin = WebServerTestServer.Browser.login("admin", "password");
    }

    /** The group and ID manager's submit, as its popup sends it. */
    static String submit(String command, String... nameValues) throws Exception {
        StringBuilder query = new StringBuilder("?L1=COMMON&L2=GAIMANAGER&L3=" + command + "&Submit=Submit&Done=true");
        for (int i = 0; i < nameValues.length; i += 2) {
            query.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return admin.get("/common/single/gai/" + command + "/index.html" + query);
    }

    /** The uid of a group in the add dialog's group list once it lists it with this many IDs (the jobs run in the job queue). */
    static String groupUid(String group, int ids) throws Exception {
        Pattern option = Pattern.compile("<OPTION VALUE=\"(\\d+)\"[^>]*>[^<]*" + group + " \\(" + ids + "\\)");
        for (int i = 0; i < 100; i++) {
            Matcher m = option.matcher(admin.post("/common/single/gai/groups/add/index.html", "Done", "true"));
            if (m.find()) {
                return m.group(1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(group + " with " + ids + " IDs not listed");
    }

    @Test
    void groupAndIdDialogsFinderAndSuggest() throws Exception {
        // its result sends the dialog's page back to the Add screen, which lists the new group
        String added = submit("add", "SelectedGroup", "1", "Type", "Group", "Name", "Sales");
        assertTrue(added.contains("Processing") && added.contains("window.opener.parent.location.replace('/advancedsettings/groupsandids/edit/add/index.html')"), added);
        submit("add", "SelectedGroup", "1", "Type", "Group", "Name", "Support");
        String sales = groupUid("Sales", 0);
        String support = groupUid("Support", 0);
        submit("add", "SelectedGroup", sales, "Type", "ID", "Name", "alice", "fullName", "Alice Smith");
        groupUid("Sales", 1);

        assertEquals("[\"alice (Alice Smith)\"]", admin.post("/ajax/gai.html", "text", "ali", "limit", "10"));
        assertEquals("[\"alice (Alice Smith)\"]", admin.get(
                "/ajax/parser.html?className=wc.browser.common.browserSuggest&methodName=suggestIds&typedId=ali"));
        assertTrue(admin.post("/ajax/gai.html", "lookupId", "alice").startsWith("{\"groupSelected\":\"" + sales + "\""));

        submit("move", "Ids", "alice", "destinationGroup", support);
        groupUid("Support", 1);
        // a group's properties: its e-mail address is written to the group file
        submit("properties", "Groups", support, "Name", "Support", "previousName", "Support",
                "emailAddress", "support@example.org", "previousEmail", "-", "Directory", "-", "previousSaveDirectory", "-");
        Path groups = WebServerTestServer.root.resolve("wc/cf/db/gai/gai0.cfg");
        for (int i = 0; i < 100 && !Files.readString(groups).contains("|support@example.org|"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(groups).contains("\nSupport|" + support + "|Enterprise|1|"), Files.readString(groups));
        assertTrue(Files.readString(groups).contains("|support@example.org|"), Files.readString(groups));

        // the finder: its frames show the group list and the IDs of the selected group
        assertTrue(admin.post("/common/multiple/gai/search/index.html", "Done", "true").contains("SRC=\"/common/multiple/gai/groups/index.html\""));
        String finder = admin.post("/common/multiple/gai/groups/index.html", "Done", "true");
        assertTrue(finder.contains("Support (1)") && !finder.contains("&amp;nbsp;"), finder);
        // its Save Selected IDs (sent as a GET) posts for the finder again, which is built for a POST
        assertTrue(admin.get("/common/multiple/gai/groups/index.html?L1=COMMON&L2=GAISELECTOR&L3=topusers&Submit=Save+Selected+IDs&Done=true")
                .contains("postToFrame('/common/multiple/gai/search/topusers','_parent');"));
    }

    /** The AJAX parser runs no static method that no page's script asks for: it answers with an empty 404, as for its other errors. */
    @Test
    void theAjaxParserRefusesAMethodNoPageAsksFor() throws Exception {
        // the error's 404 has no length (the connection stays open): the status is read from the headers
        HttpResponse<InputStream> refused = admin.client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + WebServerTestServer.port
                + "/ajax/parser.html?className=unnamed.BrowserRequestValidator&methodName=parseRequest")).build(), HttpResponse.BodyHandlers.ofInputStream());
        refused.body().close();
        assertEquals(404, refused.statusCode());
    }

    @Test
    void groupDeleteAndTheDialogsRefusals() throws Exception {
        submit("add", "SelectedGroup", "1", "Type", "Group", "Name", "Temporary");
        submit("delete", "SelectedGroup", groupUid("Temporary", 0));
        for (int i = 0; i < 100 && admin.post("/common/single/gai/groups/add/index.html", "Done", "true").contains("Temporary"); i++) {
            Thread.sleep(100);
        }
        assertTrue(!admin.post("/common/single/gai/groups/add/index.html", "Done", "true").contains("Temporary"));

        // a refused submit names its problem and solution (webServerBrowserScreens)
        String enterprise = submit("delete", "SelectedGroup", "1");
        assertTrue(enterprise.contains("The groups Enterprise, VIP or Ungrouped IDs cannot be deleted.")
                && enterprise.contains("Select another group or ID to delete."), enterprise);
        assertTrue(submit("add", "SelectedGroup", "1", "Type", "Group").contains("No name was entered."));
        assertTrue(submit("move", "Ids", "alice").contains("No destination group was selected."));
    }

    @Test
    void menuAndArrayCalls() throws Exception {
        String menu = admin.get("/setup/index.html");
        assertTrue(menu.contains("<a href=\"/administration/jobqueue/jobqueue/index.html\" target=\"_parent\">Job Queue</a>"), menu);
        assertTrue(admin.get("/ajax/array.html").contains("\"hello\":\"Hello\""));
    }

    @Test
    void chartPrinterWritesThePrintPageOfAChart() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        String reply = admin.post("/ajax/charts/print.html", "numcharts", "1", "image0", Base64.getEncoder().encodeToString(png));
        Matcher url = Pattern.compile("\\{\"url\":\"(/files/charts/print/[^\"]+\\.html)\"}").matcher(reply);
        assertTrue(url.matches(), reply);
        String page = admin.get(url.group(1));
        Matcher image = Pattern.compile("SRC=\"(/files/charts/print/chart_tmp_\\d+\\.png)\"").matcher(page);
        assertTrue(image.find(), page);
        assertEquals(new String(png, StandardCharsets.ISO_8859_1), admin.get(image.group(1)));
    }

    /** A form keeps its action, each button kind its own template, and a template cleared is loaded again. */
    @Test
    void formsAndButtonsRenderTheirMarkup() {
        wfwForm form = new wfwForm();
        form.set("Form1", "/logfiles/setup/index.html", "POST", null, null);
        assertTrue(form.build().startsWith("<FORM NAME=\"Form1\" METHOD=\"POST\" ACTION=\"/logfiles/setup/index.html\">"), form.build());

        // an OK button set up before any plain button
        wfwButton.htmlInputHeader = null;
        wfwButton.htmlInputFooter = null;
        wfwButtonOk ok = new wfwButtonOk();
        ok.set();
        wfwButton submit = new wfwButton();
        submit.set("Submit", "Submit");
        assertEquals("<INPUT TYPE=Submit NAME='Submit' VALUE='Submit' CLASS=\"buttonM\">", submit.build());
        assertTrue(ok.build().contains("<INPUT TYPE=Submit NAME='Submit' VALUE='Ok' CLASS=\"buttonM\">"), ok.build());

        submit.boldHeaderSet(null);
        new wfwHidden();
        assertEquals("<B>", submit.boldHeaderGet());
    }
}
