package com.bigdata.medical.ui;

/**
 * The privacy page of the menus (LeftFragment, SetActivity): the service agreement that
 * RegisterPrivateActivity shows.
 */
public class PrivateActivity extends RegisterPrivateActivity {
}
