/*
 * Row data: text, image id, mutable selection list, short name.
 */
package com.company.trn.adapters

import java.util.ArrayList

data class LoveGameData(val text: String?, val image: Int, val selected: ArrayList<String>, val brieflyName: String?)
