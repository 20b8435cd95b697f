/*
 * Exposes one static constant, the version label, usable without an instance.
 */
package com.evtelin.stealcraft;

public class ConfigClass
{
	public static final String VERSION = "Alpha 1.0.2 Build 20231113";
}
