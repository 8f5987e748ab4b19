/*
 * Handles the all-port forwarding rule form on top of browserRuleMaster. initialize calls loadRule
 * and then reads the address and location parameters. If both are present, it either appends a new
 * NatRule to the virtual list or, when LEVEL_THREE is set, changes that rule in place. buildForm
 * and buildResults pick their screen title with the same LEVEL_THREE test, and buildForm fills its
 * fields from LEVEL_THREE when it is set.
 */
package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

public class browserForwardAll extends browserRuleMaster {

    private static final String TAG = "browserForwardAll";

    public browserForwardAll() {
        super();
        return;
    }

    public browserForwardAll(WebApplication owner) {
        super(owner);

        return;
    }

    @Override
    public void initialize() {
        String IP = null;
        String subnet = null;
        int type = 0;

        // Runs first, before LEVEL_THREE is tested by the create-or-update branch below.
        loadRule();

        IP = ((BrowserPage) this).context.cgiParser.getAddressParam();
        subnet = ((BrowserPage) this).context.cgiParser.getLocationParam();

        if (IP.equals("EMPTY") == false) {
            if (subnet.equals("EMPTY") == false) {
                // the low two bits of the type hold the selected location
                if (subnet.equals(screens.getValue(1)) == true) {
                    // Types 25, 26 and 27 differ only in their low two bits: 01, 10 and 11 for
                    // screens value 1, value 2 and anything else. All three have bit 8 set, the
                    // forwarding flag that the delete page tests.
                    type = 25;
                } else if (subnet.equals(screens.getValue(2)) == true) {
                    type = 26;
                } else {
                    type = 27;
                }

                // When null, a new rule is built with a null first argument and added via
                // virtualSet; otherwise only the existing rule's address and type change.
                if (LEVEL_THREE == null) {
                    NatRule entry = new NatRule(null, IP, type);

                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(TAG, "putData", entry.toDescription());
                    }
                    NetworkManager.getInstance().getNetworkSystem().virtualSet(entry);
                } else {
                    LEVEL_THREE.setIpAddress(IP);
                    LEVEL_THREE.setType(type);
                    if (logging.getInstance().pdebugReady() == true) {
                        logging.getInstance().pdebug(TAG, "putData", LEVEL_THREE.toDescription());
                    }
                }
            }
        }

        return;
    }

    @Override
    public String buildForm() {
        String location = null;

        if (LEVEL_THREE == null) {
            setupFormPage(screens.getValue(10));
        } else {
            setupFormPage(screens.getValue(16));
        }
        openForm();

        if (LEVEL_THREE == null) {
            addEmptyAllFields(false);
        } else {
            // Turns the low two bits back into location text. The test for 3 comes first because
            // type 27 also has bit 1 set; type 26 falls through to the else.
            if ((LEVEL_THREE.getType() & 3) == 3) {
                location = screens.getValue(3);
            } else if ((LEVEL_THREE.getType() & 1) == 1) {
                location = screens.getValue(1);
            } else {
                location = screens.getValue(2);
            }
            addAllFields("",
                    LEVEL_THREE.getIpAddress(),
                    location,
                    false);
        }
        closeForm();

        return (((BrowserPage) this).page.build());
    }

    @Override
    public String buildResults() {
        // Same title choice as buildForm, so the results view matches the form that was submitted.
        if (LEVEL_THREE == null) {
            setupResultsPage(screens.getValue(10));
        } else {
            setupResultsPage(screens.getValue(16));
        }

        return (((BrowserPage) this).page.build());
    }
}
