/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.mirolix.dskonekeysdk.utils;

public class SystemUtils {
}
