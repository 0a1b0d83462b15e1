/*
 * Declares Q, a public class with no members.
 */
package com.bigdata.medical.utils;

public class Q {


}
