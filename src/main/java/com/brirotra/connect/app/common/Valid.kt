/*
 * Pure checks on form text, applied exactly as given with no trimming, so " 1234567" fails
 * isMobile and spaces count toward a password's length.
 */
package com.brirotra.connect.app.common

class Valid {
    companion object {
        /**
         * Anchored at both ends, so "+12 345 6789" fails on its spaces.
         */
        private val MOBILE = Regex("^\\+?[0-9]{7,15}$")

        /**
         * Digits only, with an optional leading "+", 7 to 15 digits long.
         */
        fun isMobile(value: String): Boolean {
            return MOBILE.matches(value)
        }

        /**
         * A password needs at least 6 characters.
         */
        fun isPassword(value: String): Boolean {
            return value.length >= 6
        }

        /**
         * True when the password and its confirmation are the same.
         */
        fun isPassword(password: String, confirmPassword: String): Boolean {
            return password == confirmPassword
        }
    }
}
