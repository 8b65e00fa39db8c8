/*
 * Declares one propagation step that refreshes the bowl at the given index.
 */
package DordeVio;

public interface MessagePropagation2U {
	
	
	public void updateBowl(int index);

}
