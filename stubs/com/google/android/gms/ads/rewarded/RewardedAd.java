package com.google.android.gms.ads.rewarded;

/** Stand-in for the ads SDK's rewarded ad: ads are not rebuilt; the app only passes this type along. */
public class RewardedAd {
}
