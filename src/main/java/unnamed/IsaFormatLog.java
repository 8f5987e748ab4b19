/*
 * Fills the result-code lookup tables that this parser inherits from MicrosoftProxyMasterParser.
 * setupResultCodes(true) replaces successCodes, deniedCodes and failedCodes with new maps keyed by
 * result-code strings: HTTP statuses plus a long list of other numeric codes. It then scans all
 * three maps to rebuild failedLoginCodes from entries valued 1 and legalCodes from entries valued
 * 99. The scan sees only entries that exist when it runs, so every put must come before it. The
 * constructor adds nothing but trace logging around the superclass constructor.
 */
package unnamed;

import static unnamed.LogfileParser.TYPE_FAILED_LOGIN;
import static unnamed.LogfileParser.TYPE_LEGAL;
import static unnamed.LogfileParser.TYPE_NONE;

import java.util.Enumeration;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class IsaFormatLog extends MicrosoftProxyMasterParser {

	/**
	 * Category name passed as the first argument to every trace call in this class. Because it is
	 * public and not final, other code can read or reassign it.
	 */
	public static String logName = "logsMicrosoftIsaServerIsaFormat";

	/**
	 * Passes both arguments unchanged to MicrosoftProxyMasterParser and builds no result-code
	 * tables itself; the tables are filled only by setupResultCodes.
	 */
	public IsaFormatLog(cfsCfgMaster _cfg, int LogType) {
		super(_cfg, LogType);
		String methodName = "contructor";
		// The pminReady() guard means pmin is called only when that trace level is on.
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "BEGIN...");
		}

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, methodName, "END.");
		}
	}

	/**
	 * Rebuilds all five tables only when _reset is true; when it is false the method returns
	 * without touching any of them. Example: after a reset, "407" sits in deniedCodes with
	 * TYPE_FAILED_LOGIN, and the scan at the end copies it into failedLoginCodes only if that
	 * constant equals 1.
	 */
	@Override
	public void setupResultCodes(boolean _reset) {
		String methodName = "setupResultCodes";
		// Result Code settings
		if (_reset) {
			// Assigns a new map instead of clearing the old one, so any object still holding the
			// previous successCodes keeps its old entries.
			successCodes = new ObjectHashMap();
			// HTTP 2xx and 3xx statuses, all valued TYPE_LEGAL, so the later scan copies them into
			// legalCodes if that constant equals 99.
			successCodes.put("200", TYPE_LEGAL); // OK
			successCodes.put("201", TYPE_LEGAL); // Created
			successCodes.put("202", TYPE_LEGAL); // Accepted
			successCodes.put("203", TYPE_LEGAL); // Non-Authoritative
			// Information
			successCodes.put("204", TYPE_LEGAL); // No Content
			successCodes.put("205", TYPE_LEGAL); // Reset Content
			successCodes.put("206", TYPE_LEGAL); // Partial Content
			successCodes.put("301", TYPE_LEGAL); // Moved Permanently
			successCodes.put("302", TYPE_LEGAL); // Found
			successCodes.put("303", TYPE_LEGAL); // See Other
			successCodes.put("304", TYPE_LEGAL); // Not Modified
			// Besides the numeric statuses, the placeholder strings "-" and "0" are stored as
			// success keys with TYPE_LEGAL.
			successCodes.put("-", TYPE_LEGAL);

			successCodes.put("0", TYPE_LEGAL);

			// 4xx statuses; every one is TYPE_LEGAL except 407, the only status in this group
			// marked as a failed login.
			deniedCodes = new ObjectHashMap();
			deniedCodes.put("400", TYPE_LEGAL); // Bad Request
			deniedCodes.put("401", TYPE_LEGAL); // Unauthorised
			deniedCodes.put("402", TYPE_LEGAL); // Payment Required
			deniedCodes.put("403", TYPE_LEGAL); // Forbidden
			deniedCodes.put("404", TYPE_LEGAL); // Not Found
			deniedCodes.put("405", TYPE_LEGAL); // Method Not Allowed
			deniedCodes.put("406", TYPE_LEGAL); // Not Acceptable
			// 407 is the only HTTP status in any of the three tables valued TYPE_FAILED_LOGIN; the
			// other failed-login keys are the 122xx codes added further down, all of them also in
			// deniedCodes.
			deniedCodes.put("407", TYPE_FAILED_LOGIN); // Proxy
			// Authentication
			// Required
			deniedCodes.put("408", TYPE_LEGAL); // Request Time-Out
			deniedCodes.put("409", TYPE_LEGAL); // Conflict
			deniedCodes.put("410", TYPE_LEGAL); // Gone
			deniedCodes.put("411", TYPE_LEGAL); // Length Required
			deniedCodes.put("412", TYPE_LEGAL); // Precondition Failed
			// This put targets successCodes even though it sits among the denied statuses, so
			// "995" is stored as a success key.
			successCodes.put("995", TYPE_LEGAL);

			// 5xx statuses; these five are the only entries failedCodes ever receives, and all are
			// TYPE_LEGAL.
			failedCodes = new ObjectHashMap();
			failedCodes.put("500", TYPE_LEGAL); // Internal Server Error
			failedCodes.put("501", TYPE_LEGAL); // Not Implemented
			failedCodes.put("502", TYPE_LEGAL); // Bad Gateway
			failedCodes.put("503", TYPE_LEGAL); // Service Unavailable
			failedCodes.put("504", TYPE_LEGAL); // Gateway Time-Out

			// From here on, most keys are numeric codes outside the HTTP range, stored in
			// successCodes with TYPE_NONE. The scan below places them in neither derived table
			// unless TYPE_NONE equals 1 or 99.
			successCodes.put("64", TYPE_NONE);
			successCodes.put("14033", TYPE_NONE);
			successCodes.put("14040", TYPE_NONE);
			successCodes.put("14045", TYPE_NONE);
			successCodes.put("14050", TYPE_NONE);
			successCodes.put("14051", TYPE_NONE);
			successCodes.put("14052", TYPE_NONE);
			successCodes.put("14053", TYPE_NONE);
			successCodes.put("14054", TYPE_NONE);
			successCodes.put("14064", TYPE_NONE);
			successCodes.put("14065", TYPE_NONE);
			successCodes.put("14069", TYPE_NONE);
			successCodes.put("14072", TYPE_NONE);
			successCodes.put("14144", TYPE_NONE);
			successCodes.put("14180", TYPE_NONE);
			successCodes.put("13002", TYPE_NONE);
			successCodes.put("13103", TYPE_NONE);
			successCodes.put("13104", TYPE_NONE);
			successCodes.put("13105", TYPE_NONE);
			successCodes.put("13106", TYPE_NONE);
			successCodes.put("13107", TYPE_NONE);
			successCodes.put("13108", TYPE_NONE);
			successCodes.put("13109", TYPE_NONE);
			successCodes.put("14094", TYPE_NONE);
			successCodes.put("14111", TYPE_NONE);
			successCodes.put("14137", TYPE_NONE);
			successCodes.put("14138", TYPE_NONE);
			successCodes.put("14140", TYPE_NONE);
			successCodes.put("14150", TYPE_NONE);
			successCodes.put("14151", TYPE_NONE);
			successCodes.put("14164", TYPE_NONE);
			successCodes.put("14165", TYPE_NONE);
			successCodes.put("14166", TYPE_NONE);
			successCodes.put("14167", TYPE_NONE);
			successCodes.put("14168", TYPE_NONE);
			successCodes.put("14169", TYPE_NONE);
			successCodes.put("14170", TYPE_NONE);
			successCodes.put("14171", TYPE_NONE);
			successCodes.put("14172", TYPE_NONE);
			successCodes.put("14173", TYPE_NONE);
			successCodes.put("14174", TYPE_NONE);
			successCodes.put("14175", TYPE_NONE);
			successCodes.put("14176", TYPE_NONE);
			successCodes.put("14184", TYPE_NONE);
			successCodes.put("14185", TYPE_NONE);
			successCodes.put("11000", TYPE_NONE);
			successCodes.put("11001", TYPE_NONE);
			successCodes.put("11002", TYPE_NONE);
			successCodes.put("11003", TYPE_NONE);
			successCodes.put("11004", TYPE_NONE);
			successCodes.put("11005", TYPE_NONE);
			successCodes.put("11006", TYPE_NONE);
			successCodes.put("11007", TYPE_NONE);
			successCodes.put("11008", TYPE_NONE);
			successCodes.put("14048", TYPE_NONE);
			successCodes.put("14077", TYPE_NONE);
			successCodes.put("14079", TYPE_NONE);
			successCodes.put("14066", TYPE_NONE);
			successCodes.put("14067", TYPE_NONE);
			successCodes.put("14136", TYPE_NONE);
			successCodes.put("14142", TYPE_NONE);
			successCodes.put("15001", TYPE_NONE);
			successCodes.put("15002", TYPE_NONE);
			successCodes.put("15003", TYPE_NONE);
			successCodes.put("15004", TYPE_NONE);
			successCodes.put("15005", TYPE_NONE);
			successCodes.put("15006", TYPE_NONE);
			successCodes.put("15007", TYPE_NONE);
			successCodes.put("15101", TYPE_NONE);
			successCodes.put("15102", TYPE_NONE);
			successCodes.put("15103", TYPE_NONE);
			successCodes.put("15104", TYPE_NONE);
			successCodes.put("15105", TYPE_NONE);
			successCodes.put("15106", TYPE_NONE);
			successCodes.put("15107", TYPE_NONE);
			successCodes.put("14022", TYPE_NONE);
			successCodes.put("14024", TYPE_NONE);
			successCodes.put("14025", TYPE_NONE);
			successCodes.put("14026", TYPE_NONE);
			successCodes.put("14027", TYPE_NONE);
			successCodes.put("14076", TYPE_NONE);
			successCodes.put("14078", TYPE_NONE);
			successCodes.put("14080", TYPE_NONE);
			successCodes.put("14081", TYPE_NONE);
			successCodes.put("14082", TYPE_NONE);
			successCodes.put("14083", TYPE_NONE);
			successCodes.put("14084", TYPE_NONE);
			successCodes.put("14085", TYPE_NONE);
			successCodes.put("14181", TYPE_NONE);
			successCodes.put("14001", TYPE_NONE);
			successCodes.put("14002", TYPE_NONE);
			successCodes.put("14003", TYPE_NONE);
			successCodes.put("14004", TYPE_NONE);
			successCodes.put("14005", TYPE_NONE);
			successCodes.put("14006", TYPE_NONE);
			successCodes.put("14007", TYPE_NONE);
			successCodes.put("14010", TYPE_NONE);
			successCodes.put("14011", TYPE_NONE);
			successCodes.put("14012", TYPE_NONE);
			successCodes.put("14013", TYPE_NONE);
			successCodes.put("14014", TYPE_NONE);
			successCodes
					.put("14015", TYPE_NONE);
			successCodes.put("14016", TYPE_NONE);
			successCodes.put("14017", TYPE_NONE);
			successCodes.put("14021", TYPE_NONE);
			successCodes.put("14028", TYPE_NONE);
			successCodes.put("14029", TYPE_NONE);
			successCodes.put("14030", TYPE_NONE);
			successCodes.put("14031", TYPE_NONE);
			successCodes.put("14034", TYPE_NONE);
			successCodes.put("14035", TYPE_NONE);
			successCodes.put("14036", TYPE_NONE);
			successCodes.put("14048", TYPE_NONE);
			successCodes.put("14055", TYPE_NONE);
			successCodes.put("14057", TYPE_NONE);
			successCodes.put("14058", TYPE_NONE);
			successCodes.put("14059", TYPE_NONE);
			successCodes.put("14060", TYPE_NONE);
			successCodes.put("14061", TYPE_NONE);
			successCodes.put("14062", TYPE_NONE);
			successCodes.put("14063", TYPE_NONE);
			successCodes.put("14071", TYPE_NONE);
			successCodes.put("14093", TYPE_NONE);
			successCodes.put("14152", TYPE_NONE);
			successCodes.put("14182", TYPE_NONE);
			// Adds 150 keys in one pass, one for each integer from 10000 through 10149. Each key
			// string is produced by DateFormatter2.intToString with "-1" as its first argument.
			for (int normalerrorcode = 10000; normalerrorcode <= 10149; normalerrorcode++) {
				successCodes.put(DateFormatter2.intToString("-1", normalerrorcode),
						TYPE_NONE);

			}
			// 10060 lies inside the loop's range; this explicit put stores TYPE_NONE under the
			// literal string "10060", the same value the loop uses.
			successCodes.put("10060", TYPE_NONE);

			successCodes.put("14125", TYPE_NONE);
			successCodes.put("14126", TYPE_NONE);
			successCodes.put("14127", TYPE_NONE);
			successCodes.put("14128", TYPE_NONE);
			successCodes.put("14129", TYPE_NONE);
			successCodes.put("14130", TYPE_NONE);
			successCodes.put("14131", TYPE_NONE);
			successCodes.put("14132", TYPE_NONE);
			successCodes.put("14133", TYPE_NONE);
			successCodes.put("14141", TYPE_NONE);
			successCodes.put("14148", TYPE_NONE);
			successCodes.put("14153", TYPE_NONE);
			successCodes.put("14154", TYPE_NONE);
			successCodes.put("14155", TYPE_NONE);
			successCodes.put("14156", TYPE_NONE);
			successCodes.put("14157", TYPE_NONE);
			successCodes.put("14158", TYPE_NONE);
			successCodes.put("14177", TYPE_NONE);
			successCodes.put("14178", TYPE_NONE);
			successCodes.put("14179", TYPE_NONE);
			successCodes.put("14183", TYPE_NONE);
			successCodes.put("12150", TYPE_NONE);
			successCodes.put("12151", TYPE_NONE);
			successCodes.put("12152", TYPE_NONE);
			successCodes.put("12153", TYPE_NONE);
			successCodes.put("12154", TYPE_NONE);
			successCodes.put("12155", TYPE_NONE);

			// In this 122xx run, 12202, 12209, 12221 and 12229 go to deniedCodes as
			// TYPE_FAILED_LOGIN and 12210 goes to deniedCodes as TYPE_LEGAL. The others remain
			// success keys with TYPE_NONE.
			successCodes.put("12201", TYPE_NONE);
			deniedCodes.put("12202", TYPE_FAILED_LOGIN);
			successCodes.put("12204", TYPE_NONE);
			successCodes.put("12206", TYPE_NONE);
			deniedCodes.put("12209", TYPE_FAILED_LOGIN);
			// Unlike the failed-login codes around it, 12210 is valued TYPE_LEGAL. The scan
			// therefore sends it toward legalCodes, not failedLoginCodes, assuming those constants
			// are 99 and 1.
			deniedCodes.put("12210", TYPE_LEGAL);
			successCodes.put("12211", TYPE_NONE);
			successCodes.put("12212", TYPE_NONE);
			successCodes.put("12213", TYPE_NONE);
			successCodes.put("12214", TYPE_NONE);
			deniedCodes.put("12221", TYPE_FAILED_LOGIN);
			successCodes.put("12227", TYPE_NONE);
			successCodes.put("12228", TYPE_NONE);
			deniedCodes.put("12229", TYPE_FAILED_LOGIN);
			successCodes.put("12230", TYPE_NONE);
			successCodes.put("12231", TYPE_NONE);
			successCodes.put("12232", TYPE_NONE);
			successCodes.put("12233", TYPE_NONE);
			successCodes.put("12234", TYPE_NONE);
			successCodes.put("14201", TYPE_NONE);
			successCodes.put("14202", TYPE_NONE);
			successCodes.put("14203", TYPE_NONE);
			successCodes.put("14204", TYPE_NONE);
			successCodes.put("14205", TYPE_NONE);
			successCodes.put("14206", TYPE_NONE);
			successCodes.put("14207", TYPE_NONE);
			successCodes.put("14208", TYPE_NONE);
			successCodes.put("14209", TYPE_NONE);
			successCodes.put("14210", TYPE_NONE);
			successCodes.put("14211", TYPE_NONE);
			successCodes.put("14212", TYPE_NONE);

			successCodes.put("12130", TYPE_NONE);
			successCodes.put("12131", TYPE_NONE);
			successCodes.put("12132", TYPE_NONE);
			successCodes.put("12133", TYPE_NONE);
			successCodes.put("12134", TYPE_NONE);
			successCodes.put("12135", TYPE_NONE);
			successCodes.put("12136", TYPE_NONE);
			successCodes.put("12137", TYPE_NONE);
			successCodes.put("12138", TYPE_NONE);

			successCodes.put("12110", TYPE_NONE);
			successCodes.put("12111", TYPE_NONE);

			successCodes.put("12001", TYPE_NONE);
			successCodes.put("12002", TYPE_NONE);
			successCodes.put("12003", TYPE_NONE);
			successCodes.put("12004", TYPE_NONE);
			successCodes.put("12005", TYPE_NONE);
			successCodes.put("12006", TYPE_NONE);
			successCodes.put("12007", TYPE_NONE);
			successCodes.put("12008", TYPE_NONE);
			successCodes.put("12009", TYPE_NONE);
			successCodes.put("12010", TYPE_NONE);
			successCodes.put("12011", TYPE_NONE);
			successCodes.put("12012", TYPE_NONE);
			successCodes.put("12013", TYPE_NONE);
			successCodes.put("12014", TYPE_NONE);
			successCodes.put("12015", TYPE_NONE);
			successCodes.put("12016", TYPE_NONE);
			successCodes.put("12017", TYPE_NONE);
			successCodes.put("12018", TYPE_NONE);
			successCodes.put("12019", TYPE_NONE);
			successCodes.put("12020", TYPE_NONE);
			successCodes.put("12021", TYPE_NONE);
			successCodes.put("12022", TYPE_NONE);
			successCodes.put("12023", TYPE_NONE);
			successCodes.put("12024", TYPE_NONE);
			successCodes.put("12025", TYPE_NONE);
			successCodes.put("12026", TYPE_NONE);
			successCodes.put("12027", TYPE_NONE);
			successCodes.put("12028", TYPE_NONE);
			successCodes.put("12029", TYPE_NONE);
			successCodes.put("12030", TYPE_NONE);
			successCodes.put("12031", TYPE_NONE);
			// Single-digit codes 1 to 7 are stored as their own string keys, separate from "0" and
			// from any zero-padded form such as "01".
			successCodes.put("1", TYPE_NONE);
			successCodes.put("2", TYPE_NONE);
			successCodes.put("3", TYPE_NONE);
			successCodes.put("4", TYPE_NONE);
			successCodes.put("5", TYPE_NONE);
			successCodes.put("6", TYPE_NONE);
			successCodes.put("7", TYPE_NONE);
			successCodes.put("14102", TYPE_NONE);
			successCodes.put("14103", TYPE_NONE);
			successCodes.put("14104", TYPE_NONE);
			successCodes.put("14107", TYPE_NONE);
			successCodes.put("14108", TYPE_NONE);
			successCodes.put("14047", TYPE_NONE);
			successCodes.put("14049", TYPE_NONE);
			successCodes.put("14038", TYPE_NONE);
			successCodes.put("14039", TYPE_NONE);
			successCodes.put("14043", TYPE_NONE);
			successCodes.put("14044", TYPE_NONE);
			successCodes.put("14046", TYPE_NONE);
			successCodes.put("14086", TYPE_NONE);
			successCodes.put("14119", TYPE_NONE);
			successCodes.put("14120", TYPE_NONE);
			successCodes.put("14121", TYPE_NONE);
			successCodes.put("14122", TYPE_NONE);
			successCodes.put("14123", TYPE_NONE);
			successCodes.put("14124", TYPE_NONE);
			successCodes.put("12260", TYPE_NONE);
			successCodes.put("14087", TYPE_NONE);
			successCodes.put("14088", TYPE_NONE);
			successCodes.put("14089", TYPE_NONE);
			successCodes.put("14090", TYPE_NONE);
			successCodes.put("14091", TYPE_NONE);
			successCodes.put("14092", TYPE_NONE);
			successCodes.put("14095", TYPE_NONE);
			successCodes.put("14096", TYPE_NONE);
			successCodes.put("14097", TYPE_NONE);
			successCodes.put("14098", TYPE_NONE);
			successCodes.put("14099", TYPE_NONE);
			successCodes.put("14100", TYPE_NONE);
			successCodes.put("14101", TYPE_NONE);
			successCodes.put("14105", TYPE_NONE);
			successCodes.put("14143", TYPE_NONE);
			successCodes.put("14145", TYPE_NONE);
			successCodes.put("14146", TYPE_NONE);
			successCodes.put("14159", TYPE_NONE);
			successCodes.put("14160", TYPE_NONE);
			successCodes.put("14161", TYPE_NONE);
			successCodes.put("14162", TYPE_NONE);
			successCodes.put("14163", TYPE_NONE);
			// Drops any successCodes entry for "10054", which the 10000-10149 loop may have
			// created, and files the code as denied with TYPE_LEGAL. This must stay after every
			// successCodes put, or a later put could return the code to the success table.
			successCodes.remove("10054");
			deniedCodes.put("10054", TYPE_LEGAL);

			// Collect the failed-login (1) and legal (99) codes of all tables
			Enumeration successKeys = null;
			Enumeration successValues = null;
			String keyName = "";
			int keyValue = -1;
			// Both derived maps are created anew on each reset, so codes from an earlier reset do
			// not linger in them.
			failedLoginCodes = new ObjectHashMap();
			legalCodes = new ObjectHashMap();

			// Walks keys() and elements() side by side, taking one key and one value at each step,
			// so it relies on both enumerations visiting entries in the same order. The (Integer)
			// cast requires every stored value to be an Integer.
			successKeys = successCodes.keys();
			successValues = successCodes.elements();
			while (successKeys.hasMoreElements()) {
				keyName = (String) successKeys.nextElement();
				keyValue = (Integer) successValues.nextElement();
				// A value of 1 copies the key into failedLoginCodes and a value of 99 copies it
				// into legalCodes; any other value leaves the key in neither. For example, "500"
				// with TYPE_LEGAL reaches legalCodes only if TYPE_LEGAL is 99.
				if (keyValue == 1) {
					failedLoginCodes.put(keyName, TYPE_FAILED_LOGIN);
				} else if (keyValue == 99) {
					legalCodes.put(keyName, TYPE_LEGAL);
				}
			}

			successKeys = null;
			successValues = null;
			// The same scan over deniedCodes, which holds 407, the 122xx failed-login codes and
			// 10054.
			successKeys = deniedCodes.keys();
			successValues = deniedCodes.elements();
			while (successKeys.hasMoreElements()) {
				keyName = (String) successKeys.nextElement();
				keyValue = (Integer) successValues.nextElement();
				if (keyValue == 1) {
					failedLoginCodes.put(keyName, TYPE_FAILED_LOGIN);
				} else if (keyValue == 99) {
					legalCodes.put(keyName, TYPE_LEGAL);
				}
			}

			successKeys = null;
			successValues = null;
			// The same scan over failedCodes; since its five entries are TYPE_LEGAL, they can
			// reach legalCodes only.
			successKeys = failedCodes.keys();
			successValues = failedCodes.elements();
			while (successKeys.hasMoreElements()) {
				keyName = (String) successKeys.nextElement();
				keyValue = (Integer) successValues.nextElement();
				if (keyValue == 1) {
					failedLoginCodes.put(keyName, TYPE_FAILED_LOGIN);
				} else if (keyValue == 99) {
					legalCodes.put(keyName, TYPE_LEGAL);
				}
			}

			successKeys = null;
			successValues = null;

			// Each dump calls toString on a map only after pmedReady() confirms the level is on,
			// so these large tables are not rendered to text when that tracing is off.
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "SUCCESSFUL Result Codes" + successCodes.toString());
			}
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "DENIED Result Codes" + deniedCodes.toString());
			}
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "FAILED Result Codes" + failedCodes.toString());
			}

			// The two derived tables are logged last, after all three scans have filled them.
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "Legal Result Codes(99)" + legalCodes.toString());
			}
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "Failed LoginResult Codes(1)" + failedLoginCodes.toString());
			}

		}
	}
}
