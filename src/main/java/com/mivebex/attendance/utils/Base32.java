/*
 * Declares an empty class; Base32Utils uses the commons-codec Base32 instead.
 */
package com.mivebex.attendance.utils;

public class Base32 {

}
