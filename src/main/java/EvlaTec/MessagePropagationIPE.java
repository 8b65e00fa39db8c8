package EvlaTec;

/**
 * Built over a lower and an upper bowl tree, updated together.
 */
public interface MessagePropagationIPE {


	/**
	 * Recomputes the bowl at this index and sends its messages over the valid arcs, or over every
	 * arc when allArcs is 1.
	 */
	public void updateBowl(int bowlIndex, ArcsIPE[] validArcs, int allArcs);

}
