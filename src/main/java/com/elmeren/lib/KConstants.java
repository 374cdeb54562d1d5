package com.elmeren.lib;

/**
 * Constants of the library, shared by the classes that implement it.
 */
public interface KConstants {

	/** The maker's update server: it publishes each app under a path, as name.version and name.extension. */
	String UPDATE_SERVER = "http://update.elmeren.example/";
}
