/*
 * Mod entry point that registers networking when the mod initializes and holds one shared
 * PlayersStatsData instance.
 */
package org.lorbevel.bongocube;

import net.fabricmc.api.ModInitializer;

import org.lorbevel.bongocube.client.data.PlayersStatsData;
import org.lorbevel.bongocube.net.ModNetworking;

public class Bongocube implements ModInitializer {


	public static String MOD_ID = "bongocube";
	public static PlayersStatsData playersStatsData = new PlayersStatsData();

	@Override
	public void onInitialize() {
		ModNetworking.init();
	}
}
