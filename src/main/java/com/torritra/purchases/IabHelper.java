package com.torritra.purchases;

/**
 * Stand-in for the in-app billing helper that MagAppZineApp keeps with getIABHelper/setIABHelper.
 * Google Play billing is not part of this build, so this class is not rebuilt: it has no members,
 * as the app calls none, and it never reports a purchase. Purchases reach the app only through
 * MagAppZineApp.setPurchaseStatus.
 */
public class IabHelper {
}
