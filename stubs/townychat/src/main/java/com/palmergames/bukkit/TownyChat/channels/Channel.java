// Stand-in for TownyChat (not served here): a chat channel.
package com.palmergames.bukkit.TownyChat.channels;

public class Channel {
	private final channelTypes type;

	public Channel(channelTypes type) {
		this.type = type;
	}

	public channelTypes getType() {
		return type;
	}
}
