/*
 * Carries no fields or methods; UserAdapter lists and filters instances of it.
 */
package com.bigdata.medical.adapter;

public class UserInfo {
}
