package com.company.trn

/**
 * What the ad loaders of AccountViewer get as their capture: the screen whose ad lists they fill.
 */
class AccountViewerAds(val viewer: AccountViewer)
