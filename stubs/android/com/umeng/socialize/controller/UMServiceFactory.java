// Stand-in for the Umeng share SDK's service factory: one UMSocialService per name, kept for the process.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<>();

	public static synchronized UMSocialService getUMSocialService(String name) {
		return SERVICES.computeIfAbsent(name, n -> new UMSocialService());
	}
}
