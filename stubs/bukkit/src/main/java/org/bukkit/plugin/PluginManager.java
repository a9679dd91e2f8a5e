// Stand-in for the Bukkit API (not served here): loads the plug-in jars, keeps their commands and
// permission defaults, and calls event handlers in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<String, Command> commands = new LinkedHashMap<>();
	private final Map<String, Object> permissionDefaults = new LinkedHashMap<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Loads every jar in the folder by its plugin.yml and enables each after its soft dependencies. */
	public void loadPlugins(File folder) throws Exception {
		// Only softdepend orders loading here, and all jars share one class loader; Bukkit also
		// honours depend and loadbefore and refuses a plug-in whose hard dependency is missing.
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if(jars == null) return;
		List<URL> urls = new ArrayList<>();
		List<Map<String, Object>> pending = new ArrayList<>();
		for(File jar : jars) {
			urls.add(jar.toURI().toURL());
			try(JarFile jarFile = new JarFile(jar)) {
				Map<String, Object> description = new Yaml().load(jarFile.getInputStream(jarFile.getEntry("plugin.yml")));
				description.put("jar", jar);
				pending.add(description);
			}
		}
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
		while(!pending.isEmpty()) {
			// The first plug-in whose soft dependencies are all enabled or absent.
			Map<String, Object> next = pending.stream().filter(description -> pending.stream().noneMatch(other -> ((List<?>) description.getOrDefault("softdepend", List.of())).contains(other.get("name")))).findFirst().orElse(pending.get(0));
			pending.remove(next);
			enable(next, loader, folder);
		}
	}

	@SuppressWarnings("unchecked")
	private void enable(Map<String, Object> description, ClassLoader loader, File folder) throws Exception {
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(server, name, (File) description.get("jar"), new File(folder, name));
		plugins.put(name, plugin);
		((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, values) ->
			commands.put(command, new Command(command, Objects.toString(values == null ? null : values.get("usage"), "/" + command), plugin)));
		((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, values) ->
			permissionDefaults.put(permission, values == null ? null : values.get("default")));
		plugin.getLogger().info("Enabling " + name);
		try {
			plugin.setEnabled(true);
		} catch(RuntimeException | LinkageError e) {
			e.printStackTrace();
		}
	}

	public void disablePlugins() {
		List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
		for(int i = enabled.size() - 1; i >= 0; i--) {
			enabled.get(i).getLogger().info("Disabling");
			// Bukkit also unregisters the plug-in's listeners and cancels its scheduled tasks when
			// disabling it; this stub only calls setEnabled(false).
			enabled.get(i).setEnabled(false);
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** The default of a permission as plugin.yml gives it: true, false or op (also when undeclared). */
	public String getPermissionDefault(String permission) {
		return Objects.toString(permissionDefaults.get(permission), "op");
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned here, whereas Bukkit also registers non-public handler
		// methods declared in the listener class.
		for(Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if(handler != null) HandlerList.handlers.add(new HandlerList.Handler(plugin, listener, method, handler.priority()));
		}
	}

	public void callEvent(Event event) {
		HandlerList.handlers.stream().filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
			.sorted(Comparator.comparing(HandlerList.Handler::priority)).forEach(handler -> {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch(IllegalAccessException | InvocationTargetException e) {
					e.printStackTrace();
				}
			});
	}
}
