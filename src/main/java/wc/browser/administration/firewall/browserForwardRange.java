/*
 * Handles the port-range forwarding rule form on top of browserRuleMaster. initialize calls
 * loadRule and then reads the address, location, start-port and end-port parameters. Only when all
 * four are present does it append a new NatRule or, when LEVEL_THREE is set, change that rule in
 * place. buildForm shows empty range fields for a new rule or the fields of LEVEL_THREE, and
 * buildResults picks its title by the same test.
 */
package wc.browser.administration.firewall;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

public class browserForwardRange extends browserRuleMaster {

    private static final String TAG = "browserForwardRange";

    public browserForwardRange() {
        super();
        return;
    }

    public browserForwardRange(WebApplication owner) {
        super(owner);

        return;
    }

    @Override
    public void initialize() {
        String IP = null;
        String subnet = null;
        String start = null;
        String end = null;
        int type = 0;

        // Runs first, before LEVEL_THREE is tested by the create-or-update branch below.
        loadRule();

        IP = ((BrowserPage) this).context.cgiParser.getAddressParam();
        subnet = ((BrowserPage) this).context.cgiParser.getLocationParam();
        start = ((BrowserPage) this).context.cgiParser.getOrgPortParam();
        end = ((BrowserPage) this).context.cgiParser.getNewPortParam();

        // All four values must differ from "EMPTY"; if any one is "EMPTY", nothing is created or
        // changed.
        if (IP.equals("EMPTY") == false) {
            if (subnet.equals("EMPTY") == false) {
                if (start.equals("EMPTY") == false) {
                    if (end.equals("EMPTY") == false) {
                        // the low two bits of the type hold the selected location
                        if (subnet.equals(screens.getValue(1)) ==
                                true) {
                            // 73, 74 and 75 are 64+8+1, 64+8+2 and 64+8+3, so the low two bits
                            // carry the location as in the all-port form. Bit 8 keeps these rules
                            // in the delete page's forwarding list, and the bits above 8 set them
                            // apart from the all-port types 25 to 27.
                            type = 73;
                        } else if (subnet.equals(screens.getValue(2)) == true) {
                            type = 74;
                        } else {
                            type = 75;
                        }

                        if (LEVEL_THREE == null) {
                            // start goes in as the original port and end as the new port; the edit
                            // branch writes the same two values through setOrgPort and setNewPort.
                            NatRule entry = new NatRule(null, IP, start, end, type);

                            if (logging.getInstance().pdebugReady() == true) {
                                logging.getInstance().pdebug(TAG, "putData", entry.toDescription());
                            }
                            NetworkManager.getInstance().getNetworkSystem().
                                    virtualSet(entry);
                        } else {
                            LEVEL_THREE.setIpAddress(IP);
                            LEVEL_THREE.setOrgPort(start);
                            LEVEL_THREE.setNewPort(end);
                            LEVEL_THREE.setType(type);
                            if (logging.getInstance().pdebugReady() == true) {
                                logging.getInstance().pdebug(TAG, "putData", LEVEL_THREE.toDescription());
                            }
                        }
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
            setupFormPage(screens.getValue(11));
        } else {
            setupFormPage(screens.getValue(17));
        }
        openForm();

        if (LEVEL_THREE == null) {
            addEmptyRangeFields(false);
        } else {
            // The test for 3 must come before the bit-1 test, because 75 also has bit 1 set; type
            // 74 falls through to the else.
            if ((LEVEL_THREE.getType() & 3) ==
                    3) {
                location = screens.getValue(3);
            } else if ((LEVEL_THREE.getType() & 1) == 1) {
                location = screens.getValue(1);
            } else {
                location = screens.getValue(2);
            }
            // Arguments are an empty first text, the start port, the end port, the address and the
            // location.
            addRangeFields("",
                    LEVEL_THREE.getOrgPort(),
                    LEVEL_THREE.getNewPort(),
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
            setupResultsPage(screens.getValue(11));
        } else {
            setupResultsPage(screens.getValue(17));
        }

        return (((BrowserPage) this).page.build());
    }
}
