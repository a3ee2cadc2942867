/* Stands in for the Branch SDK's BranchError (not in the build), a BranchReferralInitListener argument. */
package io.branch.referral;

public final class BranchError {
}
