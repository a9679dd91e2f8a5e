// Stand-in for the Bukkit API (not served here): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File jar;
	private File dataFolder;
	private Logger logger;
	private boolean enabled;
	private FileConfiguration config;

	/** Called by the stand-in server once the main class is built. */
	public void init(Server server, String name, File jar, File dataFolder) {
		this.server = server;
		this.jar = jar;
		this.dataFolder = dataFolder;
		this.logger = Logger.getLogger(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if(this.enabled == enabled) return;
		this.enabled = enabled;
		if(enabled) onEnable();
		else onDisable();
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/** Writes the config.yml bundled in the plug-in's jar to its data folder, unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if(file.exists()) return;
		dataFolder.mkdirs();
		try(JarFile jarFile = new JarFile(jar)) {
			Files.copy(jarFile.getInputStream(jarFile.getEntry("config.yml")), file.toPath());
		} catch(IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}

	public FileConfiguration getConfig() {
		if(config == null) {
			try(Reader reader = new FileReader(new File(dataFolder, "config.yml"))) {
				config = new FileConfiguration(new Yaml().<Map<?, ?>>load(reader));
			} catch(IOException e) {
				config = new FileConfiguration(null);
			}
		}
		return config;
	}
}
