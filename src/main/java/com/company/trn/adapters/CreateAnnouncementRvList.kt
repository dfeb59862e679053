/*
 * Row data with plain JVM fields; isf defaults to false.
 */
package com.company.trn.adapters

data class CreateAnnouncementRvList(@JvmField val text: String?, @JvmField val image: Int, @JvmField val display: Int, @JvmField val isf: Boolean = false)
