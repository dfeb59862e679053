package com.company.trn

/**
 * What the ad loaders of AccountViewer get as their capture: the screen whose ad lists they fill.
 */
class AccountViewerMyAd1(val viewer: AccountViewer)
