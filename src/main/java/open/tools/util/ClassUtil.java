/*
 * Finds the concrete top-level classes of the given packages on the class path. findInPackages
 * turns each package into resources through the default class loader. For each resource it walks
 * either the jar's entries or the directory's listing, and hands each file name to addClass.
 * addClass loads the class and keeps it in a set that lives as long as this object. Repeated scans
 * add to that set, and the set collapses duplicates; getClasses returns the set itself.
 */
package open.tools.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the concrete classes of packages on the class path, in directories and in jars.
 */
public class ClassUtil {
	/**
	 * Shared by every findInPackages call on this instance and only ever added to.
	 */
	private Set<Class<?>> classes = new HashSet<Class<?>>();

	public ClassUtil() {
	}

	/**
	 * @return the thread's context class loader, else the loader of ClassUtil itself
	 */
	public static ClassLoader getDefaultClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassUtil.class.getClassLoader();
	}

	/**
	 * Adds the classes of each named package, sub-packages excluded; abstract classes and
	 * interfaces are skipped.
	 */
	public void findInPackages(String... packageNames) throws IOException, URISyntaxException,
			ClassNotFoundException {
		ClassLoader loader = getDefaultClassLoader();
		for (String packageName : packageNames) {
			String path = packageName.replace('.', '/');
			// A package can appear in several class path roots, so every matching resource is
			// scanned.
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// Only direct entries pass. For path open/model, open/model/RowVO.class
						// passes, open/model/sort/InsertSort.class has a further slash and is
						// skipped, and the directory entry open/model/ yields an empty name that
						// addClass ignores.
						if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
							addClass(loader, packageName, name.substring(path.length() + 1));
						}
					}
				}
				else {
					// A directory listing also names sub-directories, which addClass drops because
					// they lack the .class suffix; list() gives null when the path is not a
					// directory, hence the guard.
					String[] names = new File(url.toURI()).list();
					for (int i = 0; names != null && i < names.length; i++) {
						addClass(loader, packageName, names[i]);
					}
				}
			}
		}
	}

	private void addClass(ClassLoader loader, String packageName, String fileName) throws ClassNotFoundException {
		// Names holding '$', as nested and anonymous class files do, are skipped.
		if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
			// Cutting six characters strips ".class", so Foo.class in package a.b loads a.b.Foo.
			Class<?> cls = loader.loadClass(packageName + "." + fileName.substring(0, fileName.length() - 6));
			if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
				classes.add(cls);
			}
		}
	}

	public Set<Class<?>> getClasses() {
		return classes;
	}
}
