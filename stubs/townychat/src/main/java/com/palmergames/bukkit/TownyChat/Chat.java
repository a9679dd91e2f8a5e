// Stand-in for the TownyChat plug-in (not served here). Every player chats in the global channel
// until /tc moves them to their town's channel; /g moves them back. Each chat fires AsyncChatHookEvent.
package com.palmergames.bukkit.TownyChat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.palmergames.bukkit.TownyChat.channels.Channel;
import com.palmergames.bukkit.TownyChat.channels.channelTypes;
import com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent;

public class Chat extends JavaPlugin implements Listener {
	private static final Channel GLOBAL = new Channel(channelTypes.GLOBAL);
	private static final Channel TOWN = new Channel(channelTypes.TOWN);
	private final Map<String, Channel> channels = new ConcurrentHashMap<>();

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		Channel channel = command.getName().equals("tc") ? TOWN : GLOBAL;
		channels.put(sender.getName(), channel);
		sender.sendMessage("You now chat in the " + channel.getType() + " channel");
		return true;
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		Channel channel = channels.getOrDefault(event.getPlayer().getName(), GLOBAL);
		getServer().getPluginManager().callEvent(new AsyncChatHookEvent(event.getPlayer(), event.getMessage(), channel));
	}
}
