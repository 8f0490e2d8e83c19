// Stand-in for the generation server and the client that talks to it, run in-process. It reads its projects,
// generators and virtual projects from a settings file (Java properties, read afresh on each call):
//   project.<id>=<name>                      project.<id>.generators=<generator id>,...
//   generator.<id>=<name>                    generator.<id>.virtualprojects=<virtual project id>,...
//   generator.<id>.oneoff=true|false         generator.<id>.donotwrite=true|false
//   virtualproject.<id>=<name>
//   virtualproject.<id>.target=<path of a target in the workspace project, %s = model file name without extension>
//   virtualproject.<id>.line=<one line of a target's content per non-blank model line, %s = that model line>
// Each model file gives one target per virtual project of its generator. An empty model file gives an error for
// its targets, a model line that does not start with an upper case letter a warning.
package com.vd.communication;

import com.vd.communication.data.Generator;
import com.vd.communication.data.LoadResult;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.Project;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.TargetInfo;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.data.VirtualProject;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.TargetNotCachedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CloudConnector {

	/** How long the server keeps a target's content before the client sends its own again. */
	private static final long CACHE_MILLIS = 60L * 60L * 1000L;

	private final Path settings;
	/** The loaded targets by key: the model file name, its content, the virtual project's line and the target info. */
	private final Map<String, Object[]> loaded = new ConcurrentHashMap<String, Object[]>();
	/** The content last transformed for each target; reset() empties it. */
	private final Map<String, byte[]> cache = new ConcurrentHashMap<String, byte[]>();

	public CloudConnector(Path settings) {
		this.settings = settings;
	}

	private Properties read() throws CloudConnectorException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(this.settings, StandardCharsets.UTF_8)) {
			p.load(r);
		}
		catch (IOException e) {
			throw new CloudConnectorException("Could not read the server settings '" + this.settings + "'", e);
		}
		return p;
	}

	private static List<Long> ids(Properties p, String key) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : p.getProperty(key, "").split(",")) {
			if (!id.isBlank()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}

	public ProjectList getProjects() throws CloudConnectorException {
		Properties p = read();
		List<Project> projects = new ArrayList<Project>();
		for (String key : new TreeMap<Object, Object>(p).keySet().toArray(new String[0])) {
			if (key.matches("project\\.\\d+")) {
				List<Generator> generators = new ArrayList<Generator>();
				for (Long g : ids(p, key + ".generators")) {
					List<VirtualProject> vps = new ArrayList<VirtualProject>();
					for (Long vp : ids(p, "generator." + g + ".virtualprojects")) {
						vps.add(new VirtualProject(vp, p.getProperty("virtualproject." + vp)));
					}
					generators.add(new Generator(g, p.getProperty("generator." + g), vps));
				}
				projects.add(new Project(Long.parseLong(key.substring(8)), p.getProperty(key), generators));
			}
		}
		return new ProjectList(projects);
	}

	private static String key(long projectId, long generatorId, URI target) {
		return projectId + "/" + generatorId + "/" + target;
	}

	/** Loads the model files (name to content) of a generator and answers the targets they give. */
	public LoadResultList load(long projectId, long generatorId, Map<String, byte[]> models) throws CloudConnectorException {
		Properties p = read();
		if (!ids(p, "project." + projectId + ".generators").contains(generatorId)) {
			throw new CloudConnectorException("The project " + projectId + " has no generator " + generatorId);
		}
		String g = "generator." + generatorId;
		List<LoadResult> results = new ArrayList<LoadResult>();
		for (Map.Entry<String, byte[]> model : new TreeMap<String, byte[]>(models).entrySet()) {
			String name = model.getKey().substring(model.getKey().lastIndexOf('/') + 1);
			name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
			for (Long vp : ids(p, g + ".virtualprojects")) {
				String path = String.format(p.getProperty("virtualproject." + vp + ".target", "%s"), name);
				try {
					URI target = new URI("target", "g" + generatorId + ".v" + vp, "/" + path, null);
					TargetInfo info = new TargetInfo(Boolean.parseBoolean(p.getProperty(g + ".oneoff")),
						Boolean.parseBoolean(p.getProperty(g + ".donotwrite")), true, System.currentTimeMillis() + CACHE_MILLIS,
						Collections.singletonMap("model", model.getKey()));
					this.loaded.put(key(projectId, generatorId, target),
						new Object[] { model.getKey(), model.getValue(), p.getProperty("virtualproject." + vp + ".line", "%s"), info });
					results.add(new LoadResult(target.toString(), vp, info));
				}
				catch (URISyntaxException e) {
					throw new CloudConnectorException("Invalid target path '" + path + "'", e);
				}
			}
		}
		return new LoadResultList(results);
	}

	/**
	 * Generates a loaded target and compares it with the client's content, or with the content last
	 * transformed when the client sends none.
	 */
	public TransformationResult transform(long projectId, long generatorId, URI target, Map<String, String> requestParams,
		InputStream content) throws CloudConnectorException {
		long start = System.nanoTime();
		String key = key(projectId, generatorId, target);
		Object[] t = this.loaded.get(key);
		if (t == null) {
			throw new CloudConnectorException("The target '" + target + "' is not loaded");
		}
		byte[] known = this.cache.get(key);
		if (content != null) {
			try (InputStream in = content) {
				known = in.readAllBytes();
			}
			catch (IOException e) {
				throw new CloudConnectorException("Could not read the content of '" + target + "'", e);
			}
		}
		else if (known == null) {
			throw new TargetNotCachedException("The target '" + target + "' is not cached");
		}
		byte[] model = (byte[]) t[1];
		List<String> infos = new ArrayList<String>();
		List<String> warnings = new ArrayList<String>();
		List<String> errors = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		String text = new String(model, StandardCharsets.UTF_8);
		for (String line : text.split("\\R")) {
			String element = line.trim();
			if (!element.isEmpty()) {
				if (!Character.isUpperCase(element.charAt(0))) {
					warnings.add("'" + element + "' in '" + t[0] + "' does not start with an upper case letter");
				}
				String out = String.format((String) t[2], element);
				sb.append(out).append(out.isEmpty() ? "" : "\n");
			}
		}
		if (text.isBlank()) {
			errors.add("The model file '" + t[0] + "' is empty, no content for '" + target.getPath() + "'");
		}
		byte[] out = sb.toString().getBytes(StandardCharsets.UTF_8);
		if (errors.isEmpty()) {
			this.cache.put(key, out);
			infos.add("Generated '" + target.getPath() + "' from '" + t[0] + "'");
		}
		TargetInfo info = (TargetInfo) t[3];
		info = new TargetInfo(info.isOneOff(), info.isDoNotWrite(), info.isText(), System.currentTimeMillis() + CACHE_MILLIS,
			info.getRequestParams());
		return new TransformationResult(new LoadResult(target.toString(), null, info), errors.isEmpty(),
			Arrays.equals(known, out), out.length == 0, System.nanoTime() - start,
			model.length + (content == null ? 0 : known.length), out.length, infos, warnings, errors);
	}

	public InputStream getTargetContent(long projectId, long generatorId, URI target) throws CloudConnectorException {
		byte[] content = this.cache.get(key(projectId, generatorId, target));
		if (content == null) {
			throw new TargetNotCachedException("The target '" + target + "' is not cached");
		}
		return new ByteArrayInputStream(content);
	}

	/** Empties the cache of transformed content. */
	public void reset() {
		this.cache.clear();
	}
}
