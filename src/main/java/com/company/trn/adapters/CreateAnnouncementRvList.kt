package com.company.trn.adapters

/**
 * text may be null, and isf may be left out, which gives false.
 */
data class CreateAnnouncementRvList(val text: String?, val image: Int, val display: Int, val isf: Boolean = false)
