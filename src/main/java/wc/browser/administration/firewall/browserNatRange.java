package wc.browser.administration.firewall;

import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

/**
 * Form page for a NAT rule over a port range, given by start ports.
 */
public class browserNatRange extends browserRuleMaster {

	private static final String TAG = "browserNatRange";
	
	public browserNatRange() {
		super();
	}

	//Initializing constructor.
	public browserNatRange(WebApplication bt) {
		super(bt);
	}
	
	//putData - Takes data from HTML form and inserts into rules table.
	@Override
	public void putData() {

		//Get and initialize the CGI data.
		readCgiData();
		
		String intName = context.cgiParser.getNatLogName();
		String ip = context.cgiParser.getExtIpAddress();
		String type = context.cgiParser.getTypeName();
		String orgStart = context.cgiParser.getOrgPort();
		String newStart = context.cgiParser.getNewPort();

		//Confirm valid data
		if ((!intName.equals("EMPTY"))
			&& (!ip.equals("EMPTY")) 
			&& (!type.equals("EMPTY"))
			&& (!orgStart.equals("EMPTY"))
			&& (!newStart.equals("EMPTY"))){
			
				//Convert type name to type value.
			int typeValue;
			if (type.equals(ruleStrings.getValue(1))){
				// 69 to 71 = 64+4 plus low bits 1 to 3, so browserModify lists them under NAT and
				// opens the range editor.
				typeValue = 69;
			} else if (type.equals(ruleStrings.getValue(2))){
				typeValue = 70;
			} else {
				typeValue = 71;
			} 
				

			// Null rule means create; otherwise the referenced rule is edited in place.
			if (rule == null) {
				//Insert new row into the rule table.
				NatRule natRule = new NatRule(intName, ip, orgStart, newStart, typeValue);
	
					//DEBUG
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(TAG, "putData", natRule.toDescription());
					
				NetworkManager.getInstance().getNetworkSystem().virtualSet(natRule);
			} else {
				//Update current rule.
				rule.setExtIpAddress(intName);
				rule.setIpAddress(ip);
				rule.setOrgPort(orgStart);
				rule.setNewPort(newStart);
				rule.setType(typeValue);

					//DEBUG
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(TAG, "putData", rule.toDescription());
			}		
		}
	}
	
	/**
	 * Unlike the other form pages this reads CGI data again before building the form.
	 */
	@Override
	public String buildForm() {
		
			//Go get the CGI data.
		readCgiData();
		
			//Set the name of the web page.
		if (rule == null) {
			setFormTitle(ruleStrings.getValue(14));
		} else {
			setFormTitle(ruleStrings.getValue(20));
		}
	
		addTopSpacer(); //Spacer
		
			//Add the form fields.
		if (rule == null) {
			addEmptyRangeFields(true);
		} else {
			String typeString;
			
			// Check 3 before 1, since value 3 also has bit 1 set.
			if ((rule.getType() & 3) == 3) {
				typeString = ruleStrings.getValue(3);
			} else if ((rule.getType() & 1) == 1) {
				typeString = ruleStrings.getValue(1);
			} else {
				typeString = ruleStrings.getValue(2);
			}
		
			addRangeFields(rule.getExtIpAddress(),
				rule.getOrgPort(),
				rule.getNewPort(),
				rule.getIpAddress(),
				typeString,
				true);
		}
	
		addBottomSpacer(); //Spacer
	
			//Return the HTML page.
		return page.build();
	}
	
	@Override
	public String buildHeader() {
	
		if (rule == null) {
			setHeaderTitle(ruleStrings.getValue(14));
		} else {
			setHeaderTitle(ruleStrings.getValue(20));
		}
		
		return page.build();
	}
}
