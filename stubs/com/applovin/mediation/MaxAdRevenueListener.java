// Stand-in for the AppLovin MAX SDK: a listener that this library implements.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
