/* Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. */
package com.umeng.update;

/** The details of an available update; never made, as no update is ever offered. */
public class UpdateResponse {
}
