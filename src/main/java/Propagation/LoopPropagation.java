/*
 * Declares one step that recomputes the bowl at an index.
 */
package Propagation;

public interface LoopPropagation
{
	public void updateBowl(int bowlIndex);
}
