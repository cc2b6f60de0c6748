/*
 * Maps each licensing, purchase, support and backup action to a URL string. Every getter builds a
 * new LinkInfo from the engine path that getEngineUrl resolves under the application context. It
 * then asks that LinkInfo for one link by a numeric id and a name, through GetUrl, or for a few
 * through GetMiscUrl. No state is kept between calls. A handful of getters choose the id by
 * checking EditionFlags in a fixed order, always testing GPE first.
 */
package com.bratavio.platform.utils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;

public class LicenseUrls {

	/**
	 * Id 5 goes to GetMiscUrl here, while getPiracyCheckUrl passes 5 to GetUrl with another name,
	 * so an id alone does not identify a link in this class.
	 */
	public static String getAtBackupUrl() {
	    LinkInfo linkInfo = new LinkInfo(getEngineUrl());
        return linkInfo.GetMiscUrl(5, "ATBackup");
	}

	/**
	 * Every other getter feeds this path to LinkInfo, so changing how it is resolved moves every
	 * URL returned here.
	 */
	public static String getEngineUrl() {
		return StorageUtils.resolveAppPath(ApplicationManager.getAppContext(), "engine");	
	}

	/**
	 * Unlike the other getters, this returns an array, from GetUpdateUrl, which takes no id or
	 * name.
	 */
	public static String[] getUpdateUrls() {
	    LinkInfo linkInfo = new LinkInfo(getEngineUrl());
        return linkInfo.GetUpdateUrl();
	}

	public static String getActivateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(1, "Activate");
	}
	
	public static String getReactivateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(49, "Reactivate");
	}

	public static String getDeactivateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(2, "Deactivate");
	}

	public static String getRenewalUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(3, "Renewal");
	}

	public static String getPiracyCheckUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(5, "PiracyCheck");
	}

	public static String getSupportEmailUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(6, "SupportEmail");
	}

	public static String getFaqUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(7, "FAQ");
	}

	public static String getSubmitTicketUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(8, "SubmitTicket");
	}

	/**
	 * Returns the GetUrl link for id 11 and the name RenewSite, a URL string like its neighbours.
	 */
	public static String getDisplayType() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(11, "RenewSite");
	}

	public static String getBuyNowUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(50, "BuyNow");
	}

	public static String getUpdateLicenseUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String sUrl = null;

		// The checks run in order: GPE wins even if FDN is also set, FDN gets id 34 through
		// getFdnUpdateLicenseUrl, and any other edition gets id 10, so the null start value is
		// always replaced.
		if(EditionFlags.isGpe())
		{
			sUrl = linkInfo.GetUrl(28, "MarketUpdateLicense");
		}
		else if(EditionFlags.isFdn())
		{
			sUrl = getFdnUpdateLicenseUrl();			
		}
		else
		{
			sUrl = linkInfo.GetUrl(10, "UpdateLicense");
		}

		return sUrl;
	}

	public static String getCheckUidUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(12, "CheckUID");
	}

	/**
	 * Market-named links like this one come back whatever edition is active; only the getters that
	 * test EditionFlags switch by edition.
	 */
	public static String getMarketActivateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(13, "MarketActivate");
	}

	public static String getCheckRenewalUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String sUrl = null;

        // Only GPE (id 14) and paid (id 37) editions get a link, and any other edition returns
        // null, so callers must handle null.
        if(EditionFlags.isGpe())
        {
            sUrl = linkInfo.GetUrl(14, "CheckRenewal");
        }
        else if(EditionFlags.isPaid())
        {
            sUrl = linkInfo.GetUrl(37, "PaidRenewalOption");
        }

		return sUrl;
	}

	public static String getRenewalPurchaseUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
        String sUrl = null;

        // Uses the same shape as getCheckRenewalUrl: GPE gets id 15, paid gets id 36, and any
        // other edition returns null.
        if(EditionFlags.isGpe())
        {
            sUrl = linkInfo.GetUrl(15, "MarketRenewal");
        }
        else if(EditionFlags.isPaid())
        {
            sUrl = linkInfo.GetUrl(36, "PaidRenewal");
        }

        return sUrl;
	}

	public static String getMarketDeactivateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(16, "MarketDeactivate");
	}

	public static String getMarketPiracyCheckUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(17, "MarketPiracyCheck");
	}

	/**
	 * The FDN case is decided by EditionFlags, as in getUpdateLicenseUrl.
	 */
	public static String getEmailUpdationUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String url = null;			

		// GPE is tested before FDN, so an edition with both flags gets id 21; otherwise FDN gets
		// 26 and every other edition gets 19.
		if (EditionFlags.isGpe()) {
			// With logging on, each branch calls GetUrl once for the message and again for the
			// returned value.
			if (LogHelper.enabled) {
				LogHelper.logMessage("LOGGER", 1,
						"getEmailUpdationUrl: UPDATE_USER_DETAILS_MARKET url = " + linkInfo.GetUrl(21, "MarketUpdateUserDetails"));
			}
			url = linkInfo.GetUrl(21, "MarketUpdateUserDetails");
		} else if (EditionFlags.isFdn()) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("LOGGER", 1,
						"getEmailUpdationUrl: UPDATE_USER_DETAILS_FOR_FDN url = " + linkInfo.GetUrl(26, "FDNUpdateUserDetails"));
			}
			url = linkInfo.GetUrl(26, "FDNUpdateUserDetails");
		} else {
			if (LogHelper.enabled) {
				LogHelper.logMessage("LOGGER", 1,
						"getEmailUpdationUrl: UPDATE_USER_DETAILS_NORMAL url = " + linkInfo.GetUrl(19, "UpdateUserDetails"));
			}
			url = linkInfo.GetUrl(19, "UpdateUserDetails");
		}
		
		return url;	
	}

	public static String getUpdateOfferUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String url = null;

		// GPE takes id 22, then an active promo switches to ReferFriend (44), the same link
		// getReferFriendUrl returns, and the default is id 20.
		if (EditionFlags.isGpe()) {
			url = linkInfo.GetUrl(22, "MarketUpdateOffer");
		} else if (EditionFlags.isPromoActive()) {
			url = linkInfo.GetUrl(44, "ReferFriend");
		} else {
			url = linkInfo.GetUrl(20, "UpdateOffer");
		}

		return url;
	}
	
	public static String getMobCloudUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String url = null;

		// MobCloud comes from GetMiscUrl with id 2, which overwrites the null start value at once.
		url = linkInfo.GetMiscUrl(2, "MobCloud");

		return url;
	}

	public static String getTrToRegUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		String url = null;

		url = linkInfo.GetUrl(23, "TrToRegPhp");

		return url;
	}

	public static String getCheckFdnUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(24, "CheckFDN");
	}

	public static String getActivateFdnUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(25, "ActivateFDN");
	}

	/**
	 * Delegates to getEmailUpdationUrl, so it follows the same edition order and logging.
	 */
	public static String getUserDetailsUpdateUrl() {
		return getEmailUpdationUrl();
	}

	public static String getCheckPkUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(27, "CheckPK");
	}

	public static String getUploadContactsUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetMiscUrl(4, "UploadContacts");
	}
	
	public static String getBkpOptionUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(29, "MarketBkpOption");
	}

	public static String getBkpUpdateUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(30, "MarketBkpUpdate");
	}

	public static String getPremiumOptionsUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		// Logs the id and name it is about to request under the PLAY STORE tag, and only when
		// logging is enabled.
		if (LogHelper.enabled) { LogHelper.logMessage("PLAY STORE", 1, "getPremiumOptionsUrl " + 32 + " : "+ "PremiumOption"); }
		return linkInfo.GetUrl(32, "PremiumOption");
	}

	public static String getPremiumRestoreUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(33, "PremiumRestore");
	}
	
	public static String getFdnUpdateLicenseUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(34, "FDNUpdateLicense");
	}
	
	public static String getFdnPiracyCheckUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(35, "FDNPiracyCheck");
	}
	
	public static String getPremiumPurchaseUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(31, "PremiumPurchase");
	}

	public static String getCancelPurchaseUrl() {
		LinkInfo linkInfo = new LinkInfo(getEngineUrl());
		return linkInfo.GetUrl(40, "CancelPurchase");
	}

	public static String getCsServerUrl() {
		// CSServerUrl is a misc link, GetMiscUrl id 6, while GetUrl id 6 is SupportEmail.
		return new LinkInfo(getEngineUrl()).GetMiscUrl(6, "CSServerUrl");
	}

    public static String getEmailUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(39, "GetEmail");
    }

    public static String getAllPurchasesUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(38, "GetAllPurchases");
    }

    public static String getUnlockLinkUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(41, "UnlockLink");
    }
    
    public static String getPremiumWithKeyUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(45, "PremiumWithKey");
    }

    public static String getActivateInsuranceUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(43, "ActivateInsurance");
    }

    public static String getReferFriendUrl() {
        return new LinkInfo(getEngineUrl()).GetUrl(44, "ReferFriend");
    }

    public static String getInsuranceKeyCheckUrl() {
    	 return new LinkInfo(getEngineUrl()).GetUrl(46, "InsuranceKeyCheck");
    }

    public static String getUploadInvoiceUrl() {
   	 return new LinkInfo(getEngineUrl()).GetUrl(48, "UploadInvoice");
    }

    /**
     * CheckApp and UploadApp, ids 9 and 10, both come from GetMiscUrl. The one-line getters from
     * here on build LinkInfo inline but work like the earlier ones.
     */
    public static String getCheckAppUrl() {
    	 return new LinkInfo(getEngineUrl()).GetMiscUrl(9, "CheckApp");
    }

    public static String getUploadAppUrl() {
   	 return new LinkInfo(getEngineUrl()).GetMiscUrl(10, "UploadApp");
    }

    public static String getWebInsuranceUrl() {
      	 return new LinkInfo(getEngineUrl()).GetUrl(51, "WebInsurance");
    }

    public static String getVerifyOtpUrl() {
     	 // Uses a fixed id 52 and the name VerifyOtp with no edition check, so every edition gets
     	 // the same link.
     	 return new LinkInfo(getEngineUrl()).GetUrl(52, "VerifyOtp");
    }
}
