// Stand-in for IronSource's Placement.
package com.ironsource.mediationsdk.model;

public class Placement {}
