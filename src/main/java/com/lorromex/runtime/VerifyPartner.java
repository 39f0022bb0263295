package com.lorromex.runtime;

/**
 * The partner licence check: a download may come only from the partner's own site, while the
 * partner's key has not expired, and only with a key that the maker issued for that partner, site
 * and date.
 */
class VerifyPartner {

	final String urlBase;
	final String partnerId;
	final String partnerSite;
	final String partnerKey;
	final int expires;

	/**
	 * urlBase is the download's protocol://host; expires is in seconds since 1970, 0 when no date
	 * was given.
	 */
	VerifyPartner(String urlBase, String partnerId, String partnerSite, String partnerKey, int expires) {
		this.urlBase = urlBase;
		this.partnerId = partnerId;
		this.partnerSite = partnerSite;
		this.partnerKey = partnerKey;
		this.expires = expires;
	}

	boolean verify() {
		// An exact string match, so scheme and host must equal partnerSite letter for letter.
		if (!urlBase.equals(partnerSite)) {
			AppLogger.error("Partner check: " + urlBase + " is not the partner's site " + partnerSite);
			return false;
		}

		// expires 0 never expires; expires 1 is always in the past and fails.
		if (expires != 0 && expires < System.currentTimeMillis() / 1000) {
			AppLogger.error("Partner check: the key of partner " + partnerId + " expired at " + expires);
			return false;
		}

		// Runs only once site and date pass, so each refusal logs a single reason.
		if (!PartnerKeyCheck.isIssued(partnerId, partnerSite, expires, partnerKey)) {
			AppLogger.error("Partner check: the key was not issued to partner " + partnerId + " for " + partnerSite);
			return false;
		}

		return true;
	}

}
