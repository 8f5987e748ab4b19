package wc.browser.administration.firewall;

import unnamed.WebApplication;
import unnamed.NatRule;
import unnamed.NetworkManager;

import wc.utils.logging.logging;

/**
 * Form page for a NAT rule that has no ports, either created new or editing the rule held in rule.
 */
public class browserNatAll extends browserRuleMaster {

	private static final String TAG = "browserNatAll";

	public browserNatAll() {
		super();
	}

	//Initializing constructor.
	public browserNatAll(WebApplication bt) {
		super(bt);
	}
	
	//putData - Takes data from HTML form and inserts into rules table.
	@Override
	public void putData() {
		
			//Get and initialize data from CGI.
		readCgiData();
		
		String intIp = context.cgiParser.getNatLogName();
		String extIp = context.cgiParser.getExtIpAddress();
		String type = context.cgiParser.getTypeName();
		
			//Confirm valid data.
		if ((!intIp.equals("EMPTY")) 
			&& (!extIp.equals("EMPTY"))
			&& (!type.equals("EMPTY"))) {
		
				//Convert type name into type value.
			int typeValue;
			// 21, 22 and 23 carry low bits 1, 2 and 3 for buildForm, and 16+4 in each, so
			// browserModify lists them as NAT and links them to the single-rule editor.
			if (type.equals(ruleStrings.getValue(1))) {
				typeValue = 21;
			} else if (type.equals(ruleStrings.getValue(2))) {
				typeValue = 22;
			} else {
				typeValue = 23;
			} 
				
			// Null rule means create; otherwise the referenced rule is changed in place.
			if (rule == null) {
			
					//Make new entry in database.
				NatRule natRule = new NatRule(intIp, extIp, typeValue);
			
						//DEBUG
					if (logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(TAG, "putData", natRule.toDescription());
					
				NetworkManager.getInstance().getNetworkSystem().virtualSet(natRule);
			} else {
			
					//Modify currently referenced entry.
				rule.setExtIpAddress(intIp);
				rule.setIpAddress(extIp);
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
			setFormTitle(ruleStrings.getValue(13));
		} else {
			setFormTitle(ruleStrings.getValue(19));
		}
	
		addTopSpacer(); //Spacer
	
		//Add the form fields.
		if (rule == null) {
			addEmptyAllFields(true);
		} else {
			String typeString;
			// Check 3 first; both low bits set would also match the bit-1 test.
			if ((rule.getType() & 3) == 3) {
				typeString = ruleStrings.getValue(3);
			} else if ((rule.getType() & 1) == 1) {
				typeString = ruleStrings.getValue(1);
			} else {
				typeString = ruleStrings.getValue(2);
			}
			addAllFields(rule.getExtIpAddress(),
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
			setHeaderTitle(ruleStrings.getValue(13));
		} else {
			setHeaderTitle(ruleStrings.getValue(19));
		}
		return page.build();
	}
}
