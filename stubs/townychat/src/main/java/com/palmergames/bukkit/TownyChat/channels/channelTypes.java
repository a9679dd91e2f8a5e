// Stand-in for TownyChat (not served here): the kinds of chat channel.
package com.palmergames.bukkit.TownyChat.channels;

public enum channelTypes {
	TOWN, GLOBAL
}
