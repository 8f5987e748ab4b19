package wc.browser.administration.firewall;

import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

/**
 * Form page for a single-port forwarding rule; putData either adds a new rule or edits the one
 * held in rule, and buildForm/buildHeader show the create or modify variant.
 */
public class browserForwardSingle extends browserRuleMaster {

	private static final String TAG = "browserForwardSingle";
	
	public browserForwardSingle() {
		super();
	}

	//Initializing constructor.
	public browserForwardSingle(WebApplication bt) {
		super(bt);
	}
	
	//putData - Takes data from HTML form and inserts into rules table.
	@Override
	public void putData() {
	
		//Get configurations from CGI data.
		readCgiData();
		
		String ip = context.cgiParser.getExtIpAddress();
		String type = context.cgiParser.getTypeName();
		String orgPort = context.cgiParser.getOrgPort();
		String newPort = context.cgiParser.getNewPort();
		
		//Check for empty values.
		if ((!ip.equals("EMPTY")) 
			&& (!type.equals("EMPTY"))
			&& (!orgPort.equals("EMPTY"))
			&& (!newPort.equals("EMPTY"))){
			
			//Convert type name to type value.
			int typeValue;
			// Type codes 41, 42 and 43 differ only in the low two bits (1, 2, 3), which buildForm
			// reads back; 41 = 32+8+1, so this page stores its rules under the type bits that
			// browserModify links to the new-port forwarding editor, not the single one.
			if (type.equals(ruleStrings.getValue(1))){
				typeValue = 41;
			} else if (type.equals(ruleStrings.getValue(2))){
				typeValue = 42;
			} else {
				typeValue = 43;
			} 
				

			// A null rule means create mode; otherwise the existing rule object is edited in place
			// and nothing is added to the list.
			if (rule == null) {
			
				//Insert new row into the rule table.
				NatRule natRule = new NatRule(null, ip, orgPort, newPort, typeValue);
			
							//DEBUG
						if (logging.getInstance().pdebugReady())
							logging.getInstance().pdebug(TAG, "putData", natRule.toDescription());
					
				// Only new rules are handed to virtualSet; updates rely on having changed the
				// shared rule object directly.
				NetworkManager.getInstance().getNetworkSystem().virtualSet(natRule);
			} else {
			
				//Update current rule.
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
			setFormTitle(ruleStrings.getValue(9));
		} else {
			setFormTitle(ruleStrings.getValue(15));
		}
		
		addTopSpacer(); //Spacer
		
		//Add the form fields.
		if (rule == null) {
			addEmptySingleFields(false);
		} else {
			String typeString;
			// Test the value 3 before 1, because a type with both low bits set would also pass the
			// bit-1 test.
			if ((rule.getType() & 3) == 3) {
				typeString = ruleStrings.getValue(3);
			} else if ((rule.getType() & 1) == 1) {
				typeString = ruleStrings.getValue(1);
			} else {
				typeString = ruleStrings.getValue(2);
			}
			// The first field is left blank because forwarding rules carry no internal name.
			addSingleFields("",
				rule.getOrgPort(),
				rule.getIpAddress(),
				rule.getNewPort(),
				typeString,
				false);
		}
		
		addBottomSpacer(); //Spacer
		
			//Return the HTML page.
		return page.build();
	}
	
	
	@Override
	public String buildHeader() {
	
		if (rule == null) {
			setHeaderTitle(ruleStrings.getValue(9));
		} else {
			setHeaderTitle(ruleStrings.getValue(15));
		}
		return page.build();
	}
}
