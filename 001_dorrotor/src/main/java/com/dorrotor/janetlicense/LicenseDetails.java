package com.dorrotor.janetlicense;

public class LicenseDetails {
	public String type = "";
	public long dateOfIssue;
	public String versionAtIssue = "";
	public int numTrialDays;
	public int trialDaysUsed;

	public boolean isTrial() {
		// Exact, case-sensitive match. The empty default is not a trial.
		return type.equals("Trial");
	}
}
