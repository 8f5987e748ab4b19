package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.listhackInterface;
import wc.utils.policy.FilterAction;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilterBlock;
import wc.utils.utilProductPaths;

/**
 * Behind the licence check (an unlicensed filter server allows every request, see
 * HostInfo.getBlockDecision): a URL of a category the list files name is looked up to its category,
 * the user's block policy blocks that category while its time frame is in force and the request
 * gets the block page; a policy given to one user or address applies only to it, and only in its
 * time frame; a search engine query holding a blocked set of search terms is found, and safe search
 * is added to a search; a file of a blocked extension gets the extension page of its content group;
 * excluded sites are matched by their rules.
 */
class ProxyFilteringTest {

    static int alwaysUid;
    static int neverUid;
    static final String CASINO = "http://casino.test/play";

    @BeforeAll
    static void start() throws Exception {
        ProxyTestSupport.root();
        String dir = utilProductPaths.getCustomCategoriesDirectory();
        new java.io.File(dir).mkdirs();
        // The index 60 written here is the one every category check and both block policies below
        // use, so change them together.
        Files.writeString(Paths.get(dir, "custom1.cfg"), "INDEX=60\nNAME=Casinos\nDOMAIN.FULL=casino.test\n");
        // The lists are reloaded first so that the custom file just written is among them when the
        // categories are loaded.
        listhackInterface.getInstance().reloadLists();
        listhackInterface.getInstance().loadCategories();
        // The standard list is not installed here, so its start fails; the category map is built
        // from the lists that did load, as the category screens rebuild it.
        listhackInterface.getInstance().rebuildCategoryMap();

        // A mask of -1L sets every bit of each day and 0L sets none, so "Always" is in force at
        // any hour and "Never" at no hour.
        alwaysUid = TimeframeFilterManager.getInstance().addFilter(frame("Always", -1L));
        neverUid = TimeframeFilterManager.getInstance().addFilter(frame("Never", 0L));
        policyDataBlock standard = (policyDataBlock) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK");
        standard.setBlockedCategory(60, alwaysUid, false);

        policyDataBlock evenings = new policyDataBlock();
        evenings.uidSet("Evenings");
        // A user under "Evenings" has category 60 blocked only in the "Never" frame, so it is
        // allowed at any hour the test runs.
        evenings.setBlockedCategory(60, neverUid, false);
        PolicyRegistry.getInstance().addPolicy("BLOCK", evenings);
    }

    /** The address 10.0.0.9 as an ID with the "Evenings" policy, in a group of its own (as the group files list it). */
    private static void addEveningsId() {
        // filterUid names the policy by the uid given to it in start(), so the two strings must
        // match.
        GaiRecord kid = new GaiRecord();
        kid.put("name", "10.0.0.9");
        kid.put("uid", "0");
        kid.put("parentName", "Evening IDs");
        kid.put("parentUid", "901");
        kid.put("fileUid", "1");
        kid.put("line", "-1");
        kid.put("filterUid", "Evenings");
        StaticRegistry.getInstance().insert(kid);
    }

    /**
     * The same mask is given for both values of all seven days (0 to 6), so the frame does not
     * depend on the day the test runs.
     */
    private static TimeframeFilter frame(String name, long mask) {
        TimeframeFilter f = new TimeframeFilterBlock(name, -1, 0L, "test");
        for (int day = 0; day < 7; day++) {
            f.setData(day, mask, mask);
        }
        return f;
    }

    @Test
    void aUrlOfABlockedCategoryGetsTheBlockPage() throws Exception {
        int index = listhackInterface.getInstance().getCategoryIndexByName(CASINO);
        assertEquals(60, index);
        // A host that no loaded list names gets index 0, which the ALLOW check at 90 passes on as
        // no category.
        assertEquals(0, listhackInterface.getInstance().getCategoryIndexByName("http://news.test/"));

        ProxyUtils policy = new ProxyUtils();
        assertEquals(FilterAction.BLOCK, policy.checkCategoryBlocked("10.0.0.1", "10.0.0.1", CASINO, index));
        assertEquals(FilterAction.ALLOW, policy.checkCategoryBlocked("10.0.0.1", "10.0.0.1", "http://news.test/", 0));

        HttpResponseHeader page = ProxyUtils.buildBlockMessage("10.0.0.1", false, "/play", index,
                new Object[] { "10.0.0.1", CASINO, "Casinos", "Example Org", "", "proxy", "" }, null, FilterAction.BLOCK);
        assertTrue(page.getFirstLine().contains("403"), page.getFirstLine());
        assertTrue(page.getContentString().contains("<B>" + CASINO + "</B> is blocked for")
                && page.getContentString().contains("category <B>Casinos</B>"), page.getContentString());
    }

    @Test
    void aPageAddedToACustomCategoryLeavesTheRestOfItsSite() {
        // Only the page itself is added, so another page on the same host stays at index 0.
        assertTrue(listhackInterface.getInstance().setCategoryEntries(60, "games.test/poker.html"));
        assertEquals(60, listhackInterface.getInstance().getCategoryIndexByName("http://games.test/poker.html"));
        assertEquals(0, listhackInterface.getInstance().getCategoryIndexByName("http://games.test/news.html"));
    }

    @Test
    void anAddressesOwnPolicyAppliesOnlyInItsTimeFrame() throws Exception {
        // added here: group jobs of other tests in this JVM may still rework the ID table
        addEveningsId();
        // The label is found from the address alone, through the ID inserted just above.
        assertEquals("Evenings", ListMatcher.getLabelByName("10.0.0.9"));
        ProxyUtils policy = new ProxyUtils();
        // Same URL and category as the next line; only the policy that belongs to each address
        // differs.
        assertEquals(FilterAction.ALLOW, policy.checkCategoryBlocked("10.0.0.9", "10.0.0.9", CASINO, 60));
        assertEquals(FilterAction.BLOCK, policy.checkCategoryBlocked("10.0.0.1", "10.0.0.1", CASINO, 60));
    }

    @Test
    void aListedUrlTypedAfterACommaAndASpaceIsBlocked() {
        policyDataBlock list = new policyDataBlock();
        list.blockOrAllowSet("BLOCK");
        // the policy screen splits the typed list "news.test, *.ads.test" at its commas
        list.urlsAdd(" *.ads.test");
        assertEquals(FilterAction.BLOCK, list.isCategoryBlocked(0, "http://www.ads.test/banner"));
    }

    @Test
    void aSearchForBlockedTermsIsFoundAndSafeSearchIsAddedToTheSearch() {
        BlockSearchTermsManager terms = BlockSearchTermsManager.getInstance();
        terms.addBlockedTerms(new java.util.HashSet<>(java.util.List.of("online", "poker")));
        HostInfo.SearchEngine google = HostInfo.SearchEngine.fromUrl("www.google.com");
        assertEquals(HostInfo.SearchEngine.GOOGLE, google);
        // The terms were added in lower case, so "Online+Poker" shows that the match ignores case.
        assertTrue(terms.isBlocked(google.extractSearchTerms("hl=en&q=Online+Poker+rooms")));
        // "online" alone holds only part of the blocked set, and that is not enough to block the
        // query.
        assertTrue(!terms.isBlocked(google.extractSearchTerms("hl=en&q=online+news")));
        assertEquals(HostInfo.SearchEngine.BING, HostInfo.SearchEngine.fromUrl("www.bing.com"));

        HttpRequestHeader search = new HttpRequestHeader();
        search.setFirstLine("GET http://www.google.com/search?q=news HTTP/1.1");
        search.onParsed();
        assertTrue(google.isSafeSearchAllowed(search.getUrl()));
        google.applySafeSearch(search);
        // The query already has q=news, so safe search is added as a further parameter with "&".
        assertEquals("GET http://www.google.com/search?q=news&safe=strict HTTP/1.1", search.getFirstLine());
    }

    @Test
    void aFileOfABlockedExtensionGetsTheExtensionPageOfItsGroup() {
        policyDataBlockContent content = (policyDataBlockContent) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
        content.setBlockedContent(".exe");
        // The exception is a file name, and it overrides the blocked extension for that file only.
        content.exceptionsAdd("update.exe");
        ProxyUtils policy = new ProxyUtils();
        // The query string "?v=2" does not hide the extension.
        assertTrue(policy.isExtensionBlocked("10.0.0.1", "/files/setup.exe?v=2", "10.0.0.1", 0));
        assertFalse(policy.isExtensionBlocked("10.0.0.1", "/files/update.exe", "10.0.0.1", 0));
        assertFalse(policy.isExtensionBlocked("10.0.0.1", "/index.html", "10.0.0.1", 0));

        // the content groups, loaded once as the content screens load them (the first load writes the defaults)
        cfsCfgMaster.listHolder.load();
        // The index -1 means no category, so the page comes from the extension's content group
        // rather than a category.
        HttpResponseHeader page = ProxyUtils.buildBlockMessage("10.0.0.1", false, "/files/setup.exe", -1,
                new Object[] { "10.0.0.1", "http://files.test/files/setup.exe", "", "Example Org", "", "proxy", "" }, null, FilterAction.BLOCK);
        assertTrue(page.getFirstLine().contains("403"), page.getFirstLine());
        assertEquals("200904", page.getSequence());
        assertTrue(page.getContentString().contains("Downloads Extension"), page.getContentString());
    }

    @Test
    void excludedSitesMatchTheirRulesAndAReloadKeepsEachRuleOnce() throws Exception {
        // as the exclude screen shows the rules (load) and saves them
        ExcludeUrls.load();
        assertTrue(ExcludeUrls.saveRules(new java.util.ArrayList<>(java.util.List.of("www.skip.test", "ads.*", "*.cdn.test", "*track*"))));
        ExcludeUrls.getInstance();
        ExcludeUrls.load();
        // Equality with the exact list, in the same order, shows that loading twice did not add
        // the rules again.
        assertEquals(java.util.List.of("www.skip.test", "ads.*", "*.cdn.test", "*track*"), ExcludeUrls.getRules());
        // One site for each rule form: an exact host, a trailing wildcard, a leading wildcard and
        // a wildcard on both sides.
        for (String site : new String[] { "www.skip.test", "ads.example.com", "img.cdn.test", "mytracker.com" }) {
            assertTrue(ExcludeUrls.matches(site), site);
        }
        assertFalse(ExcludeUrls.matches("news.test"));
        // no rules are left for the log imports of other tests in this JVM
        Files.delete(Paths.get(utilProductPaths.createDbPath("excludewebsites.txt")));
        ExcludeUrls.load();
    }
}
