public abstract class Actor extends Engine {

	// State
	Screen group;
	int slot;
	boolean active;
	boolean dirty;
	Motion motion = new Motion();

	// Lifecycle
	public Actor(Screen screen, int slotIndex) {
		group = screen;
		slot = slotIndex;
		active = true;
		dirty = true;
	}

	public abstract void step();

	public abstract int getKind();

	/** A widget's answer to the keys this pass; negative when nothing happened. */
	public int update() {
		return -1;
	}

	/**
	 * Removes this actor from its screen's actors list by identity.
	 */
	public void removeFromGroup() {
		group.actors.removeElement(this);
	}

	public void markDirty() {
		dirty = true;
	}

	public void updateMotion() {
		Screen.applyMotion(motion);
	}
}
