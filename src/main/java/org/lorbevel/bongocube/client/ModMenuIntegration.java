/*
 * Gives Mod Menu a config screen factory that delegates to Config.createScreen through a method
 * reference.
 */
package org.lorbevel.bongocube.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return Config::createScreen;
	}
}
