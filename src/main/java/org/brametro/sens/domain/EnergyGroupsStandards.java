/*
 * Holds the EnergyGroups for every Standards constant, parsed once from classpath resources when
 * the single instance is first requested. The nested holder class defers that loading until
 * getInstance is called, and the TreeMap makes iteration follow the enum's natural order.
 */
package org.brametro.sens.domain;

import java.io.InputStream;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * EnergyGroupsStandards - singleton
 * 
 */
class EnergyGroupsStandards implements Iterable<EnergyGroups> {
	private static final Logger logger = Logger.getLogger(EnergyGroupsStandards.class);
	private final SortedMap<EnergyGroups.Standards, EnergyGroups> map;
	{
		map = new TreeMap<>();
	}

	private static class LazyHolder {
		private static final EnergyGroupsStandards INSTANCE = new EnergyGroupsStandards();
	}

	private EnergyGroupsStandards() {
		loadResources();
	}

	public static EnergyGroupsStandards getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	@Override
	public Iterator<EnergyGroups> iterator() {
	    return map.values().iterator();
	}

	public EnergyGroups get(EnergyGroups.Standards std) {
		return map.get(std);
	}

	/**
	 * A resource that is missing or fails to parse is only logged, so get returns null for that
	 * standard and iteration skips it.
	 */
	private void loadResources() {
		for (EnergyGroups.Standards std : EnergyGroups.Standards.values()) {
			String resource = "/org/brametro/sens/domain/groups/" + std.getResource();
			try {
				InputStream is = getClass().getResourceAsStream(resource);
				if (is == null) {
					throw new IllegalStateException("Resource [" + resource + "] not found");
				}
				EnergyGroups eg = EnergyGroupsParser.parse(std.getResource(), is);
				map.put(std, eg);
				is.close();
			} catch (Exception e) {
				logger.fatal("Cannot load resource [" + resource + "]", e);
			}
		}
	}

	/**
	 * Prints each standard's name, its group count (bounds minus one) and its bounds, loaded
	 * through EnergyGroups.get.
	 */
	public static void main(String[] args) {
		for (EnergyGroups.Standards std : EnergyGroups.Standards.values()) {
			EnergyGroups eg = EnergyGroups.get(std);
			System.out.println(eg.getName() + " -> " + (eg.getBounds().length - 1) + " groups");
			for (double bound : eg.getBounds()) {
				System.out.println("  " + bound);
			}
			System.out.println();
		}
	}
}
