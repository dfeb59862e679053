package com.company.trn

/** Letters, digits, spaces and hyphens only, and not blank. */
fun isNameValid(name: String): Boolean = name.trim().isNotEmpty() && name.matches(Regex("[\\p{L}\\p{N} \\-]+"))
