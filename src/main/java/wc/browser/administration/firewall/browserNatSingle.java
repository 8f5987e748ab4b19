package wc.browser.administration.firewall;

import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

/**
 * Form page for a single-port NAT rule, creating one or editing the rule held in rule.
 */
public class browserNatSingle extends browserRuleMaster {

	private static final String TAG = "browserNatSingle";

	public browserNatSingle() {
		super();
	}

	//Initializing constructor.
	public browserNatSingle(WebApplication bt) {
		super(bt);
	}
	
	//putData - Takes data from HTML form and inserts into rules table.
	@Override
	public void putData() {

		//Get configurations from CGI data.
		readCgiData();
	
		String intName = context.cgiParser.getNatLogName();
		String ip = context.cgiParser.getExtIpAddress();
		String type = context.cgiParser.getTypeName();
		String orgPort = context.cgiParser.getOrgPort();
		String newPort = context.cgiParser.getNewPort();

		//Check for empty values.
		if ((!intName.equals("EMPTY"))
			&& (!ip.equals("EMPTY")) 
			&& (!type.equals("EMPTY"))
			&& (!orgPort.equals("EMPTY"))
			&& (!newPort.equals("EMPTY"))){
			
			//Convert type name to type value.
			int typeValue;
			// 37 to 39 = 32+4 plus low bits 1 to 3, so browserModify lists them as NAT rules with
			// the new-port editor rather than the single one.
			if (type.equals(ruleStrings.getValue(1))) {
				typeValue = 37;
			} else if (type.equals(ruleStrings.getValue(2))){
				typeValue = 38;
			} else {
				typeValue = 39;
			}
				
				
			// Null rule means create; otherwise the existing rule is edited in place and not
			// re-added.
			if (rule == null) {
			
				//Insert new row into the rule table.
				NatRule natRule = new NatRule(intName, ip, orgPort, newPort, typeValue);
					
					//DEBUG
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(TAG, "putData", natRule.toDescription());
					
				NetworkManager.getInstance().getNetworkSystem().virtualSet(natRule);
			} else {
			
				//Update current rule.
				rule.setExtIpAddress(intName);
				rule.setIpAddress(ip);
				rule.setOrgPort(orgPort);
				rule.setNewPort(newPort);
				rule.setType(typeValue);
				
				//DEBUG
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(TAG, "putData", rule.toDescription());
			}		
		}
	}
	
	@Override
	public String buildForm() {
	
		//Set the name of the web page.
		if (rule == null) {
			setFormTitle(ruleStrings.getValue(12));
		} else {
			setFormTitle(ruleStrings.getValue(18));
		}
	
		addTopSpacer(); //Spacer
	
		//Add the form fields.
		if (rule == null) {
			addEmptySingleFields(true);
		} else {
			// Holds the display string for the type, though named typeValue.
			String typeValue;
			// Check 3 first, as a value of 3 would also pass the bit-1 test.
			if ((rule.getType() & 3) == 3) {
				typeValue = ruleStrings.getValue(3);
			} else if ((rule.getType() & 1) == 1) {
				typeValue = ruleStrings.getValue(1);
			} else {
				typeValue = ruleStrings.getValue(2);
			}
			addSingleFields(rule.getExtIpAddress(),
			  rule.getOrgPort(),
			  rule.getIpAddress(),
			  rule.getNewPort(),
			  typeValue,
			  true);
		}
	
		addBottomSpacer(); //Spacer
	
		//Return the HTML page.
		return page.build();
	}
	
	@Override
	public String buildHeader() {
	
		if (rule == null) {
			setHeaderTitle(ruleStrings.getValue(12));
		} else {
			setHeaderTitle(ruleStrings.getValue(18));
		}
		return page.build();
	}
}
