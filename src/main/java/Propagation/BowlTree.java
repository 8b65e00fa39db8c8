package Propagation;

import embayes.data.CategoricalVariable;

/**
 * Bowls are created breadth-first from the query, so the query always has index 0.
 */
public interface BowlTree
{
	/**
	    * Creates the structure of bowls, adding the references to the others.
	    * @param query - The query which is the root of the bowl tree.
	    */
	public void createBowlTree(CategoricalVariable query);

	/**
	    * Returns the Bowl for the index.
	    * @param index - The index to find the bowl.
	    */
	public Bowl getBowl(int index);

	/**
	    * Gives the number of bowls of the bowl tree.
	    * @return Returns the number of bowls of the bowl tree.
	    */
	public int numberBowls();
}
