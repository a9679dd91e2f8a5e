// Stand-in for the plug-in's metrics class: its stats service can't be reached here, so each report
// is one log line, e.g. "CrossTalk Stats: Hosts=1, Clients=2", the first a minute after start, then
// every 15 minutes.
package raldefen.crosstalk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;
	private final List<Graph> graphs = new ArrayList<>();

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public Graph createGraph(String name) {
		Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public boolean start() {
		plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
			for(Graph graph : graphs) {
				StringJoiner values = new StringJoiner(", ", graph.name + ": ", "");
				for(Plotter plotter : graph.plotters) values.add(plotter.name + "=" + plotter.getValue());
				plugin.getLogger().info(values.toString());
			}
		}, 60 * 20L, 15 * 60 * 20L);
		return true;
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	public static abstract class Plotter {
		private final String name;

		public Plotter(String name) {
			this.name = name;
		}

		public abstract int getValue();
	}
}
