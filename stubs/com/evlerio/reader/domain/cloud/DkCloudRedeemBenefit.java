/*
 * Stand-in for a benefit (a gift) that the cloud account service grants to redeem in a book, which
 * is not rebuilt: none is granted.
 */
package com.evlerio.reader.domain.cloud;

public class DkCloudRedeemBenefit {
}
