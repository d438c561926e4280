/*
 * Abstract public surface of the SDK. Callers get an instance through getInstance and then use the
 * abstract methods for event tracking, campaign UI and popups, sharing details, referrer codes,
 * event callbacks, invite tracking, locale, referring parameters and clearing user details. The
 * user, event and campaign data are passed as builders rather than built objects.
 */
package com.ixvora.ixvora;

import android.content.Context;

import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.internal.IRCampaignData;
import com.ixvora.ixvora.internal.IREventData;
import com.ixvora.ixvora.internal.IRUserData;

import org.json.JSONObject;

/**
 * Public entry point; every instance comes from IxvoRaApiCore.
 */
public abstract class IxvoRaApi
{

    /**
     * Hands back whatever IxvoRaApiCore.getInstance returns for this context.
     */
    public static IxvoRaApi getInstance(Context context)
    {
        return IxvoRaApiCore.getInstance(context);
    }

    public abstract void showWelcomeMessage();

    /**
     * Takes the event and user as unbuilt builders; the implementation decides when to build them.
     */
    public abstract void tracking(IREventData.Builder event, IRUserData.Builder user);

    /**
     * The OnUIBuild argument is the caller's hook for the campaign UI.
     */
    public abstract void campaign(IRUserData.Builder user, IRCampaignData.Builder campaign, OnUIBuild mInterface);

    public abstract void campaignPopup(String tag, IRUserData.Builder user, IRCampaignData.Builder campaign);

    public abstract void setLocale(String language);

    public abstract void getSharingDetails(IxvoRaSharingInterface sharingInterface, IRUserData.Builder user, IRCampaignData.Builder campaign);

    public abstract void getReferrerCode(IRTrackReferrerCode trackReferrerCode);

    public abstract void onEventTrack(IRTrackingCallback trackingCallback);

    /**
     * Reports an invite sent through the given source for the given campaign.
     */
    public abstract void trackInvite(String source, int campaignID);


    public abstract JSONObject getReferringParams();

    public abstract void clearUserDetails();

}
