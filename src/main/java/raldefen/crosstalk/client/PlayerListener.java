/*
 * Forwards chat from players named in CrossTalk.crossTalkPlayers to the running client, and keeps
 * that name list current as players join, quit or are kicked. Every handler runs at MONITOR
 * priority and does nothing while CrossTalk.client is null, so the list does not change when no
 * client exists. CrossTalk.onEnable registers this listener only when TownyChat was not found.
 */
package raldefen.crosstalk.client;

import raldefen.crosstalk.CrossTalk;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
	
	/**
	 * Cancelled chat is skipped, and a message is packaged only after the host has accepted the
	 * connection.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkPlayers.contains(event.getPlayer().getName())) {
				if(CrossTalk.client.connected) {
					CrossTalk.client.packageMessage(event.getPlayer().getName(), event.getPlayer().getDisplayName(), event.getMessage());
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkOnJoin) {
				if(event.getPlayer().hasPermission("crosstalk.talk")) {
					if(!CrossTalk.crossTalkPlayers.contains(event.getPlayer().getName())) {
						CrossTalk.addCrossTalkPlayers(event.getPlayer().getName());
						event.getPlayer().sendMessage(CrossTalk.playerJoins);
					}
				}
			}
		}

	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Because a quit removes the name, the player has to be added again, by /crosstalk join or
		// by crossTalkOnJoin, before their chat is forwarded.
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkPlayers.contains(event.getPlayer().getName())) {
				CrossTalk.removeCrossTalkPlayers(event.getPlayer().getName());
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerKick(PlayerKickEvent event) {
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkPlayers.contains(event.getPlayer().getName())) {
				CrossTalk.removeCrossTalkPlayers(event.getPlayer().getName());
			}
		}
	}
}
