package unnamed;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * On the filter server (cbs) begun behind the licence check: every screen the menu or a
 * section's index page links opens for the administrator.
 */
@Tag("licensed")
class WebAdminFilterServerBehindTheCheckTest {

    @Test
    void everyScreenTheMenuAndTheIndexPagesLinkOpens() throws Exception {
        // This test starts its own cyblock server; since the product is not "cf", the proxy check
        // reads cbs.cfg.
        WebAdminBehindTheCheckTest.everyLinkedScreenOpens(JobsTestServer.behindTheCheck("cyblock"));
    }
}
