/*
 * Stand-in for the maker's partner key check. The keys that the maker issues to its partners are
 * not part of this source, so this stand-in accepts no key: every partner check fails here.
 */
package com.lorromex.runtime;

final class PartnerKeyCheck {

	static boolean isIssued(String partnerId, String partnerSite, int expires, String partnerKey) {
		return false;
	}

}
