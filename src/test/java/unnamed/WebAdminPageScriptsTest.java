package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.VariableInitializer;

/**
 * The admin screens as a browser loads them, on the filter server behind the licence
 * check (no browser: the scripts are parsed with Rhino). Each script a page loads is served (not
 * the 404 page), the page's and the loaded scripts parse, and each function the page's scripts and
 * handlers call by name is defined by them or by the browser.
 */
@Tag("licensed")
class WebAdminPageScriptsTest {

    static final String[] PAGES = {"/reports/manual/topusers/index.html", "/advancedsettings/groupsandids/edit/add/index.html",
        "/advancedsettings/filtersettings/blockwebcategories/index.html",
        "/advancedsettings/filtersettings/blockwebcategories/display/index.html", "/setup/filtering/index.html",
        "/advancedsettings/categorysetup/editurls/display/index.html",
        "/advancedsettings/filtersettings/editprotocols/display/index.html", "/logfiles/viewer/hidden/index.html",
        "/logfiles/revalidate/hidden/index.html", "/reports/manual/progress/updatedata/index.html",
        "/administration/jobqueue/jobqueue/display/index.html", "/logfiles/datamanager/importdata/manual/display/index.html",
        "/logfiles/datamanager/importdata/delete/display/index.html"};

    static final Set<String> BROWSER = Set.of("alert", "confirm", "prompt", "open", "print", "eval", "escape", "unescape",
        "setTimeout", "setInterval", "clearTimeout", "clearInterval", "parseInt", "parseFloat", "isNaN", "isFinite",
        "encodeURIComponent", "decodeURIComponent", "Array", "Object", "String", "Number", "Boolean", "Date", "RegExp",
        "Error", "Function", "Image", "Option", "XMLHttpRequest", "ActiveXObject");

    @Test
    void eachScriptAPageLoadsIsServedParsesAndDefinesWhatThePageCalls() throws Exception {
        JobsTestServer server = JobsTestServer.behindTheCheck("cyblock");
        // Group 1 holds the tag's attributes and group 2 its inline body. The flags make the match
        // case-insensitive and let it span lines.
        Pattern script = Pattern.compile("(?is)<script([^>]*)>(.*?)</script>");
        // The src value may be single-quoted, double-quoted or unquoted.
        Pattern src = Pattern.compile("(?i)src=['\"]?([^'\" >]+)");
        // Only double-quoted handler attributes are matched here.
        Pattern handler = Pattern.compile("(?i)\\son\\w+=\"([^\"]*)\"");
        List<String> faults = new ArrayList<String>();
        // the groups and IDs Modify dialog's display frame, and the handler of the ID list that its hidden
        // frame's script puts into it (written unquoted)
        String dialog = "/common/single/gai/groups/properties/index.html";
        // The hidden frame writes this handler unquoted, so the handler pattern would miss it.
        // This one takes it up to the next space or ">".
        Matcher ids = Pattern.compile("(?i)<SELECT NAME=\"Ids\"[^>]*?\\son\\w+=([^\\s>]*)").matcher(server.post("/common/single/gai/ids/1/properties"));
        assertTrue(ids.find(), "the Modify dialog's ID list");
        List<String> paths = new ArrayList<String>(List.of(PAGES));
        paths.add(dialog);
        for (String path : paths) {
            // The comparison is by reference; only the dialog string object itself is requested by
            // POST.
            String page = path == dialog ? server.post(path) : server.get(path);
            // Definitions are collected per page, starting from the browser's own globals.
            Set<String> defined = new HashSet<String>(BROWSER);
            Set<String> called = new TreeSet<String>();
            for (Matcher tag = script.matcher(page); tag.find();) {
                Matcher from = src.matcher(tag.group(1));
                if (from.find()) {
                    String loaded = server.get(from.group(1));
                    if (server.status != 200 || loaded.contains("404 Page Not Found")) {
                        faults.add(path + " loads " + from.group(1) + ", not served");
                    } else {
                        // Loaded scripts add only definitions (called is null), so their own calls
                        // go unchecked.
                        names(loaded, from.group(1), defined, null, faults);
                    }
                } else {
                    // All of a page's scripts are read before the comparison, so a function
                    // defined in a later script still counts.
                    names(tag.group(2), path, defined, called, faults);
                }
            }
            // Scripts are removed first so "on...=" text inside script bodies is not taken for a
            // handler.
            for (Matcher on = handler.matcher(page.replaceAll("(?is)<script.*?</script>", "")); on.find();) {
                // Wrapping the handler in a function lets a bare return parse. Entity quotes are
                // turned back into real ones.
                names("function handler() {" + on.group(1).replace("&quot;", "\"") + "}", path, defined, called, faults);
            }
            if (path == dialog) {
                names("function handler() {" + ids.group(1) + "}", path, defined, called, faults);
            }
            called.removeAll(defined);
            if (!called.isEmpty()) {
                faults.add(path + " calls " + called + ", defined by none of its scripts");
            }
        }
        assertTrue(faults.isEmpty(), String.join("\n", faults));
    }

    /** Parses a script, adding the names it defines (functions, variables) and those it calls (when called is given). */
    static void names(String source, String name, Set<String> defined, Set<String> called, List<String> faults) {
        CompilerEnvirons settings = new CompilerEnvirons();
        // Scripts are parsed as ES6; syntax beyond that is reported as a parse fault.
        settings.setLanguageVersion(Context.VERSION_ES6);
        AstRoot root;
        try {
            // A parse failure is recorded as a fault instead of ending the test, so every page is
            // still checked.
            root = new Parser(settings).parse(source, name, 1);
        } catch (RhinoException e) {
            faults.add(name + " does not parse: " + e.getMessage());
            return;
        }
        root.visit(node -> {
            // Anonymous functions define no name.
            if (node instanceof FunctionNode && ((FunctionNode) node).getFunctionName() != null) {
                defined.add(((FunctionNode) node).getName());
            } else if (node instanceof VariableInitializer && ((VariableInitializer) node).getTarget() instanceof Name) {
                defined.add(((Name) ((VariableInitializer) node).getTarget()).getIdentifier());
            } else if (node instanceof Assignment && ((Assignment) node).getLeft() instanceof Name) {
                // An assignment to a bare name counts as a definition, as with f = function() {}.
                defined.add(((Name) ((Assignment) node).getLeft()).getIdentifier());
            } else if (called != null && node instanceof FunctionCall && ((FunctionCall) node).getTarget() instanceof Name) {
                called.add(((Name) ((FunctionCall) node).getTarget()).getIdentifier());
            }
            // Returning true makes the visit continue into child nodes.
            return true;
        });
    }
}
