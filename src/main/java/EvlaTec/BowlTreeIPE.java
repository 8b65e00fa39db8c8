package EvlaTec;

import DordeVio.Bowl2U;

import embayes.data.CategoricalVariable;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * The bowls of a network for IPE, and the random spanning polytrees of valid arcs over them.
 */
public interface BowlTreeIPE {


	/**
	 * Builds bowls breadth-first from the query, so the query gets index 0.
	 */
	public void createBowlTree(CategoricalVariable query);


	/**
	 * Tests index the ArcsIPE array from createArcs by the same number, arcs[i] going with
	 * getBowl(i) and its getBowlIndex().
	 */
	public Bowl2U getBowl(int index);


	/**
	 * The ordering array passed to generateValidArcs or generateValidArcs2 is sized by this
	 * number, and each bowl index appears once in it.
	 */
	public int numberBowls();


	/**
	 * One ArcsIPE per bowl, every arc not yet valid.
	 */
	public ArcsIPE[] createArcs();


	/**
	 * Marks valid the arcs of a random spanning polytree, grown depth-first from a random bowl;
	 * ordering receives the bowl indices in the order they are reached.
	 */
	public ArcsIPE[] generateValidArcs(ArcsIPE[] arcs, int[] ordering, MersenneTwister rand);


	/**
	 * As generateValidArcs, with the polytree grown by a random walk.
	 */
	public ArcsIPE[] generateValidArcs2(ArcsIPE[] arcs, int[] ordering, MersenneTwister rand);


	public void printPolytree(ArcsIPE[] arcs);


	/**
	 * Gives the messages on arcs that are not valid the vacuous value of the lower (0) or upper (1)
	 * tree.
	 */
	public void initializeMissingArcs(ArcsIPE[] validArcs, int value);


}
