package com.lorrevan.updater;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.update4j.Configuration;
import org.update4j.FileMetadata;

/**
 * An update server on localhost for the updater's tests: serves the files under its root, 404 for
 * anything else, and counts the requests for the client's files.
 */
class LocalUpdateServer implements AutoCloseable {

	private static LoadingWindow	loadingWindow;

	final AtomicInteger				fileRequests	= new AtomicInteger();
	private final Path				root;
	private final HttpServer		server;

	LocalUpdateServer() throws IOException {
		root = Files.createTempDirectory("update-server");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				fileRequests.incrementAndGet();
			}
			Path file = root.resolve(path.substring(1));
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(Files.isRegularFile(file) ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * The one loading window of the test JVM: the splash screen it sits on closes when it shows.
	 */
	static synchronized LoadingWindow loadingWindow() {
		if (loadingWindow == null) {
			loadingWindow = new LoadingWindow(ItrackClientUpdaterMain.getClientupdaterversion());
		}
		return loadingWindow;
	}

	String url(String name) {
		return "http://localhost:" + server.getAddress().getPort() + "/" + name;
	}

	void write(String name, String text) throws IOException {
		Files.writeString(root.resolve(name), text);
	}

	/**
	 * Serves the starter (unless left out), a JDK jar whose bin/java writes its arguments to
	 * java-args.txt, and an update4j configuration of them installing into the folder the updater
	 * derives for the configuration's URL. Returns that folder, emptied.
	 */
	Path publishClient(String configurationName, boolean withStarter, Map<String, String> properties) throws IOException {
		Path files = Files.createDirectories(root.resolve("files"));
		Files.writeString(files.resolve("itrack-client.sh"), "#!/bin/sh\ncd \"$(dirname \"$0\")\"\nexec jdk/bin/java \"$@\"\n");
		try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(files.resolve("linux-x64.jar")))) {
			jar.putNextEntry(new ZipEntry("bin/"));
			jar.putNextEntry(new ZipEntry("bin/java"));
			jar.write("#!/bin/sh\necho \"$@\" > java-args.txt\n".getBytes(StandardCharsets.UTF_8));
		}
		Path clientLocation = updaterConfiguration(url(configurationName)).getClientLocation();
		org.apache.commons.io.FileUtils.deleteDirectory(clientLocation.toFile());
		Configuration.Builder builder = Configuration.builder().baseUri(url("files/")).basePath(clientLocation);
		properties.forEach(builder::property);
		for (String name : withStarter ? new String[] { "itrack-client.sh", "linux-x64.jar" } : new String[] { "linux-x64.jar" }) {
			builder.file(FileMetadata.readFrom(files.resolve(name)).path(name).uri(name));
		}
		write(configurationName, builder.build().toString());
		return clientLocation;
	}

	static UpdaterConfiguration updaterConfiguration(String configurationUrl) {
		return new UpdaterConfiguration(configurationUrl, new ArchitectureInfo().getArchitectureType(),
				ItrackClientUpdaterMain.getClientupdaterversion());
	}

	/**
	 * Runs the updater's steps in the order ItrackClientUpdaterMain runs them.
	 */
	static ClientProcess runUpdater(String configurationUrl) {
		UpdaterConfiguration configuration = updaterConfiguration(configurationUrl);
		MultipleInstanceHandler multipleInstanceHandler = new MultipleInstanceHandler();
		try {
			multipleInstanceHandler.checkRunning(configuration.getClientLocation());
			ItrackClientUpdater updater = new ItrackClientUpdater(configuration, loadingWindow(),
					new ArchitectureInfo().getArchitectureType());
			updater.writeTest();
			updater.update();
			updater.extractJdkJarIfRequired();
			multipleInstanceHandler.releaseLock();
			return updater.startItrackClient();
		} finally {
			multipleInstanceHandler.releaseLock();
		}
	}

	@Override
	public void close() throws IOException {
		server.stop(0);
		org.apache.commons.io.FileUtils.deleteDirectory(root.toFile());
	}
}
