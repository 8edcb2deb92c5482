/*
 * Holds the preference keys and the shared request settings used by the activities, plus a helper
 * that joins strings with commas. LoginActivity fills the placeholders in the parameter template
 * and writes the mobile number and pin fields, and Aboutus overwrites COMM_MODE from preferences
 * when it resumes.
 */
package com.mellatix.mobilerecharge.mellatix;

public class AppUtils {
	// Preferences
	public static final String GATEWAY_NUMBER_PREFERENCE = "gatewaynumber";
	public static final String USER_NAME_EDIT_TEXT_PREFERENCE = "username";
	public static final String PIN_EDIT_TEXT_PREFERENCE = "pin";
	public static final String GATEWAY_NUMBERS_LIST_PREFERENCE = "all_gatewaynumbers";
	public static final String ACTIVITY_STACK_PREFERENCE = "activitystack";
	public static final String GTALK_USERID_PREFERENCE = "gtalkuser";
	public static final String GTALK_PASSWORD_PREFERENCE = "gtalkpass";
	public static final String GTALK_RECIPIENT_PREFERENCE = "gtalkrecipient";
	public static final String COMM_MODE_PREFERENCE = "commode";
	
	// Request URL for recharging
	public static final String RECHARGE_REQUEST_URL = "http://www.recharge-api.example/ReCharge/APIs.aspx?";
	public static final String RECHARGE_REQUEST_URL_PARAMETERS = "Mob=<mobile_number>&message=<message>&source=ANDROID";

	public static String RECHARGE_REQUEST_MOBILENO = "9000000000";
	public static String RECHARGE_REQUEST_PIN = "";
	public static int COMM_MODE = 1;

	/**
	 * Skips null and empty entries and puts a comma only between kept items, e.g. {"", "111",
	 * null, "222"} gives "111,222". An empty or all-blank array gives an empty string, and
	 * GatewaySettingsActivity relies on the skipping to drop a deleted entry.
	 */
	public static String arrayToString(String[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (sb.length() == 0) {
				if (data[i] != null && !data[i].equals("")) {
					sb.append(data[i]);
				}
			} else {
				if (data[i] != null && !data[i].equals("")) {
					sb.append("," + data[i]);
				}
			}
		}
		return sb.toString();
	}

}
