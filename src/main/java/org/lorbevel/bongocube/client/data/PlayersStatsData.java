/*
 * Holds per-player statistics keyed by string, in a map that keeps insertion order.
 */
package org.lorbevel.bongocube.client.data;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lorbevel.bongocube.net.data.BongocubeServerData;

public class PlayersStatsData {

    public Map<String, BongocubeServerData.PlayerStats> players = new LinkedHashMap<>();

}
