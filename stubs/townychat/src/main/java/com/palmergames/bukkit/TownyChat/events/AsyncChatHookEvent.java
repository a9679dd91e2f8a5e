// Stand-in for TownyChat (not served here): fired for each chat, with the channel it is in.
package com.palmergames.bukkit.TownyChat.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

import com.palmergames.bukkit.TownyChat.channels.Channel;

public class AsyncChatHookEvent extends PlayerEvent {
	private final String message;
	private final Channel channel;

	public AsyncChatHookEvent(Player player, String message, Channel channel) {
		super(player);
		this.message = message;
		this.channel = channel;
	}

	public String getMessage() {
		return message;
	}

	public Channel getChannel() {
		return channel;
	}
}
