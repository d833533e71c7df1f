package com.zalroren.soa.deployment;

import com.zalroren.base.core.ResSystem;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The repository of deployed classes (request and value objects, models, helpers): the folder
 * named by [Adapter Environment] Repository and the jars in it. Without that key, the context
 * class loader serves.
 */
public class RepositoryDeployer {

	private static final RepositoryDeployer instance = new RepositoryDeployer();

	private String loadedFrom;

	private ClassLoader classLoader;

	public static RepositoryDeployer getInstance() {
		return instance;
	}

	public synchronized ClassLoader getClassLoader() throws Exception {
		String repository = ResSystem.getConfig().getProperty("Adapter Environment", "Repository");
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		if (repository == null) {
			return parent;
		}
		if (classLoader == null || !repository.equals(loadedFrom)) {
			File folder = new File(repository);
			List<URL> urls = new ArrayList<URL>();
			urls.add(folder.toURI().toURL());
			File[] jars = folder.listFiles();
			if (jars != null) {
				for (int i = 0; i < jars.length; i++) {
					if (jars[i].getName().endsWith(".jar")) {
						urls.add(jars[i].toURI().toURL());
					}
				}
			}
			classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
			loadedFrom = repository;
		}
		return classLoader;
	}
}
