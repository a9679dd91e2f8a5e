/*
 * Does the same work as PlayerListener, but takes chat from TownyChat's AsyncChatHookEvent;
 * CrossTalk.onEnable registers this listener instead when the TownyChat plugin is enabled. Chat is
 * forwarded only from the global channel, so messages on other channel types stay on this server.
 * The join, quit and kick handlers keep CrossTalk.crossTalkPlayers current and, like the chat
 * handler, are skipped while no client exists.
 */
package raldefen.crosstalk.client;

import raldefen.crosstalk.CrossTalk;

import com.palmergames.bukkit.TownyChat.channels.channelTypes;
import com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TownyListener implements Listener {
	
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerChat(AsyncChatHookEvent event) {
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkPlayers.contains(event.getPlayer().getName())) {
				if(CrossTalk.client.connected) {
					// Only GLOBAL channel messages go to other servers. The name and display name
					// are packed as name:displayName, and each receiving client shows one of the
					// two according to its useDisplayNames setting.
					if(event.getChannel().getType() == channelTypes.GLOBAL) {
						CrossTalk.client.packageMessage(event.getPlayer().getName(), event.getPlayer().getDisplayName(), event.getMessage());
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if(CrossTalk.client != null) {
			if(CrossTalk.crossTalkOnJoin) {
				if(event.getPlayer().hasPermission("crosstalk.talk")) {
					// The contains check stops a second join message for a name that is already in
					// the list.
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
