package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource item shown in the solution combo boxes: free, used by one user alone, or shared.
 */
public class ResourceItem implements Resource {

	private final String name;

	/** The only user, "" when the resource is free or shared. */
	private final String exclusiveUser;

	/** The users sharing the resource, empty when it is not shared. */
	private final List<String> sharingUsers;

	/** Shown after the name, e.g. the pin label; null when none. */
	private String comment;

	/**
	 * A free resource.
	 */
	public ResourceItem(String name) {
		// An exclusive user of "" together with no sharing users is what makes the resource free.
		this(name, "", new ArrayList<String>());
	}

	/**
	 * A resource used by this user alone: another middleware, or another BSP of the same middleware.
	 */
	public ResourceItem(String name, String user) {
		this(name, user, new ArrayList<String>());
	}

	/**
	 * A resource shared with these users.
	 */
	public ResourceItem(String name, List<String> users) {
		// An empty users list gives a free resource, not a shared one, since isShared tests for
		// users.
		this(name, "", users);
	}

	private ResourceItem(String name, String exclusiveUser, List<String> sharingUsers) {
		this.name = name;
		this.exclusiveUser = exclusiveUser;
		this.sharingUsers = sharingUsers;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isUsed() {
		// A resource is used when it is shared or held by one user alone.
		return isShared() || !exclusiveUser.isEmpty();
	}

	@Override
	public boolean isShared() {
		return !sharingUsers.isEmpty();
	}

	@Override
	public List<String> getSharingUsers() {
		// This is the list itself, not a copy, so changes made through it change isShared and
		// isUsed.
		return sharingUsers;
	}

	@Override
	public String getExclusiveUser() {
		return exclusiveUser;
	}

	@Override
	public boolean canBeAssignedTo(Middleware middleware, ReadOnlyBspDependency bspDep) {
		// Both arguments are ignored. A free or shared resource may go to any dependency, and one
		// held alone may go to none.
		return !isUsed() || isShared();
	}

	@Override
	public String toString() {
		// A null or "" comment gives the bare name, "PA5"; otherwise the result is "PA5
		// (LED_RED)".
		if (comment == null || comment.isEmpty()) {
			return name;
		}
		return name + " (" + comment + ")";
	}
}
