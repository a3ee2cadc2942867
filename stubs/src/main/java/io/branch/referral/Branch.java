/*
 * Stands in for the Branch SDK's Branch (not in the build): its BranchReferralInitListener, which SwitchCallback
 * implements.
 */
package io.branch.referral;

import org.json.JSONObject;

public final class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
