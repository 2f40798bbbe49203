package org.galmerix.lib.resource.manager;

import org.galmerix.lib.resource.BMWBRes;

/**
 * A list of resources, reachable by position and by name.
 */
public interface BMWBManager {
	int getCount();

	BMWBRes getRes(int index);

	BMWBRes getRes(String name);

	boolean isRes(String name);
}
